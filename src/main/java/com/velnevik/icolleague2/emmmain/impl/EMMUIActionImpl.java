/*
 * Implements the IEMMUIAction callbacks by forwarding almost every call to a helper in the app's
 * own modules, such as the dialog, update, file-reader, permission, call-notice and virtual-app
 * utilities. The few methods with logic of their own build and launch intents, pick which update
 * check to run, and decide whether secure events are fetched along with policies. The class has no
 * fields, and each call reaches its helper through a static method or a getInstance singleton, so
 * one instance can be called in any order.
 */
package com.velnevik.icolleague2.emmmain.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lanretia.base.action.IEMMUIAction;
import com.lanretia.base.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMInfo;
import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.listener.EMMClickListener;
import com.lanretia.base.listener.UpdateCallback;
import com.lanretia.base.util.EMMActivityManagerUtil;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.filereader.EMMFileReaderUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.event.EMMSecureEventUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmain.activity.EMMLauncherActivity;
import com.velnevik.icolleague2.emmmain.util.EMMScreenShotObserverUtil;
import com.velnevik.icolleague2.emmmine.activity.EMMHookTipsActivity;
import com.velnevik.icolleague2.emmmine.dexter.Dexter;
import com.velnevik.icolleague2.emmmine.nac.AccessCheckManager;
import com.velnevik.icolleague2.emmmine.util.EMMCallNoticeUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMPolicyDialogUtil;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.emmmine.util.EMMUpdateUtil;
import com.velnevik.icolleague2.emmmine.util.VirtualAppInstallUtil;

import java.util.HashMap;
import java.util.List;

public class EMMUIActionImpl implements IEMMUIAction {

    /**
     * The arguments are reordered on the way through: policyType and the action info list come
     * first, then the check and action types, as the policy dialog helper expects.
     */
    @Override
    public void handleDialog(Context context, PolicyCheckType policyChekType, PolicyActionType policyActionType,
                             String policyType, List<HashMap<String, String>> policyActionInfoArray,
                             String d20Action, String d20Param, boolean isRequestEvent) {
        EMMPolicyDialogUtil.getInstance(context).handleDialog(policyType, policyActionInfoArray,
                policyChekType, policyActionType, d20Action, d20Param, isRequestEvent);
    }

    @Override
    public void notifyUpdate(Context context, EMMInfo emmInfo, DialogInterface.OnClickListener clickListener) {
        EMMUpdateUtil.notifyUpdate(context, emmInfo, clickListener);

    }

    @Override
    public void openThirdpartApp(Context context, App app, String param) {
        EMMThirdpartAppUtil.openThirdpartApp(context, app, param);
    }

    @Override
    public void login(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        // NEW_TASK lets the start work from a non-Activity context, and CLEAR_TOP closes any
        // activities above an existing instance of cls in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // Only an Activity context can be finished; for any other context the caller's screen is
        // left as it is.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // This runs after the new screen is started and passes only the simple class name, for
        // example "LoginActivity" for a class named LoginActivity, to the activity manager's
        // filter.
        EMMActivityManagerUtil.getInstance().onFilterFinishActivity(cls.getSimpleName());
    }

    @Override
    public void onMDMConntectResult(boolean isSuccess) {

    }

    @Override
    public void exit(Context context) {
        // The context is ignored; all the work is delegated to finishAllActivity on the shared
        // activity manager.
        EMMActivityManagerUtil.getInstance().finishAllActivity();
    }

