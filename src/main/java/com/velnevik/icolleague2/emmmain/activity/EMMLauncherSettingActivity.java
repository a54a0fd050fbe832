/*
 * Settings screen for the launcher: onClick dispatches each tapped row by view id to PIN reset,
 * photo sync, MDM state, account switch, password change, closing all virtual apps, the app list,
 * app upgrade, client update, help, about or policy refresh. The upgrade path requests the store
 * list, reconciles each native app's status with the installed copy, saves the lists, then calls
 * onHandAutoInstall to start downloads for forced updates named by the fence-check policy. The
 * account switch path logs the second user out on the server, then wipes web storage, WebView
 * files and data for the packages passed in the packageList extra. The fields tie these together:
 * appTypeList carries the store result into onHandAutoInstall, and mPacknameList carries the extra
 * into logout cleanup.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.interfaces.ISecondLogin;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.util.AttachmentDataUtil;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.lanretia.tools.EMMAuth;
import com.lanretia.tools.callback.AuthCallback;
import com.lanretia.tools.response.AuthResponse;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emm.appstore.activity.EMMAppDownloadActivity;
import com.velnevik.icolleague2.emmLogin.activity.LockSetActivity;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmine.SXBankClickListener;
import com.velnevik.icolleague2.emmmine.activity.EMMAboutActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMGetPhotoByPathActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMHelpInfoActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMMdmActivity;
import com.velnevik.icolleague2.baseutil.BtnUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMScoreUtils;
import com.velnevik.icolleague2.emmmine.util.EMMUpdateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置
 */
public class EMMLauncherSettingActivity extends BaseActivity {

    /**
     * Type groups from the latest store response, assigned in the upgrade callback and then read
     * by onHandAutoInstall, so that method must only run after the assignment.
     */
    private List<AppType> appTypeList;
    private TextView mTitleTv;
    /**
     * These four rows are looked up only when second-user login is enabled (the last two only when
     * a login module is also registered), so they stay null otherwise; only initView uses them.
     */
    private RelativeLayout mAppUpdatelist;
    private RelativeLayout mUpdateManager;
    private RelativeLayout mChangeAccount;
    private RelativeLayout mModifyPassword;
    /**
     * Package names from the packageList intent extra; stays null when the extra is absent, and
     * logout then skips the per-package cleanup.
     */
    private ArrayList<String> mPacknameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initView, because initView finds views by id and
        // would get null without it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_launcher_setting);

