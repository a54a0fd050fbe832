package com.lanretia.base.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.lanretia.base.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMInfo;
import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.listener.EMMClickListener;
import com.lanretia.base.listener.UpdateCallback;

import java.util.HashMap;
import java.util.List;

/**
 * SDK 需要宿主界面完成的动作（对话框、登录、打开页面、权限申请等），由宿主实现并通过 EMMSDKConfig 设置。
 */
public interface IEMMUIAction {

    void handleDialog(Context context, PolicyCheckType policyChekType, PolicyActionType policyActionType, String policyType, List<HashMap<String, String>> policyActionInfoArray, String d20Action, String d20Param, boolean isRequestEvent);

    void notifyUpdate(Context context, EMMInfo emmInfo, DialogInterface.OnClickListener clickListener);

    void openThirdpartApp(Context context, App app, String param);

    void login(Context context, Class cls);

    void onMDMConntectResult(boolean isSuccess);

    void exit(Context context);

    void openEMMLauncher(Context context);

    Intent createHookIntent(Context context);

    Intent createWpsIntent(Context context, Uri uri);

    Intent createPicIntent(Context context,Uri uri);

    Dialog showDialog(Context context, String msg, DialogInterface.OnClickListener listener, boolean isblow);

    void showProgressDialog(Context mcontext, String show);

    void cancelProgressDialog();

    void showFailurePromptDialog(Context context, int titleResId, String message);

    void showFlowTipDialog(Context context, View.OnClickListener listener, boolean isBrei);

    void showActionDialog(Context context, String pendMsg, String nowMsg, String pred, String next, DialogInterface.OnClickListener predlis, DialogInterface.OnClickListener nextLis, boolean isblow);

    void showMsgDialog(Context context, String msg1, String msg2, String leftName, String rightName, DialogInterface.OnClickListener leftListener, EMMClickListener rightListener, boolean isblow);

    void checkPermission(Activity activity, String[] permission, CompositeMultiplePermissionsListener compositeMultiplePermissionsListener);

    void uninstallVirtualAllapp(Context context);

    void securityAudit(Context context);

    void showAuthenticateDialog(Context context, View.OnClickListener clickListener);

    void showToast(Context context, String message);

    void accessCheck(Context context);

    void requestPolicyAndEvent(Context context);

    AsyncTask checkEMMUpdate(Context context, UpdateCallback updateCallback);

    void showCallNotice(Context context, String uid);

    void closeCallNotice();

    void checkPersonAddress(Context context);
}