    @Override
    public void openEMMLauncher(Context context) {
        Intent intent = new Intent(context, EMMLauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The start goes through the application context, which is not an Activity, so the
        // NEW_TASK flag added above is required for startActivity to succeed.
        context.getApplicationContext().startActivity(intent);
    }

    @Override
    public Intent createHookIntent(Context context) {
        Intent alertIntent = new Intent();
        Log.e("HookUtil", "************  createHookIntent");
        alertIntent.setClass(context, EMMHookTipsActivity.class);
        // NEW_TASK lets the returned intent be started from a non-Activity context; the caller
        // decides when to start it.
        alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return alertIntent;
    }

    @Override
    public Intent createWpsIntent(Context context, Uri uri) {

        // Both file intents come from the same file-reader singleton; this method only selects the
        // WPS variant for the given URI.
        return EMMFileReaderUtil.getInstance(context).getWpsIntent(uri);
    }

    @Override
    public Intent createPicIntent(Context context,Uri uri) {
        return EMMFileReaderUtil.getInstance(context).getPicBrowserIntent(uri);
    }

    @Override
    public Dialog showDialog(Context context, String msg, DialogInterface.OnClickListener listener, boolean isblow) {

        return EMMDialog.showDialog(context, msg, listener, isblow);
    }

    @Override
    public void showProgressDialog(Context mcontext, String show) {
        DialogUtil.getInstance().showProgressDialog(mcontext, show);
    }

    @Override
    public void cancelProgressDialog() {
        DialogUtil.getInstance().cancelProgressDialog();
    }

    @Override
    public void showFailurePromptDialog(Context context, int titleResId, String message) {
        EMMDialog.showFailurePromptDialog(context, titleResId, message);
    }

    @Override
    public void showFlowTipDialog(Context context, View.OnClickListener listener, boolean isBrei) {
        EMMDialog.showFlowTipDialog(context, listener, isBrei);
    }

    @Override
    public void showActionDialog(Context context, String pendMsg, String nowMsg,
                                 String pred, String next, DialogInterface.OnClickListener predlis,
                                 DialogInterface.OnClickListener nextLis, boolean isblow) {
        EMMDialog.showActionDialog(context, pendMsg, nowMsg, pred, next, predlis, nextLis, isblow);
    }

    @Override
    public void showMsgDialog(Context context, String msg1, String msg2,
                              String leftName, String rightName, DialogInterface.OnClickListener leftListener,
                              EMMClickListener rightListener, boolean isblow) {
        EMMDialog.showMsgDialog(context, msg1, msg2, leftName, rightName, leftListener, rightListener, isblow);
    }

    @Override
    public void checkPermission(Activity activity, String[] permission, CompositeMultiplePermissionsListener compositeMultiplePermissionsListener) {
        // One Dexter request covers the whole permission array; results arrive through the
        // composite listener rather than as a return value.
        Dexter.withActivity(activity).withPermissions(permission).withListener(compositeMultiplePermissionsListener).check();
    }

    @Override
    public void uninstallVirtualAllapp(Context context) {
        VirtualAppInstallUtil.getInstance(context).uninstallAllapp(context);
    }

    @Override
    public void securityAudit(Context context) {
        // The screenshot-observer singleton is only obtained and the reference dropped, so any
        // auditing it does has to start inside getInstance.
        EMMScreenShotObserverUtil.getInstance(context);
    }

    @Override
    public void showAuthenticateDialog(Context context, View.OnClickListener clickListener) {
        EMMDialog.showAuthenticateDialog(context, clickListener);
    }

    @Override
    public void showToast(Context context, String message) {
        DialogUtil.showToast(context, message);
    }

    @Override
    public void accessCheck(Context context) {
        // Each call builds a fresh AccessCheckManager with the shared static listener and starts
        // it, so repeated calls run separate checks.
        new AccessCheckManager(context, AccessCheckManager.onCheckPolicyListener).start();
    }

    @Override
    public void requestPolicyAndEvent(Context context) {
        DebugLogger.log(Log.DEBUG, "EMMUIActionImpl", "requestPolicyAndEvent");
        // Policies are always requested, but secure events are fetched only when the init settings
        // enable them; both helpers receive the application context.
        EMMPolicyUtil.getInstance(context.getApplicationContext()).requestPolicy();
        if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedSecureEvent()) {
            EMMSecureEventUtil.getInstance(context.getApplicationContext()).requestAllEvent();
        }

    }

    @Override
    public AsyncTask checkEMMUpdate(Context context, UpdateCallback updateCallback) {
        // A null callback selects the post-login check, and any other callback runs the
        // callback-driven check; either way the AsyncTask is returned so the caller can track or
        // cancel it.
        return updateCallback == null ? EMMUpdateUtil.checkUpdateAfterLogin(context) : EMMUpdateUtil.checkUpdate(context, updateCallback);
    }

    @Override
    public void showCallNotice(Context context, String uid) {
        // Showing, closing and address checking all go through the same EMMCallNoticeUtil
        // singleton instance.
        EMMCallNoticeUtil.getInstance().showCallNotice(context, uid);
    }

    @Override
    public void closeCallNotice() {
        EMMCallNoticeUtil.getInstance().closeCallNotice();
    }

    @Override
    public void checkPersonAddress(Context context) {
        EMMCallNoticeUtil.getInstance().checkPersonAddress(context);
    }
}
