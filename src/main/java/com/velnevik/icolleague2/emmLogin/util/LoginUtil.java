/*
 * Fetches the signed-in user's detail record with the stored EMM token and caches it. A success
 * code leads to caching and a return. A different code, a malformed body or a network failure
 * leads to a dialog whose confirm button ends the process. getICUserInfo runs the request, and
 * showErrorDialog is the failure path shared by both callbacks.
 */
package com.velnevik.icolleague2.emmLogin.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanretia.sdktools.util.EMMTokenUtil;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.emmLogin.R;
import com.velnevik.icolleague2.emmLogin.request.GetICUserInfoRequest;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONObject;

public class LoginUtil {

    /**
     * 请求IC用户信息
     */
    public static void getICUserInfo(final Context context) {
        // Only whether the token is empty is logged, not the token itself.
        JQIMLogUtil.getInstance().debugLog("请求个人信息 token is null = " + TextUtils.isEmpty(EMMTokenUtil.getEMMTokenInfo(context)));
        // The reply arrives later through the callback, so this method returns before any caching
        // happens.
        NetWork.getInstance().sendRequest(new GetICUserInfoRequest(EMMTokenUtil.getEMMTokenInfo(context)), new NetWorkCallback() {
            @Override
            public void success(String result, Response response, Object... args) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "1000" counts as success; any other code falls through to the
                    // error dialog.
                    if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                        JSONObject detailInfo = jsonObject.getJSONObject("data");
                        // The whole data object is cached as JSON text before any field is read,
                        // so it stays stored even if a later read throws.
                        CacheUtil.getInstance().saveAppData("ic_user_detail_info", detailInfo.toString());
                        // userName and email are optional and are checked with has().
                        if (detailInfo.has("userName")) {
                            CacheUtil.getInstance().setChineseName(detailInfo.getString("userName"));
                        }
                        if (detailInfo.has("email")) {
                            CacheUtil.getInstance().saveAppData("ic_user_email", detailInfo.getString("email"));
                        }
                        // userId and userCode are required: getString throws if either is missing,
                        // the catch below takes over, and the dialog appears.
                        CacheUtil.getInstance().setUserId(detailInfo.getString("userId"));
                        CacheUtil.getInstance().setUserName(detailInfo.getString("userCode"));
                        // The action log's user id is read back from the cache, so it matches the
                        // stored value.
                        ICActionLogUtil.getInstance().setUserId(CacheUtil.getInstance().getUserId());
                        JQIMLogUtil.getInstance().debugLog("获取ic 信息成功");
                        // Returning here skips the failure path, so reaching the log below means a
                        // non-success code or an exception.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JQIMLogUtil.getInstance().debugLog("获取ic 信息  = " + result);
                showErrorDialog(context);
            }

            @Override
            public void fail(int statusCode, String errorMsg, Object... args) {
                JQIMLogUtil.getInstance().errorLog("获取 ic 信息失败 = " + errorMsg);
                showErrorDialog(context);
            }
        });
    }

    //获取用户信息失败 弹出提示框并退出应用
    public static void showErrorDialog(final Context context) {
        // The title is empty and the button label comes from resources.
        EMMDialog.showDialog(context, "", "获取用户信息失败", context.getString(R.string.base_label_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The app-level exit runs before System.exit kills the process, so its cleanup
                // runs first.
                ConfigUtil.getInst().exit();
                System.exit(0);
            }
        }, false);
    }
}
