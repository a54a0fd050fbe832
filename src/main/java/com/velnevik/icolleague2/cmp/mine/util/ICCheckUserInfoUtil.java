/*
 * Runs a one-time user info check. sendCheckUserInfoRequest posts CheckUserInfoRequst only while
 * the app data flag ic_has_check_user_info is not "true" and needCheckUserInfo is "1", and it
 * hands a successful reply to dealCheckUserInfoRespose. That method parses the JSON and, for code
 * 1000, either shows a non-cancelable dialog on the newest activity or just sets the flag,
 * depending on operateType. The flag is saved only after a dialog button tap or a non-"1"
 * operateType, so failed or malformed replies leave the check to run again on the next call.
 */
package com.velnevik.icolleague2.cmp.mine.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.BaseBigImageActivity;
import com.velnevik.icolleague2.cmp.mine.service.request.CheckUserInfoRequst;
import com.velnevik.icolleague2.cmp.mine.view.CheckUserInfoDialog;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONObject;

public class ICCheckUserInfoUtil {
    /**
     * Only one dialog is kept; each new response dismisses and drops the previous one before
     * anything else.
     */
    private static CheckUserInfoDialog userInfoDialog;
    public static void sendCheckUserInfoRequest(){
        String hasCheckUserInfo = CacheUtil.getInstance().getAppData("ic_has_check_user_info");
        if(!TextUtils.equals(hasCheckUserInfo,"true")){

            String needCheckUserInfo = CacheUtil.getInstance().getAppData("needCheckUserInfo");
            if(TextUtils.equals(needCheckUserInfo,"1")){
                CheckUserInfoRequst requst = new CheckUserInfoRequst();
                NetWork.getInstance().sendRequest(requst, new NetWorkCallback() {
                    @Override
                    public void success(String result, Response response, Object... obj) {
                        dealCheckUserInfoRespose(result);
                    }

                    // Failures are ignored and nothing is saved, so the next call sends the
                    // request again.
                    @Override
                    public void fail(int errorCode, String erroInfo, Object... obj) {

                    }
                });

            }

        }

    }

    public static void dealCheckUserInfoRespose(String result){
        if(userInfoDialog!=null){
            userInfoDialog.dismiss();
            userInfoDialog = null;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString also turns a numeric 1000 into "1000". Any other code does nothing, and a
            // missing key throws into the outer catch.
            String code = jsonObject.getString("code");
            if(TextUtils.equals(code,"1000")){
                JSONObject data = jsonObject.getJSONObject("data");
                final String msg = data.getString("msg");
                final String operateType = data.getString("operateType");
                // The dialog is anchored to the last entry of ConfigUtil.activitySet; an empty set
                // throws here, and the outer catch swallows it.
                final  Activity activity = ConfigUtil.getInst().activitySet.get(ConfigUtil.getInst().activitySet.size()-1);
                // Dialog views must be touched on the UI thread, so the work is posted there
                // whichever thread delivered the response.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            switch (operateType){
                                case "1":
                                    CheckUserInfoDialog.Builder builder = new CheckUserInfoDialog.Builder(activity);
                                    builder.setContent(msg);
                                    builder.setNegativeButton(new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CacheUtil.getInstance().saveAppData("ic_has_check_user_info","true");
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setPositiveButton(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens BaseBigImageActivity for the current user with
                                            // request code 2000. The flag is saved and the dialog
                                            // dismissed only after the launch, so if the launch
                                            // throws, both steps are skipped and the dialog stays
                                            // open.
                                            try {
                                                BasePhotoBean photoBean = new BasePhotoBean();
                                                photoBean.userName = CacheUtil.getInstance().getChineseName();
                                                photoBean.userId = CacheUtil.getInstance().getUserId();
                                                photoBean.attachId = CacheUtil.getInstance().getUserId();
                                                photoBean.isNetResource = true;
                                                photoBean.type = 1;
                                                BaseBigImageActivity.luanch(activity,photoBean,2000);
                                                CacheUtil.getInstance().saveAppData("ic_has_check_user_info","true");
                                                dialog.dismiss();
                                            }catch (Exception e){e.printStackTrace();}
                                        }
                                    });
                                    userInfoDialog = builder.create();
                                    // Back presses and outside touches cannot close the dialog, so
                                    // the only ways out are the two buttons, and both save the
                                    // flag.
                                    userInfoDialog.setCancelable(false);
                                    userInfoDialog.setCanceledOnTouchOutside(false);
                                    userInfoDialog.show();
                                    break;
                                // Any operateType other than "1" marks the check done without
                                // showing anything.
                                default:
                                    CacheUtil.getInstance().saveAppData("ic_has_check_user_info","true");
                                    break;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