        initView();
        showBackButton();

    }

    /**
     * Reads the optional package list, then makes the app update and update manager rows visible
     * when second-user login is on, and the account switch and password rows only when an
     * ISecondLogin implementation is also registered.
     */
    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText(getResources().getString(R.string.mine_setting));
        if(getIntent().hasExtra("packageList")){
            mPacknameList = getIntent().getStringArrayListExtra("packageList");
        }

        ISecondLogin iSecondLogin =
                EMMModuleControlManager.getInstance().getILogin();

        if (EMMInitSettingUtil.getInstance().getInitSettings().isOpenSecondUserLogin()) {
            mAppUpdatelist = (RelativeLayout) this.findViewById(R.id.emm_security_appstore_update_list);
            mUpdateManager = (RelativeLayout) this.findViewById(R.id.emm_security_appstore_update_list_manager);

            mAppUpdatelist.setVisibility(View.VISIBLE);
            mUpdateManager.setVisibility(View.VISIBLE);

            if (iSecondLogin != null) {
                mChangeAccount = (RelativeLayout) this.findViewById(R.id.sxbank_change_account);
                mModifyPassword = (RelativeLayout) this.findViewById(R.id.sxbank_modify_password);
                mChangeAccount.setVisibility(View.VISIBLE);
                mModifyPassword.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shared click handler for the screen's rows; it branches on the view id, and an id matching
     * no branch does nothing. The debounce check runs first, so a quick second tap is dropped
     * before any dialog, request or activity start.
     */
    public void onClick(View view) {
        // 防止多次快速点击
        if (BtnUtil.isFastDoubleClick()){
            return;
        }
        int id = view.getId();
        if (id == R.id.pin_reset_layout) {
            //设置Pin码
            ISecondLogin iSecondLogin =
                    EMMModuleControlManager.getInstance().getILogin();
            // The module's own reset page is used only when the setting is on and a login module
            // exists; if either is missing, LockSetActivity opens instead.
            boolean wawatereneed = EMMInitSettingUtil.getInstance().getInitSettings()
                    .isOpenSecondUserLogin() && iSecondLogin != null;
            if(wawatereneed){
                iSecondLogin.openSecondBaseResetPage();
            }else{
                LockSetActivity.launch(this, true);
            }
        } else if (id == R.id.kl_syc_photofile) {
            Intent intent = new Intent(this, EMMGetPhotoByPathActivity.class);
            startActivity(intent);
        } else if (id == R.id.emm_security_mdm_state) {
            //mdm服务
            Intent intent2 = new Intent(this, EMMMdmActivity.class);
            startActivity(intent2);
        } else if (id == R.id.sxbank_change_account) {
            //切换账号、密码修改
            EMMDialog.showActionDialog(this, getResources().getString(R.string.emm_launcher_exchange_user),
                    getResources().getString(R.string.emm_launcher_clear_data), getResources().getString(R.string.cancel),
                    getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // sxBankLogout only starts an asynchronous request, so the dialog is
                            // dismissed while the logout is still pending.
                            sxBankLogout();
                            dialog.dismiss();
                        }
                    }, true);
        } else if (id == R.id.sxbank_modify_password) {
            EMMDialog.showResetPasswordDialog(this, getResources().getString(R.string.sxbank_modify_password),
                    new SXBankClickListener() {
                        @Override
                        public void OnClick(final DialogInterface dialog, EditText et1, EditText et2, EditText et3) {
                            // Checks run in order: all three fields empty gets its own toast
                            // before the single-field checks, so empty old, new and confirm shows
                            // only the input-none message.
                            final String oldPassword = et1.getText().toString();
                            final String newpw = et2.getText().toString();
                            String confirmPassword = et3.getText().toString();
                            if (TextUtils.isEmpty(oldPassword) && TextUtils.isEmpty(newpw) && TextUtils.isEmpty(confirmPassword)) {
                                DialogUtil.showToast(EMMLauncherSettingActivity.this, getResources().getString(R.string.sxbank_input_none));
                                return;
                            }
                            if (TextUtils.isEmpty(oldPassword)) {
                                DialogUtil.showToast(EMMLauncherSettingActivity.this,
                                        getResources().getString(R.string.sxbank_input_cannot_empty));
                                return;
                            }
                            // With the old password filled, an empty new or confirm field stops
                            // here; e.g. new "abc" with confirm "" shows the second-entry prompt.
                            if (TextUtils.isEmpty(newpw) || TextUtils.isEmpty(confirmPassword)) {
                                DialogUtil.showToast(EMMLauncherSettingActivity.this, getResources().getString(R.string.sxbank_input_newpwd_second));
                                return;
                            }

                            // TextUtils.equals compares contents, so only an exact match of new
                            // and confirm passes on to the server request.
                            if (!TextUtils.equals(newpw, confirmPassword)) {
                                DialogUtil.showToast(EMMLauncherSettingActivity.this,
                                        getResources().getString(R.string.sxbank_modify_different));
                                return;
                            }
                            // The login module is fetched at submit time; its second username is
                            // the account whose password is changed.
                            final ISecondLogin iSecondLogin = EMMModuleControlManager.getInstance().getILogin();
                            EMMAuth.resetPassword(EMMLauncherSettingActivity.this, iSecondLogin.getSecondUsername(),
                                    oldPassword, newpw, new AuthCallback() {
                                        @Override
                                        public void onSuccess(AuthResponse response) {
                                            // The input dialog closes only on success, so any
                                            // failure leaves it open for another try; the stored
                                            // second-user password is replaced so later logins use
                                            // the new one.
                                            dialog.dismiss();
                                            iSecondLogin.setSecondPassword(newpw);
                                            DialogUtil.getInstance().cancelProgressDialog();
                                            DialogUtil.showToast(EMMLauncherSettingActivity.this,
                                                    getResources().getString(R.string.sxbank_modify_success));
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String errorMsg) {
                                            DialogUtil.getInstance().cancelProgressDialog();

                                            // Only these four codes produce a dialog; any other
                                            // failure code just closes the progress indicator with
                                            // no message.
                                            if (errorCode == 6000 || errorCode == 6001 || errorCode == 6006 || errorCode == 6045) {
                                                // For 6045 a local string replaces the server text;
                                                // the other three codes show errorMsg as received.
                                                if(errorCode == 6045){
                                                    final String updateErrorMsg = getResources().getString(R.string.sxbank_password_must_different);
                                                    EMMDialog.showDialog(EMMLauncherSettingActivity.this, updateErrorMsg, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                }else{
                                                    EMMDialog.showDialog(EMMLauncherSettingActivity.this, errorMsg, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                }

                                            }
                                        }

                                        @Override
                                        public void onStart() {
                                            // onStart shows the progress dialog that each of the
                                            // other three callbacks cancels.
                                            DialogUtil.getInstance().showProgressDialog(EMMLauncherSettingActivity.this);
                                        }

                                        @Override
                                        public void onError(String error) {
                                            DialogUtil.getInstance().cancelProgressDialog();
                                            EMMDialog.showDialog(EMMLauncherSettingActivity.this, error, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });

                        }

                        @Override
                        public void cancelClick(DialogInterface dialog, EditText et4) {
                            dialog.dismiss();
                        }
                    }, true);
        } else if (id == R.id.close_app_layout) {
            //全部关掉
            try{
                // With no virtual app control registered nothing happens and no toast appears; an
                // exception from killAllApps is logged and a failure toast is shown.
                if(EMMModuleControlManager.getInstance().getAppVirtualControl() != null){
                    EMMModuleControlManager.getInstance().getAppVirtualControl().killAllApps();
                    DialogUtil.showToast(this,getString(R.string.emm_close_success));
                }
            }catch (Exception e){
                DebugLogger.log(3," killAllApps:",e.getMessage());
                DialogUtil.showToast(this,"关闭失败");
            }
        } else if (id == R.id.emm_security_appstore_update_list_manager) {
            //应用列表
            Intent intent7 = new Intent(this, EMMAppDownloadActivity.class);
            startActivity(intent7);
        } else if (id == R.id.emm_security_appstore_update_list) {//应用升级
            // The request gets the application context, but every callback below uses the activity
            // for dialogs, package queries and saving.
            EMMAppStoreUtil.requestAppList(getApplicationContext(), new AppStoreBaseCallback<AppStoreListResponse>() {

                @Override
                public void onSuccess(AppStoreListResponse response) {
                    if (EMMLauncherSettingActivity.this == null) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        return;
                    }
                    // Each app below is checked against the device and its status string is
                    // written back into the same objects held by appTypeList.
                    appTypeList = response.getApptype();
                    List<App> myapps = new ArrayList<App>();
                    boolean isInstalled = false;
                    String versionName = null;
                    if (appTypeList != null && !appTypeList.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for (AppType appType : appTypeList) {
                            List<App> applist = appType.getApplist();
                            for (int i = 0; i < applist.size(); i++) {
                                App app = applist.get(i);
                                sb.append(app.getAppcode());
                                sb.append(":");
                                sb.append(app.getVersion());
                                sb.append(" , ");
                                //原生应用发布
                                if (app.getPublishtype().equals("1")) {
                                    if ("1".equals(app.getIreinforcetype())) {
                                        isInstalled = VirtualAppPackageUtil.isInstalled(EMMLauncherSettingActivity.this, app.getAppcode());
                                        versionName = VirtualAppPackageUtil.getVersionName(EMMLauncherSettingActivity.this, app.getAppcode());
                                    } else {
                                        isInstalled = PackageUtil.isInstalled(EMMLauncherSettingActivity.this, app.getAppcode());
                                        versionName = PackageUtil.getVersionName(EMMLauncherSettingActivity.this, app.getAppcode());
                                    }
                                    if (app.getAppstatus().equals("3") || app.getAppstatus().equals("2")) {//自有发布已添加，已安装/需要更新
                                        // Listed as added but not installed: the version saved in
                                        // the installed map is reported in an uninstall request,
                                        // the map entry is removed and saved, and the status
                                        // becomes "4".
                                        if (!isInstalled) {
                                            String appCode = null;
                                            Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(EMMLauncherSettingActivity.this);
                                            if (null != map && map.containsKey(app.getAppcode())) {
                                                appCode = map.get(app.getAppcode());
                                                map.remove(app.getAppcode());
                                                AppStoreDataUtil.saveAppInstalledMap(EMMLauncherSettingActivity.this, map);
                                            }
                                            // isEmpty covers both a missing map entry (null) and
                                            // an empty saved version, and the server version is
                                            // reported in either case.
                                            if (TextUtils.isEmpty(appCode)) {
                                                appCode = app.getVersion();
                                            }
                                            EMMAppStoreUtil.requestUninstallApk(EMMLauncherSettingActivity.this, app.getAppcode(),
                                                    appCode, app.getUidclassid(), app.getUidappid(), app.getUidreleaseid());
                                            app.setAppstatus("4");
                                        } else {
                                            // checkUpdate compares the local versionName with the
                                            // server version. Status "3" with an update available
                                            // sends an install report with the local version and
                                            // becomes "2"; status "2" with no update sends the
                                            // report and becomes "3". A status that already
                                            // matches the check sends nothing.
                                            if (PackageUtil.checkUpdate(EMMLauncherSettingActivity.this,
                                                    versionName, app.getVersion())) {
                                                if (app.getAppstatus().equals("3")) {
                                                    EMMAppStoreUtil.requestInstallApk(EMMLauncherSettingActivity.this,
                                                            app.getAppcode(), versionName,
                                                            app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(), "1");
                                                }
                                                app.setAppstatus("2");
                                            } else {
                                                if (app.getAppstatus().equals("2")) {
                                                    EMMAppStoreUtil.requestInstallApk(EMMLauncherSettingActivity.this,
                                                            app.getAppcode(), versionName,
                                                            app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(), "1");
                                                }
                                                app.setAppstatus("3");
                                            }
                                            // The installed map keeps the local version per app
                                            // code; the uninstall branch above reads it to report
                                            // the version that was actually installed.
                                            Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(EMMLauncherSettingActivity.this);
                                            if (map == null) {
                                                map = new HashMap<String, String>();
                                            }
                                            map.put(app.getAppcode(), versionName);
                                            AppStoreDataUtil.saveAppInstalledMap(EMMLauncherSettingActivity.this, map);
                                        }
                                    } else if (app.getAppstatus().equals("4")) {// 自由发布已删除
                                        // An app marked "4" but still installed gets its status
                                        // from the update check, its local version saved in the
                                        // map, and an install report sent in every such case; if
                                        // it is not installed it stays "4".
                                        if (isInstalled) {// 存在删除的应用，需要更新状态
                                            if (PackageUtil.checkUpdate(EMMLauncherSettingActivity.this,
                                                    versionName, app.getVersion())) {// 需要更新
                                                app.setAppstatus("2");
                                            } else {// 不需要更新
                                                app.setAppstatus("3");
                                            }
                                            Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(EMMLauncherSettingActivity.this);
                                            if (map == null) {
                                                map = new HashMap<String, String>();
                                            }
                                            map.put(app.getAppcode(), versionName);
                                            AppStoreDataUtil.saveAppInstalledMap(EMMLauncherSettingActivity.this, map);
                                            EMMAppStoreUtil.requestInstallApk(EMMLauncherSettingActivity.this,
                                                    app.getAppcode(), versionName, app.getUidclassid(),
                                                    app.getUidappid(), app.getUidreleaseid(), "1");
                                        }
                                    }
                                    applist.set(i, app);
                                    myapps.add(app);
                                } else if ("1".equals(app.getIfollow())) {//外网关注逻辑的应用
                                    if (!"1".equals(app.getAppstatus())) {// 不存在删除的关注应用，需要关注
                                        EMMAppStoreUtil.requestAttentionApp(
                                                EMMLauncherSettingActivity.this, app.getAppcode(),
                                                app.getVersion(), app.getUidclassid(), app.getUidappid(),
                                                app.getUidreleaseid(), new AppStoreBaseCallback<EMMBaseResponse>() {

                                            @Override
                                            public void onSuccess(
                                                    EMMBaseResponse response) {
                                            }

                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String errorMsg) {
                                            }

                                            @Override
                                            public void onError(String error) {
                                            }
                                        });
                                        app.setAppstatus("1");
                                        applist.set(i, app);
                                        myapps.add(app);
                                    } else {
                                        myapps.add(app);
                                    }
                                } else {
                                    myapps.add(app);
                                }
                            }
                        }
                        // Saving happens after the loop, so the status changes made in place are
                        // stored with the type list; a null or empty response stores an empty list
                        // instead.
                        AppStoreDataUtil.saveAppStoreList(EMMLauncherSettingActivity.this, appTypeList);
                    } else {
                        appTypeList = new ArrayList<AppType>();
                        AppStoreDataUtil.saveAppStoreList(EMMLauncherSettingActivity.this, appTypeList);
                    }

                    // myapps holds every app from every type, native, followed or other, and is
                    // sorted before being saved as the flat list.
                    myapps = EMMScoreUtils.getSortAllApp(myapps);
                    AppStoreDataUtil.saveAppStoreLists(EMMLauncherSettingActivity.this, myapps);
                    // onHandAutoInstall cancels the progress dialog in each of its branches, so it
                    // runs last here.
                    onHandAutoInstall();
                }

                @Override
                public void onStart() {
                    DialogUtil.getInstance().showProgressDialog(EMMLauncherSettingActivity.this);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Only the failure callbacks close the progress dialog themselves; on success
                    // it stays up until onHandAutoInstall finishes.
                    DialogUtil.getInstance().cancelProgressDialog();
                    EMMDialog.showFailurePromptDialog(EMMLauncherSettingActivity.this, errorCode, errorMsg, false);
                }

                @Override
                public void onError(String error) {
                    // Here the message dialog is shown before the progress dialog is cancelled,
                    // the reverse of onFailure.
                    EMMDialog.showDialog(EMMLauncherSettingActivity.this, error);
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        } else if (id == R.id.emm_client_update_layout) {
            //检查更新
            try {
                // Any exception from the update check is only printed, so the tap then shows
                // nothing.
                EMMUpdateUtil.checkUpdateAfterLogin(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.emm_help_layout) {
            //帮助
            EMMHelpInfoActivity.launch(this, false, true, false);
        } else if (id == R.id.emm_about_layout) {
            //关于
            try {
                Intent aboutIntent = new Intent(this, EMMAboutActivity.class);
                startActivity(aboutIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.emm_policy_refresh_layout) {
            Log.e("TAG", "onClick: 401 " );
            // The activity finishes first and the policy request uses the application context, so
            // the request does not depend on this screen; the success toast appears as soon as
            // requestPolicy returns, without waiting for any result.
            finish();
            EMMPolicyUtil.getInstance(getApplication().getApplicationContext()).requestPolicy();
            Toast.makeText(getApplication().getApplicationContext(), "策略刷新成功,即将返回主界面", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logs the second user out on the server, and only on success clears local data and ends the
     * session; with no login module it only shows the failure toast.
     */
    private void sxBankLogout() {
        final ISecondLogin iSecondLogin =
                EMMModuleControlManager.getInstance().getILogin();
        if (iSecondLogin != null) {
            EMMAuth.logoutSXBankSecondUser(EMMLauncherSettingActivity.this, iSecondLogin.getSecondUsername(), new AuthCallback() {

                @Override
                public void onSuccess(AuthResponse response) {

                    // Cleanup order: web storage and WebView files first, then each package in
                    // mPacknameList, and only then logoutSecondUser, so the session ends after the
                    // data is gone.
                    WebStorage.getInstance().deleteAllData();
                    clearCache();
                    if(null != mPacknameList && mPacknameList.size()>0){
                        for(String packageName:mPacknameList){
                            if(EMMModuleControlManager.getInstance().getAppVirtualControl() != null){
                                // A false result falls back to deleting each recorded attachment
                                // file and saving an empty list for that package; with no virtual
                                // app control the package is skipped entirely.
                                boolean result = EMMModuleControlManager.getInstance().getAppVirtualControl().cleanPackageData(packageName,0);
                                //清理失败时逐个删除附件文件
                                if(!result){
                                    List<Attachment> list = AttachmentDataUtil.getAttachmentList(EMMLauncherSettingActivity.this,packageName);
                                    if(null != list  && !list.isEmpty()){
                                        for (Attachment attachment : list) {
                                            File file;
                                            // Paths containing the virtual storage root are opened
                                            // as plain files; any other path is resolved through
                                            // the sandbox file container, and the null and exists
                                            // checks skip anything that yields no file.
                                            if(attachment.getPath().contains(VirtualAppContants.VP_STORAGE_ROOT_PATH)){
                                                file =new File(attachment.getPath());
                                            }else{
                                                file = EMMSandboxUtil.getFileContainer(getApplicationContext()).getFile(attachment.getPath());
                                            }
                                            if(file != null && file.exists()){
                                                file.delete();
                                            }
                                        }
                                        // Clearing the list and saving it leaves an empty
                                        // attachment record for the package.
                                        list.clear();
                                        AttachmentDataUtil.saveAttachmentList(EMMLauncherSettingActivity.this, list,packageName);
                                    }
                                }
                            }
                        }
                    }
                    iSecondLogin.logoutSecondUser(true);
                    DialogUtil.getInstance().cancelProgressDialog();

                    Toast.makeText(EMMLauncherSettingActivity.this,
                            getResources().getString(R.string.sxbank_launcher_logout_success),
                            Toast.LENGTH_SHORT).show();

                    // The screen closes only after a successful logout; both failure callbacks
                    // toast and leave it open.
                    EMMLauncherSettingActivity.this.finish();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    Toast.makeText(EMMLauncherSettingActivity.this,
                            getResources().getString(R.string.sxbank_launcher_logout_fail),
                            Toast.LENGTH_SHORT).show();
                    DialogUtil.getInstance().cancelProgressDialog();
                }

                @Override
                public void onStart() {
                    DialogUtil.getInstance().showProgressDialog(EMMLauncherSettingActivity.this);
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(EMMLauncherSettingActivity.this,
                            getResources().getString(R.string.sxbank_launcher_logout_fail),
                            Toast.LENGTH_SHORT).show();
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });

        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.sxbank_launcher_logout_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the WebView databases and the WebView cache, data and database folders from the
     * app's private storage; e.g. root2 is the parent of the files dir plus "/app_webview". Only
     * the database removal is wrapped in try, and each folder is checked for existence first.
     */
    private void clearCache() {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File root = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        if (root.exists()) {
            deleteFile(root);
        }
        File root2 = new File(getFilesDir().getParent() + "/app_webview");
        if (root2.exists()) {
            deleteFile(root2);
        }
        File root3 = new File(getFilesDir().getParent() + "/app_database");
        if (root3.exists()) {
            deleteFile(root3);
        }

    }

    /**
     * Recursive delete: children go first, then the entry itself, because File.delete does not
     * remove a directory that still has contents. For dir with a.txt and sub/b.txt it removes
     * a.txt, b.txt, sub, then dir, siblings in listFiles order. This overloads
     * Context.deleteFile(String) by parameter type, so a File argument reaches this method.
     */
    public void deleteFile(File root) {
        if (root.exists()) {
            if (root.isFile()) {
                root.delete();
            } else if (root.isDirectory()) {// 如果它是一个目录
                File files[] = root.listFiles();
                for (int i = 0; i < files.length; i++) {

                    deleteFile(files[i]);
                }

            }
            root.delete();
        }

    }

    /**
     * Starts background downloads for forced updates of apps that the fence-check policy lists as
     * custom desktop apps, then tells the user the outcome; every branch cancels the progress
     * dialog opened by the list request.
     */
    private void onHandAutoInstall() {
        SecpolicyBean.SecpolicylistEntity secpolicy = EMMPolicyDataUtil.getPolicy(EMMLauncherSettingActivity.this, PolicyType.FENCE_CHECK.getValue());
        // Without custom desktop apps in the policy there is nothing to install, so only the
        // update toast is shown.
        if (secpolicy.customizeDesktopApp != null && !secpolicy.customizeDesktopApp.isEmpty()) {
            boolean showString = false;
            if (appTypeList != null && !appTypeList.isEmpty()) {
                try {
                    List<App> updateApps = new ArrayList<>();
                    for (AppType appType : appTypeList) {
                        List<App> mApplist = appType.getApplist();
                        if (mApplist != null && !mApplist.isEmpty()) {
                            for (App app : mApplist) {
                                // Candidates are apps with publish type "1" or "7" whose
                                // force-update flag is "1"; contains uses App.equals to skip
                                // repeats across types.
                                if ("1".equals(app.getPublishtype()) || "7".equals(app.getPublishtype())) {
                                    if (TextUtils.equals("1", app.getIforceupdate())) {
                                        if (!updateApps.contains(app)) {
                                            updateApps.add(app);
                                        }
                                    }
                                }
                            }
                        }

                    }

                    List<String> pgkApps = new ArrayList<>();
                    for (SecpolicyBean.CustomizeDesktopAppEntity customizeDesktopAppEntity : secpolicy.customizeDesktopApp) {
                        // Policy package names are collected without repeats for the membership
                        // test below.
                        if (!pgkApps.contains(customizeDesktopAppEntity.strpackagename)) {
                            pgkApps.add(customizeDesktopAppEntity.strpackagename);
                        }
                    }

                    if (updateApps.size() > 0 && pgkApps.size() > 0) {
                        for (App app : updateApps) {
                            String pkg = app.getAppcode();
                            if (!TextUtils.isEmpty(pkg) && pgkApps.contains(pkg)) {
                                // Install state here always comes from VirtualAppPackageUtil,
                                // whatever the app's reinforce type. A download starts when the
                                // app is missing, or when a non-empty local version differs from
                                // the server string; e.g. local "1.2" vs server "1.3" starts one,
                                // while an installed app with an empty version does not.
                                boolean isInstalled = VirtualAppPackageUtil.isInstalled(EMMLauncherSettingActivity.this, pkg);
                                String versionName = VirtualAppPackageUtil.getVersionName(EMMLauncherSettingActivity.this, pkg);
                                if (!isInstalled || (!TextUtils.isEmpty(versionName) && !versionName.equals(app.getVersion()))) {
                                    showString = true;
                                    Intent intent = new Intent(EMMLauncherSettingActivity.this, EMMDownloadService.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The whole App object travels as an intent extra for the
                                    // download service.
                                    intent.putExtra("app", app);
                                    EMMLauncherSettingActivity.this.startService(intent);
                                }
                            }
                        }
                    }
                    DialogUtil.getInstance().cancelProgressDialog();
                    // The dialog is shown if at least one download was started; otherwise the
                    // update toast appears instead.
                    if(showString){
                        final String updateErrorMsg = getResources().getString(
                                R.string.sxbank_launcher_new_app_update);
                        EMMDialog.
                                showDialog(EMMLauncherSettingActivity.this, updateErrorMsg, false);
                    }else{
                        Toast.makeText(EMMLauncherSettingActivity.this, getResources().getString(R.string.sxbank_launcher_app_update),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception during the scan ends with the same update toast and still
                    // cancels the progress dialog.
                    e.printStackTrace();
                    DialogUtil.getInstance().cancelProgressDialog();
                    Toast.makeText(EMMLauncherSettingActivity.this, getResources().getString(R.string.sxbank_launcher_app_update),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(EMMLauncherSettingActivity.this, getResources().getString(R.string.sxbank_launcher_app_update),
                        Toast.LENGTH_SHORT).show();
                DialogUtil.getInstance().cancelProgressDialog();
            }
        } else {
            Toast.makeText(EMMLauncherSettingActivity.this, getResources().getString(R.string.sxbank_launcher_app_update),
                    Toast.LENGTH_SHORT).show();
            DialogUtil.getInstance().cancelProgressDialog();
        }
    }

    /**
     * Click handler for the header's desktop icon; any other view id is ignored.
     */
    public void onBack(View v) {
        int id = v.getId();
        if (id == R.id.emm_left_iv_desktop) {
            onBack();
        }
    }

    //监听back键
    @Override
    public void onBackPressed() {
        // The back key and the header icon share onBack, which only finishes this screen.
        onBack();
    }

    private void onBack() {
        finish();
    }

}
