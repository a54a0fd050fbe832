/*
 * Maps EMM action strings to app responses through two callbacks. The one-argument callback ends
 * sessions: logout wipes stored EMM data, asks both activity trackers to finish their activities
 * and kills the process, while quit and out-of-date only finish activities. The intent-based
 * callback triggers message parsing, shows a localized security-event tip, may open the EMM
 * launcher after a permission check, and finishes either a named activity or the access-check
 * screen in both trackers.
 */
package com.velnevik.icolleague2.emmmain.impl;

import android.content.Context;
import android.content.Intent;

import com.lanretia.base.listener.EMMActionCallback;
import com.lanretia.base.util.EMMActivityManagerUtil;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.secure.event.EventType;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.util.ReceiveParseTool;
import com.velnevik.icolleague2.emmmine.activity.EMMAccessCheckActivity;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

public class EMMActionImpl implements EMMActionCallback {

    @Override
    public void onEMMAction(String action) {
        // Switching on a String throws NullPointerException for a null action; an unknown action
        // falls through every case and does nothing.
        switch (action) {
            case "emm_logout":
                // Data is cleared first, using the context cached by the IM layer, because the
                // process is terminated two steps later and nothing would run after that.
                ICBaseDataUtil.clearEmmAllData(JQIMCacheUtil.getInstance().getmContext());
                EMMActivityManagerUtil.getInstance().finishAllActivity();
                ConfigUtil.getInst().exit();
                // The process ends here, so the break below is never reached; the data wipe and
                // this exit are all that separate logout from quit.
                System.exit(0);
                break;
            case "emm_quit":
                EMMActivityManagerUtil.getInstance().finishAllActivity();
                ConfigUtil.getInst().exit();
                break;
            case "emm_out_of_date":
                EMMActivityManagerUtil.getInstance().finishAllActivity();
                ConfigUtil.getInst().exit();
                break;
        }
    }

    @Override
    public void onEMMAction(Context context, String action, Intent intent) {
        switch (action) {
            case "emm_message_notice":
                // Message parsing runs on every notice, whether or not the intent carries an
                // extra.
                ReceiveParseTool.getInstance().excuteMessage();
                if (intent.hasExtra("extra_key")) {
                    intent.getStringExtra("extra_key");
                }

                break;
            case "emm_dialog_notice":
                String dialogStr = intent.getStringExtra("emm_dialog_notice");
                // A missing emm_dialog_notice extra leaves dialogStr null, and this call then
                // throws NullPointerException; any value other than "event" shows nothing.
                if (dialogStr.equals("event")) {
                    EventType eventType = (EventType) intent.getSerializableExtra("event_type");
                    String tipStr = "";
                    // Each event type picks its own slot of the event_tip array, ROOT 0 through
                    // HARDWARE_CHANAGE 4; a null type throws here, and any other type leaves
                    // tipStr empty, so an empty dialog still shows.
                    switch (eventType) {
                        case ROOT:
                            intent.putExtra("event_type", EventType.ROOT);
                            tipStr = context.getResources().getStringArray(R.array.event_tip)[0];
                            break;
                        case BLACK_LIST:
                            intent.putExtra("event_type", EventType.BLACK_LIST);
                            String myBlackListStrs = intent.getStringExtra("data");
                            // Blacklist and whitelist tips are format strings that receive the
                            // intent's data extra.
                            tipStr = String.format(context.getResources().getStringArray(R.array.event_tip)[1], myBlackListStrs);
                            break;
                        case WHITE_LIST:
                            intent.putExtra("event_type", EventType.WHITE_LIST);
                            String tipStr1 = intent.getStringExtra("data");
                            tipStr = String.format(context.getResources().getStringArray(R.array.event_tip)[2], tipStr1);
                            break;
                        case NETWORK_FLOW:
                            intent.putExtra("event_type", EventType.NETWORK_FLOW);
                            tipStr = context.getResources().getStringArray(R.array.event_tip)[3];
                            break;
                        case HARDWARE_CHANAGE:
                            intent.putExtra("event_type",EventType.HARDWARE_CHANAGE);
                            tipStr = context.getResources().getStringArray(R.array.event_tip)[4];
                            break;
                    }
                    EMMDialog.showDialog(context, tipStr, true).show();
                }
                break;
            case "check_permission":
                // A missing extra counts as not logged in, so the launcher opens only when the
                // sender passes true.
                boolean isLogin = intent.getBooleanExtra("extra_key", false);
                if (EMMPolicyDataUtil.isOpenLauncher(context.getApplicationContext()) && isLogin) {
                    // Without a registered UI action hook the request is silently dropped.
                    if (EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction() != null) {
                        EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction().openEMMLauncher(context);
                    }
                }
                break;
            case "emm_finish_activity":
                // With a name, that activity is finished in both trackers; without one, the
                // access-check screen is the default, passed as a class to one tracker and as its
                // simple name to the other.
                if (intent.hasExtra("extra_key")){
                    String finishName = intent.getStringExtra("extra_key");
                    EMMActivityManagerUtil.getInstance().finishActivity(finishName);
                    ConfigUtil.getInst().finishActivityByName(finishName);
                } else {
                    EMMActivityManagerUtil.getInstance().finishActivity(EMMAccessCheckActivity.class);
                    ConfigUtil.getInst().finishActivityByName("EMMAccessCheckActivity");
                }
                break;
        }

    }
}
