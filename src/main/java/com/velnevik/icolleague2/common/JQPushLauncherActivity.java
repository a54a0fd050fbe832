/*
 * Routes a tap on a push notification. The notification's "content" extra is forwarded as "param"
 * with fromPush=true to the main screen, or to the EMM lock verify screen when EMM is enabled and
 * a lock check is due. When the app login or the EMM login is missing, the app's own launcher
 * activity starts instead. The activity finishes right after routing.
 */
package com.velnevik.icolleague2.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.ui.pattern.LockCache;

import java.util.List;

/**
 * <p>功能描述：推送打开的页面</p>
 */

public class JQPushLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // May be null; it is forwarded unchanged either way.
        String param = getIntent().getStringExtra("content");
        ConfigUtil.getInst().exitAllUnless(this);
        if (CacheUtil.getInstance().isLogin()) {
            boolean isOpenEMM = AppManagerUtil.getBooleanMetaDataByKey(JQPushLauncherActivity.this, "EMM_OPEN");
            if (isOpenEMM) {//打开emm
                if (ICApplication.getIEmmInit() != null && ICApplication.getIEmmInit().isEMMLogin(this)) {
                    // Records the background time before verifying, the same step the share entry
                    // activity performs before its EMM lock check.
                    if (ICApplication.getIEmmInit().isNeedOpenPatternLock(JQPushLauncherActivity.this)) {//需要打开手势锁
                        LockCache.saveOnBackgroundTime(JQPushLauncherActivity.this);
                        startEMMVerifyActivity(param);
                    } else {//不需要打开手势锁
                        startMainActivity(param);
                    }
                } else {
                    startLauncherActivity();//未登录EMM时进入启动页
                }
            } else {//不打开emm
                startMainActivity(param);
            }
        } else {//没登录过
            startLauncherActivity();
        }
        finish();
    }

    private void startMainActivity(String param) {
        // Repeats the activity cleanup because this method can also be reached after other screens
        // have started.
        ConfigUtil.getInst().exitAllUnless(JQPushLauncherActivity.this);
        Intent intent = new Intent();
        intent.putExtra("param", param);
        intent.putExtra("fromPush", true);
        intent.setAction(getPackageName() + ".action.MAIN_ACTION");
        startActivity(intent);
    }

    /**
     * 路由到emm验证页
     */
    private void startEMMVerifyActivity(String param) {
        try {
            Intent intent = new Intent();
            intent.setAction(getPackageName() + ".action.EMM_LOCK_VERIFY_ACTION");
            // Only this route sets uncheckRepeat; the plain main-screen route does not.
            intent.putExtra("uncheckRepeat", true);
            intent.putExtra("param", param);
            intent.putExtra("fromPush", true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动启动页
     */
    private void startLauncherActivity() {
        JQIMLogUtil.getInstance().debugLog("JQPushLauncherActivity 当前未登录");
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
            intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToResolve.setPackage(info.packageName);
            // Looks up this package's own MAIN/LAUNCHER activity instead of naming a class, so the
            // current launcher entry is always used.
            List<ResolveInfo> ris = getPackageManager().queryIntentActivities(intentToResolve, 0);
            // Only the first match is used; an empty result makes next() throw, and the catch
            // below only logs it.
            ResolveInfo ri = ris.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.name;
                ComponentName cnMain = new ComponentName(getPackageName(), packageName);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(cnMain);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
