/*
 * Shows at most one policy dialog per PolicyCheckType and passes the user's button choice to the
 * error-code action handler. handleDialog picks a two-button action dialog when a policy string is
 * given, and otherwise a plain or problem-list dialog. Each dialog shown is recorded in the static
 * mDialogMap under its type. Every button handler here removes that entry after dismissing, so a
 * type can be shown again only after its dialog is answered or removeDialog is called.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.util.EMMErrorCodeActionUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.velnevik.icolleague2.emmmine.activity.EMMAccessCheckActivity;
import com.velnevik.icolleague2.emmmine.nac.OnCheckPolicyListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMMPolicyDialogUtil {
    private Context mContext;

    /**
     * Built lazily with the first caller's context, which is kept as mContext for every later
     * dialog; contexts passed afterwards are ignored.
     */
    private static volatile EMMPolicyDialogUtil mDataUtil;


    /**
     * Static and keyed by check type; a non-null entry blocks any new dialog of that type.
     */
    private static Map<PolicyCheckType, Dialog> mDialogMap = new HashMap<>();

    public EMMPolicyDialogUtil(Context context) {
        mContext = context;
    }

    private EMMPolicyDialogUtil() {
    }

    public static EMMPolicyDialogUtil getInstance(Context context) {
        if (mDataUtil == null) {
            synchronized (EMMPolicyDialogUtil.class) {
                if (mDataUtil == null) {
                    mDataUtil = new EMMPolicyDialogUtil(context);
                }
            }
        }
        return mDataUtil;
    }

    /**
     * A non-empty policyString selects the action dialog and secProblemList is then ignored;
     * otherwise the list decides between the list dialog and the plain one.
     */
    public void handleDialog(String content, List<HashMap<String, String>> secProblemList, PolicyCheckType type, PolicyActionType actionType,
                             String title, String policyString, boolean isMustOperate) {
        if (!TextUtils.isEmpty(policyString)) {
            showPolicyActionDialog(content, type, actionType, title, policyString, isMustOperate);
        } else {
            showPolicyDialog(content, secProblemList, title, type, actionType, isMustOperate);
        }
    }


    private void showPolicyDialog(String content, final List<HashMap<String, String>> secProblemList, String title, final PolicyCheckType type, final PolicyActionType actionType, boolean isMustOperate) {

        // Returns before content is checked, so an open dialog for this type wins even if the new
        // content differs.
        if (mDialogMap.get(type) != null) {
            return;
        }
        // Security-audit dialogs are suppressed entirely when DeviceManagerUtil.isNoSwitch returns
        // true.
        if((type==PolicyCheckType.SECURITY_AUDIT&& DeviceManagerUtil.isNoSwitch(mContext))){
            return;
        }

        // Empty content is logged and nothing is recorded in the map, so a later call with content
        // can still show a dialog.
        if (TextUtils.isEmpty(content)) {
            DebugLogger.log(Log.DEBUG, "EMMPolicyDialogUtil", "dialog msg is null");
            return;
        }

        Dialog dialog = null;
        if (secProblemList != null && secProblemList.size() > 0) {
            dialog = EMMDialog.showAllTipsDialog(mContext, secProblemList, content, title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mDialogMap.remove(type);
                    // -1 equals DialogInterface.BUTTON_POSITIVE and reports the original type. Any
                    // other value is used as an index into secProblemList, where actionType "4"
                    // maps to SYS_PWD and "5" to EMM_PIN_PWD; other entries are only dismissed.
                    if (which == -1) {
                        EMMErrorCodeActionUtil.getInstance().getErrorCodeAction().handlerPolicyError(mContext, type, actionType, false);
                    } else if ("4".equals(secProblemList.get(which).get("actionType"))) {
                        EMMErrorCodeActionUtil.getInstance().getErrorCodeAction().handlerPolicyError(mContext, PolicyCheckType.SYS_PWD, actionType, false);
                    } else if ("5".equals(secProblemList.get(which).get("actionType"))) {
                        EMMErrorCodeActionUtil.getInstance().getErrorCodeAction().handlerPolicyError(mContext, PolicyCheckType.EMM_PIN_PWD, actionType, false);
                    }
                }
            }, isMustOperate);

        } else {
            dialog = EMMDialog.showDialog(mContext, content, title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mDialogMap.remove(type);
                    EMMErrorCodeActionUtil.getInstance().getErrorCodeAction().handlerPolicyError(mContext, type, actionType, false);


                }
            }, isMustOperate);

        }
        // If EMMDialog returns null, the stored entry is null, and the get() checks treat that as
        // no dialog open.
        addDialog(type, dialog);

    }

    private void showPolicyActionDialog(String content, final PolicyCheckType type, final PolicyActionType actionType, String title, String policyString, boolean isMustOperate) {
        if (mDialogMap.get(type) != null) {
            return;
        }
        Dialog dialog = null;
        dialog = EMMDialog.showActionDialog(mContext, content, title, policyString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mDialogMap.remove(type);
                        EMMErrorCodeActionUtil.getInstance().getErrorCodeAction().handlerPolicyError(mContext, type, actionType, false);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mDialogMap.remove(type);
                        // The first listener always passes false to the handler. This second one
                        // passes true, except for SET_DEFAULT_SMS, where it only dismisses.
                        if (actionType != PolicyActionType.SET_DEFAULT_SMS) {
                            EMMErrorCodeActionUtil.getInstance().getErrorCodeAction().handlerPolicyError(mContext, type, actionType, true);
                        }
                    }
                }, isMustOperate);
        addDialog(type, dialog);

    }

    /**
     * Public, so dialogs shown elsewhere can be registered under a type; an existing entry for
     * that type is replaced.
     */
    public static void addDialog(PolicyCheckType type, Dialog dialog) {
        mDialogMap.put(type, dialog);
    }

    /**
     * Removes by type only; the dialog argument is not compared, so any entry for the type is
     * dropped.
     */
    public static void removeDialog(PolicyCheckType type, Dialog dialog) {
        mDialogMap.remove(type);
    }


    /**
     * For type 1 this opens EMMAccessCheckActivity with CHECK set to false. Otherwise it joins the
     * problem list with " , " and cuts the last two characters, so ["a", "b"] is shown as "a , b "
     * with a trailing space.
     */
    private OnCheckPolicyListener onCheckPolicyListener = new OnCheckPolicyListener() {
        @Override
        public void onCompleted(Context context, int type, List<String> publicProblemList) {
            if (type == 1) {

                Intent intent = new Intent(context, EMMAccessCheckActivity.class);
                intent.putExtra(EMMAccessCheckActivity.CHECK, false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (publicProblemList != null && !publicProblemList.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String s : publicProblemList) {
                    stringBuilder.append(s);
                    stringBuilder.append(" , ");
                }
                EMMDialog.showDialog(context, stringBuilder.substring(0, stringBuilder.length() - 2),true);
            }
        }

        @Override
        public void showToView(SecpolicyBean.MobileaccessappcontrolEntity secPolicy) {

        }

        @Override
        public void onError() {
        }
    };


}
