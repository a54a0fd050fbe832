/*
 * Extends the inherited system-settings screen with device-management rows: it shows whether the
 * management server connection is up and whether device admin is active, and lets the user connect
 * or switch admin on and off. onResume reads both states once and, when the init settings enable
 * isUseICMDM, registers mdmStatusListener so later status pushes update the same inherited views.
 * onPause removes the listener under the same checks, so registration stays paired. A manual
 * connect goes through initMDMConnect, whose callback is moved onto the UI thread and handed to
 * showNotice. Both state setters do nothing when their inherited icon field is null.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanretia.base.action.IEMMMDMConnectionStateCallback;
import com.lanretia.base.listener.EMMMDMStatusListener;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMMDMStatusManager;
import com.lanretia.https.util.NetWorkUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.sdktools.EMMClient;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mine.activity.MineSysSettingActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.util.EMMICUtil;

public class EMMSysSettingActivity extends MineSysSettingActivity {
    /**
     * Receives pushed status changes while registered between onResume and onPause. Both result
     * callbacks close any progress dialog left open by initMDMConnect before redrawing the server
     * state. connectting is empty, so an in-progress report changes nothing on screen.
     */
    private EMMMDMStatusListener mdmStatusListener=new EMMMDMStatusListener() {
        @Override
        public void isSocketConnectSuccess(boolean isSuccess) {
            DialogUtil.getInstance().cancelProgressDialog();
                setServerConnectionState(isSuccess);
        }

        @Override
        public void onlineSuccess() {
            DialogUtil.getInstance().cancelProgressDialog();
            setServerConnectionState(true);
        }

        @Override
        public void connectting() {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The inherited views are null when the layout has no device-management rows; then neither
        // the state read nor the listener registration happens.
        if (mServerIcon != null || mManagerState != null) {
            getMDMState();
            // Registration depends on isUseICMDM, and onPause checks the same flag, so a listener
            // is only removed when it could have been added.
            if (EMMInitSettingUtil.getInstance().getInitSettings().isUseICMDM()){
                EMMMDMStatusManager.getInstance().addListener(mdmStatusListener);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mServerIcon != null || mManagerState != null) {
            if (EMMInitSettingUtil.getInstance().getInitSettings().isUseICMDM()) {
                EMMMDMStatusManager.getInstance().removeListener(mdmStatusListener);
            }
        }
    }

    /**
     * Reads the current connection and admin states directly rather than waiting for a listener
     * push, so the screen is up to date right after resuming.
     */
    private void getMDMState() {
        setServerConnectionState(MDMUtils.isMDMConnecting());
        setDeviceManagerAdminState();
    }
    @Override
    protected boolean addItem(String name) {
        // Filters the inherited settings list: the two device-management entries are dropped only
        // when isOpenDeviceManagerCheck is false. Every other name, and these two when the check
        // is on, is kept.
        if (TextUtils.equals(name,"emm-devicemanager") || TextUtils.equals(name,"emm-connectserver")) {
            if (!EMMInitSettingUtil.getInstance().getInitSettings().isOpenDeviceManagerCheck()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onEMMClick(String name, String targetPage) {
        EMMICUtil.onEmmClick(this,name,targetPage);
    }

    @Override
    protected void activateDeviceManager() {
        // Only asks for activation when admin is not already active.
        if (!MDMUtils.isDeviceManagerActivated(this)) {
            MDMUtils.activateDeviceManager(this);
        }
    }

    @Override
    protected void inactivateDeviceManager() {
        //取消激活成功之后刷新界面
        MDMUtils.inactivateDeviceManager(this
                .getApplicationContext());
        // The Handler is built on the UI thread, so the refresh runs there; it re-reads the admin
        // state 1000 ms after the deactivation call rather than right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setDeviceManagerAdminState();
            }
        },1000);
    }

    @Override
    protected void initMDMConnect() {
        // Without a network nothing is sent and only a toast is shown, so no progress dialog is
        // opened.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(EMMSysSettingActivity.this);
            EMMClient.getInstance().getAction().connectMDMServer(getApplicationContext(), new IEMMMDMConnectionStateCallback() {
                @Override
                public void connectionStateCallback(final int state) {
                    DebugLogger.log(Log.DEBUG, "EMMMdmActivity", "connectionStateCallback state:" + state);
                    // The callback is not assumed to run on the UI thread, so dialogs and views
                    // are touched only inside runOnUiThread.
                    EMMSysSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // States 1, 2, 5 and 6 end the attempt and close the dialog. Any other
                            // state leaves it open until something else cancels it, such as
                            // mdmStatusListener.
                            if (state == 1 || state == 2 || state == 5 || state == 6) {
                                DialogUtil.getInstance().cancelProgressDialog();
                            }
                            showNotice(state);
                        }
                    });
                }
            });
        } else {
            DialogUtil.showToast(this, getString(R.string.no_network_prompt));
        }
    }

    // state codes reported by the MDM connection callback
    private void showNotice(int state) {
        // Maps a callback state to feedback on screen: 1 marks the server connected, 2 shows a
        // startup-failure toast and marks it disconnected, and 5 and 6 only show an upload failure
        // or timeout toast without changing the icon. Any other state does nothing.
        switch (state) {
            case 1:
                setServerConnectionState(true);
                break;
            case 2:
                DialogUtil.showToast(this, getResources().getString(R.string.emm_setting_startup_failed));
                setServerConnectionState(false);
                break;
            case 5:
                DialogUtil.showToast(this, getResources().getString(R.string.emm_setting_upload_device_information_failed));
                break;
            case 6:
                DialogUtil.showToast(this, getResources().getString(R.string.emm_setting_upload_device_information_timeout));
                break;
        }
    }

    /**
     * Connected shows the normal icon and hides the connect button. Disconnected hides the icon
     * and shows the button so the user can retry through initMDMConnect. mConnectBtn must be
     * non-null whenever mServerIcon is.
     */
    private void setServerConnectionState(boolean ischeck) {
        if(mServerIcon != null){
            if (ischeck) {
                mServerIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.emm_mine_icon_normal));
                mConnectBtn.setVisibility(View.GONE);
                mServerIcon.setVisibility(View.VISIBLE);
            } else {
                mConnectBtn.setVisibility(View.VISIBLE);
                mServerIcon.setVisibility(View.GONE);
                mServerIcon.setImageDrawable(getResources().getDrawable(R.drawable.emm_mine_icon_exclaimation));
            }
        }
    }

    private void setDeviceManagerAdminState() {
        // Same pattern for admin: active shows the deactivate control, inactive shows the activate
        // control, and the icon matches.
        if(mManagerState != null){
            boolean activeResult = MDMUtils
                    .isDeviceManagerActivated(this);

            if (activeResult) {
                mManagerState.setImageResource(R.drawable.emm_mine_icon_normal);
                mActivation.setVisibility(View.GONE);
                mDeactivate.setVisibility(View.VISIBLE);
            } else {
                mManagerState.setImageResource(R.drawable.emm_mine_icon_exclaimation);
                mActivation.setVisibility(View.VISIBLE);
                mDeactivate.setVisibility(View.GONE);

            }
        }
    }

    public static void launch(Context context,String title) {
        Intent intent = new Intent(context, EMMSysSettingActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as
        // an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }
}
