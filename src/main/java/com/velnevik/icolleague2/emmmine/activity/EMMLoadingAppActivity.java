/*
 * Opens an installed virtual-space app behind a loading screen. The App passed in the intent
 * selects the package. Apps with an SSO key get an action intent; the others get the plain launch
 * intent. If no intent can be built, the activity closes at once. The app's label and icon are
 * shown, and after a 100 ms delay a main-thread Handler attaches extras. For SSO apps it first
 * fetches a token, then kills any running instance, configures the virtual space and starts the
 * app. An SSO failure shows a dialog whose button closes the activity. initTunnel separately
 * builds a comma-joined list of gateway keys and starts tunnel authentication if it has not
 * already succeeded.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sso.SSOUtil;
import com.lanretia.sso.callback.SSOCallback;
import com.lanretia.tunnel.EMMTunnelUtil;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.apptunnel.auth.AuthTunnelCallback;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.baseutil.BtnUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.VirtualAppKillUtil;
import com.velnevik.icolleague2.emmmine.view.EatBeansView;

import java.util.List;

public class EMMLoadingAppActivity extends BaseActivity {


    private static final String APP_ARGUMENT = "MODEL_APP";
    private static final String PKG_NAME_ARGUMENT = "MODEL_ARGUMENT";

    public static void launch(Context context, App appInfo) {
        // A rapid repeat tap is logged and ignored, so no second activity is started.
        if (BtnUtil.isFastDoubleClick()) {
            Log.i("emmplugin", " EMMLoadingAppActivity isFastDoubleClicks ");
            return;
        }
        Intent intent = new Intent(context, EMMLoadingAppActivity.class);
        // The App is passed as a Serializable and read back with getSerializableExtra in onCreate.
        intent.putExtra(APP_ARGUMENT, appInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private EatBeansView loadingView;
    private ImageView iconView;
    private TextView nameView;
    private Context context;
    /**
     * serverNames and serverName are filled only by initTunnel.
     */
    private String[] serverNames = null;
    private String serverName = null;
    private String packageName = null;
    /**
     * Built in onCreate; the handler and the SSO callback add extras to it before it is started.
     */
    private Intent thirdpartAppIntent = null;
    private App mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_app_loading);
        context = this;
        loadingView = (EatBeansView) findViewById(R.id.loading_anim);
        loadingView.startAnim();
        mApp = (App) getIntent().getSerializableExtra(APP_ARGUMENT);
        packageName = mApp.getAppcode();
        Log.i("emmplugin"," EMMLoadingAppActivity  loading: "+mApp.getAppcode());

        iconView = (ImageView) findViewById(R.id.app_icon);
        nameView = (TextView) findViewById(R.id.app_name);

        if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
            // For SSO apps the intent targets a custom action with the default category; for
            // others it is the normal launch intent. Both are for user 0.
            if (!TextUtils.isEmpty(mApp.getStrssoisaid())) {
                thirdpartAppIntent = EMMModuleControlManager.getInstance().getAppVirtualControl().
                        getActionIntent(packageName, "cn.appiron.action.GET_DATA", "android.intent.category.DEFAULT", 0);
            } else {
                thirdpartAppIntent = EMMModuleControlManager.getInstance().getAppVirtualControl().
                        getLaunchIntent(packageName, 0);
            }
        }

        // The return also skips the delay thread, so the handler never runs with a null intent.
        if(thirdpartAppIntent == null) {
            finish();
            return;
        }

        if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
            EMMInstalledAppInfo appInfo = EMMModuleControlManager.getInstance().getAppVirtualControl().getInstalledAppInfo(packageName, 0);
            if (appInfo != null) {
                // Uses the application info of the package's first installed user.
                ApplicationInfo info = appInfo.getApplicationInfo(appInfo.getInstalledUsers()[0]);
                PackageManager pm = getPackageManager();
                String label = null;
                Drawable icon = null;
                // Any failure leaves label or icon null; a null label is formatted as the text
                // "null".
                try {
                    CharSequence charSequence = info.loadLabel(pm);
                    if (charSequence != null) {
                        label = charSequence.toString();
                    }
                    icon = info.loadIcon(pm);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                nameView.setText(String.format("正在打开 %s...", label));
                iconView.setImageDrawable(icon);
            }
        }

        // 短暂延时后再启动应用
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            thirdpartAppIntent.putExtra("formEMM", true);
            String ssoKey = mApp.getStrssoisaid();
            if (!TextUtils.isEmpty(ssoKey)) {
                // Fetching the token is asynchronous: only onSuccess goes on to launch, while
                // onFailure and onError show the failure dialog.
                SSOUtil.getSSOToken(context, ssoKey, new SSOCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String s) {
                        thirdpartAppIntent.putExtra("emm_ssotoken", s);
                        thirdpartAppIntent.putExtra("emm_username", EMMInternalUtil.getUsername(EMMLoadingAppActivity.this));
                        startActivityVA();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        showDialog(context, context.getString(R.string.thirdpart_getsso_fail));
                    }

                    @Override
                    public void onError(int i, String s) {
                        showDialog(context, context.getString(R.string.thirdpart_getsso_fail));

                    }

                });

            } else {
                startActivityVA();
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Kills any running instance of the package for user 0 so the app starts again with the new
     * intent extras and EMM setup. It then applies the App's EMM settings and the tunnel domain
     * map and starts the intent in the virtual space. The activity finishes even when virtual
     * control is missing.
     */
    private void startActivityVA() {
        VirtualAppKillUtil.killVirtualAppByPkg(packageName, 0);

        if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
            EMMModuleControlManager.getInstance().getAppVirtualControl().initEMM(mApp);
            EMMModuleControlManager.getInstance().getAppVirtualControl().setDomainMap(AppTunnelUtil.getDomainConfig());
            EMMModuleControlManager.getInstance().getAppVirtualControl().startActivity(thirdpartAppIntent, 0);
        }

        finish();
    }

    /**
     * Finds this package in the store list, the same way the install flow does, and returns if it
     * is not there.
     */
    public void initTunnel() {
        App mCurrentApp = null;
        List<AppType> categoryList = AppStoreDataUtil.getAppStoreList(this);
        if (categoryList != null && !categoryList.isEmpty()) {
            boolean stop = false;
            for (AppType category : categoryList) {
                List<App> appList = category.getApplist();
                if (appList == null || appList.isEmpty()) {
                    continue;
                }
                for (App item : appList) {
                    if (item.getAppcode().equals(packageName)) {
                        stop = true;
                        mCurrentApp = item;
                        break;
                    }
                }

                if (stop) {
                    break;
                }
            }
        }

        if (mCurrentApp == null) {
            return;
        }


        // Joins the web gateway identity keys with commas and trims the trailing comma; for
        // example, keys "a" and "b" give "a,b".
        if (mCurrentApp.getWebgatewayset() != null && !mCurrentApp.getWebgatewayset().isEmpty()) {
            serverNames = new String[mCurrentApp.getWebgatewayset().size()];
            StringBuilder serverName = new StringBuilder();
            for (int i = 0; i < serverNames.length; i++) {
                serverNames[i] = mCurrentApp.getWebgatewayset().get(i).getStridentitykey();
                serverName.append(serverNames[i]);
                serverName.append(",");

            }

            this.serverName = serverName.substring(0, serverName.length() - 1);
        }


        // Appends the socket gateway keys after any web keys; for example, web "a,b" plus socket
        // "c" gives "a,b,c". serverNames then holds only the socket keys.
        if (mCurrentApp.getSocketgatewayset() != null && !mCurrentApp.getSocketgatewayset().isEmpty()) {
            serverNames = new String[mCurrentApp.getSocketgatewayset().size()];
            StringBuilder serverName = new StringBuilder(this.serverName == null ? "" : this.serverName);
            if (!TextUtils.isEmpty(this.serverName)) {
                serverName.append(",");
            }

            for (int i = 0; i < serverNames.length; i++) {
                serverNames[i] = mCurrentApp.getSocketgatewayset().get(i).getStridentitykey();
                serverName.append(serverNames[i]);
                serverName.append(",");
            }

            this.serverName = serverName.substring(0, serverName.length() - 1);
        }

        AuthTunnelCallback callback = new AuthTunnelCallback() {
            @Override
            public void onSuccess() {
                Log.i("emmplugin","emmclient AuthTunnelCallback onSuccess");
            }

            @Override
            public void onError(int i, String s) {

            }
        };

        // Authentication starts only when it has not already succeeded; the callback logs success
        // and does nothing on error.
        if (!AppTunnelUtil.isAuthSuccess()) {
            EMMTunnelUtil.authTunnel(this, callback);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Stops the animation started in onCreate; loadingView is assigned before any early
        // finish, so it is set here.
        loadingView.stopAnim();
        super.onDestroy();
    }

    private void showDialog(Context context, String message) {
        // Dismissing the dialog also finishes the activity, so a failed SSO fetch never leaves the
        // loading screen open.
        EMMDialog.showDialog(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, true);
    }
}
