/*
 * Base activity that turns a push payload into an in-app action. dealMessage records push support
 * in the cache, then starts whichever activity handles the package-scoped JQPUSH_ACTION, passing
 * the payload as "content". If that start throws, it opens the app's launcher activity instead.
 * Either way the activity then finishes itself, so it acts only as a pass-through screen.
 */
package com.velnevik.icolleague2.push.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;

public class PushActionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 处理推送消息
     *
     * @param content
     */
    protected void dealMessage(String content){
        try {
            JQIMCacheUtil.getInstance().setJQPushSurport(this, true);
            Intent actionIntent = new Intent();
            // The action is derived from the package name: package "a.b" gives
            // "a.b.action.JQPUSH_ACTION". Only an activity declaring that exact action matches; if
            // none does, startActivity throws and the catch opens the launcher screen.
            actionIntent.setAction(getPackageName() + ".action.JQPUSH_ACTION");
            actionIntent.putExtra("content", content);
            startActivity(actionIntent);
        } catch (Exception e) {
            e.printStackTrace();
            //跳到应用桌面
            startActivity(getLaunchIntent());
        }
        // Reached once the forward or the launcher fallback has started, so this pass-through
        // activity does not stay on the back stack.
        this.finish();
    }

    /**
     * Builds an explicit MAIN/LAUNCHER intent aimed at the first launcher activity the package
     * manager lists for this app.
     */
    private Intent getLaunchIntent() {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = getPackageManager();
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        // packageInfo.packageName is this app's own package, so the query only returns this app's
        // launcher activities.
        intent.setPackage(packageInfo.packageName);
        ResolveInfo resolveInfo = this.getPackageManager().queryIntentActivities(intent, 0).iterator().next();
        Intent mainIntent = null;
        if (resolveInfo != null) {
            // 当前应用的某个activity
            String className = resolveInfo.activityInfo.name;

            // AndroidManifest.xml中设置的该activity的包名
            String packageName = this.getPackageName();

            // Pairing this package with the resolved class name makes the intent target that
            // single activity directly.
            ComponentName cn = new ComponentName(packageName, className);
            mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.setComponent(cn);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return mainIntent;
    }
}
