/*
 * Shows toasts and a progress dialog for the UI layer. Toast helpers resolve their text from an
 * error code, a resource id or a string, then show it with gravity 0 through the custom toast. The
 * dialog methods first offer the action to a host-supplied UI hook from the init settings. They
 * fall back to the shared DialogUtil only when no hook is set, or when the hook returns null or
 * false.
 */
package com.velnevik.base.ui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.velnevik.base.ui.R;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.base.ui.view.JQCustomToast;
import com.velnevik.sdktools.util.JQInitSettingUtil;

public class JQBaseUIUtil {

    /**
     * Codes understood by getStringByCode; any other value yields the caller's default string.
     */
    public static final int REQUEST_FAIL = 100;

    public static final int CHECK_NET_WORK = 101;

    public static final int CAMERA_NOT_AVAILABLE = 102;

    public static String getStringByCode(Context context, int stringCode, String defaultString) {
        String returnString = defaultString;
        switch (stringCode) {
            case REQUEST_FAIL:
                returnString = context.getString(R.string.jq_base_toast_request_fail);
                break;
            case CHECK_NET_WORK:
                returnString = context.getString(R.string.jq_base_toast_check_network);
                break;
            case CAMERA_NOT_AVAILABLE:
                returnString = context.getString(R.string.jq_base_toast_camera_not_available);
                break;
        }
        return returnString;
    }

    public static void showToastByCode(Context context, int stringCode, String defaultString) {
        String tip = JQBaseUIUtil.getStringByCode(context, stringCode, defaultString);
        // Gravity 0 is passed through unchanged; its meaning rests on JQCustomToast.
        showCustomToast(context, tip, 0);
    }

    public static void showToast(Context context, int id) {
        showCustomToast(context, context.getString(id), 0);
    }

    public static void showToast(Context context, String str){
        showCustomToast(context, str, 0);
    }

    /**
     * The resource is read only when str is null or empty.
     */
    public static void showToast(Context context, String str, int resId){
        if(TextUtils.isEmpty(str)){
            str = context.getString(resId);
        }
        showCustomToast(context, str, 0);
    }

    public static void showCustomToast(Context context, String str, int gravity) {
        new JQCustomToast(context).show(str, gravity, 0);
    }

    public static void showProgressDialog(Context context, DialogInterface.OnCancelListener onCancelListener){
        //做外层的接口回调
        Object dialog = null;
        // A non-null return from the hook means it showed its own dialog, so the default one is
        // skipped.
        if(JQInitSettingUtil.getInstance().getJQInitSettings().getIjqUIAction() != null){
            dialog = JQInitSettingUtil.getInstance().getJQInitSettings().getIjqUIAction().showProgressDialog(context, onCancelListener);
        }
        //如果是空，进行默认处理
        if(dialog == null){
            DialogUtil.getInstance().showProgressDialog(context);
            // The listener is attached only to the default dialog; a hook dialog gets it through
            // its own call.
            DialogUtil.getInstance().setOnCancelListener(onCancelListener);
        }
    }

    public static void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener){
        DialogUtil.getInstance().setOnCancelListener(onCancelListener);
    }

    public static void closeProgressDialog(){
        //做外层的接口回调
        boolean status = false;
        if(JQInitSettingUtil.getInstance().getJQInitSettings().getIjqUIAction() != null){
            status = JQInitSettingUtil.getInstance().getJQInitSettings().getIjqUIAction().closeProgressDialog();
        }
        //如果是false，进行默认处理
        if(!status){
            DialogUtil.getInstance().cancelProgressDialog();
        }
    }
}
