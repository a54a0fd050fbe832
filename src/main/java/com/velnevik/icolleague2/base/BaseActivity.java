/*
 * Base activity that adds swipe-back from the left edge, picks a screen orientation from a cached
 * pad flag, and styles the header and status bar. Header styling runs in two steps: setContentView
 * sets the divider line and status bar, then onStart styles the top layout. A subclass must
 * therefore set its content before onStart for the header views to be found. It also offers title
 * and back-button helpers, a location permission request, and an app-ops check. When that check
 * fails, a single warning dialog is shown that can open the app's system settings.
 */
package com.velnevik.icolleague2.base;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.OnBack;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity {
    protected static final String EXTRA_TITLE = "title";
    protected ImageView mWatermarkIv;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //android pad适配
        if(CacheUtil.getInstance().isAndroidPad()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        //根据顶部背景色显示或隐藏标题栏分割线
        if (findViewById(R.id.header_line_view) != null) {
            // The comparison is exact and case-sensitive, so only the literal "#ffffff" shows the
            // divider; "#FFFFFF" or a missing value hides it.
            if (TextUtils.equals(CacheUtil.getInstance().getAppData("top-backgroud-color"), "#ffffff")) {
                findViewById(R.id.header_line_view).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.header_line_view).setVisibility(View.GONE);
            }
        }
        // This runs after super.setContentView so that status_layout can be found. Subclasses may
        // override it to choose a different status bar style.
        setNavBarStyle(this);
    }

    protected void initTopLayoutStyle(Activity context, View view){
        ICViewUtil.initTopLayoutStyle(context, view);
    }

    protected void setNavBarStyle(Activity context){
        ICViewUtil.setStatusBarTranslucentFullScreen(context, findViewById(R.id.status_layout), AppManagerUtil.getBooleanMetaDataByKey(this, "STATUS_BAR_WHITE"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only the first, so the top layout is styled again each
        // time the activity becomes visible.
        initTopLayoutStyle(this, findViewById(R.id.header_bar_root));
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // The content is swapped to an empty layout before super.onDestroy. Because this goes
        // through the overridden setContentView, the header-line and status-bar styling run once
        // more on that layout.
        setContentView(R.layout.base_view_null);
        super.onDestroy();
    }

    public void setOnBack(OnBack onBack) {
    }

    /**
     * This overloads Activity.setTitle(CharSequence), so a String argument selects it. It does
     * nothing when the layout has no title view.
     */
    protected void setTitle(String title) {
        if (findViewById(R.id.header_bar_tv_title) != null) {
            ((TextView) findViewById(R.id.header_bar_tv_title)).setText(title);
        }

    }

    protected void showBackButton() {
        final View back = findViewById(R.id.header_bar_tv_back);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The soft keyboard is hidden using the back view's window token before
                    // finishing, so the keyboard is not left open after the activity closes.
                    imm.hideSoftInputFromWindow(back.getWindowToken(), 0);
                    finish();
                }
            });
        }
    }

    protected void hideHeaderLine() {
        View view = findViewById(R.id.header_line_view);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Request code passed to requestPermissions; the result arrives in onRequestPermissionsResult,
     * which only forwards to super.
     */
    private final int SDK_PERMISSION_REQUEST = 127;


    /**
     * Returns true when the permission is already granted, or when a rationale should be shown, in
     * which case it is not queued. Returns false after adding it to the list for a batch request.
     */
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    /**
     * 获取权限集中需要申请权限的列表
     */

    public void getPersimmions() {
        // Runtime permission checks apply only from Android M (API 23). For example, if fine
        // location is granted and coarse is not, only coarse is requested, and nothing is
        // requested when both are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }


        }
    }


    /**
     * Returns true if the app op is allowed, otherwise shows the missing permission dialog and returns false.
     */
    public boolean checkAppOps(final Context context, final String permissionName, final String permissionTips, final boolean finishable) {
        boolean hasPermission = true;
        // The code starts at 0, the value of MODE_ALLOWED, so below KitKat, or when the app-ops
        // lookup throws, the permission is treated as allowed.
        int code = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager aom = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                code = aom.checkOpNoThrow(permissionName, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {

            }
        }
        if (code == AppOpsManager.MODE_ALLOWED) {
            // has permission
        } else {
            // req permission
            showMissingPermissionDialog(permissionTips, finishable);
            hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * While this builder is non-null, further calls to showMissingPermissionDialog show nothing.
     * Both buttons reset it to null, so at most one dialog is shown at a time.
     */
    private CustomDialog.Builder customBuilder;

    protected void showMissingPermissionDialog(String str, final boolean finishActivity) {
        if (null == customBuilder) {
            customBuilder = new CustomDialog.Builder(this);
            // The dialog cannot be dismissed by touching outside it or by cancelling, so the user
            // must pick ignore or settings.
            customBuilder.setTitle(R.string.base_dialog_warnning).setCanceledOnTounchOutside(false).setCanceled(false).setLayoutId(R.layout.custom_wrap_content_dialog);
            if (TextUtils.isEmpty(str)) {
                customBuilder.setMessage(R.string.base_dialog_notifyMsg);
            } else {
                // With a tip string, the message is that tip followed by a fixed suffix; with
                // none, a generic message is used.
                customBuilder.setMessage(str + getString(R.string.base_dialog_notifyMsg2));
            }
            customBuilder.setNegativeButton(R.string.base_label_ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (finishActivity) {
                        finish();
                    }
                    customBuilder = null;
                }
            })
                    .setPositiveButton(R.string.base_label_set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Settings open first, and the activity is finished afterwards only
                            // when finishActivity is true.
                            startAppSettings();
                            if (finishActivity) {
                                finish();
                            }
                            customBuilder = null;
                        }
                    }).create().show();
        }
    }


    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // From Gingerbread on, the standard application-details screen is opened with a
            // "package:" URI holding this app's package name.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * 添加1像素的透明窗口
     */
    private void addOnePixelToWindow() {
        // A 1×1 pixel transparent window is added above other apps. Its flags make it neither
        // focusable nor touchable, so input passes through to the windows below.
        Button tv = new Button(getApplicationContext());
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;  //设置图片格式，效果为背景透明
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE;
        // 设置浮动窗口长宽
        wmParams.width = 1;
        wmParams.height = 1;
        wm.addView(tv, wmParams);
    }

    /**
     * 屏幕方向等配置变化时回调
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int ori = newConfig.orientation; //获取屏幕方向
        super.onConfigurationChanged(newConfig);
    }

    // fragment之前回调的处理
    private void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data) {

        // 处理自己的回调
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);

        // 递归调用，对所有子Fragment生效
        List<Fragment> childFragment = fragment.getChildFragmentManager().getFragments();
        // Each child fragment is handled recursively, depth-first, and null entries in the child
        // list are skipped.
        if (childFragment != null) {
            for (Fragment f : childFragment) {
                if (f != null) {
                    this.handleResult(f, requestCode, resultCode, data);
                }
            }
        }
    }
}
