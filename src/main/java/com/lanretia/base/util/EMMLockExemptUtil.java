/*
 * Keeps one list of activity class names that are exempt from the lock screen, held in static
 * state that every caller shares. Names go in through setLockWhiteList or the fixed defaults in
 * setEMMLockExemptWhiteList. removeLockWhiteList takes a name out, and isContainList tests one.
 * The list is an ArrayList, so it keeps entries in insertion order and keeps duplicates. Nothing
 * here synchronizes access to it.
 */
package com.lanretia.base.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lock exempt processing，add white list。
 */
public class EMMLockExemptUtil {
    private static HashSet<String> strings = new HashSet<>();

    /**
     * 锁屏白名单集合
     */
    private static ArrayList<String> lockWhiteList = new ArrayList<>();

    /**
     * set white activity list 设置白名单
     *
     */
    public static List<String> setLockWhiteList(String... activitys){
        if(lockWhiteList == null){
            lockWhiteList = new ArrayList<>();
        }
        // Null or empty input adds nothing and returns the list as it is.
        if(activitys == null || activitys.length == 0){
            return lockWhiteList;
        }
        for (int i = 0; i < activitys.length; i++) {
            // Names are appended with no duplicate check, so passing {"A", "A"} leaves two entries
            // for A.
            lockWhiteList.add(activitys[i]);
        }
        // The return value is the shared static list itself, so adding to it or clearing it
        // changes what isContainList reports for every caller.
        return lockWhiteList;
    }

    /**
     * remove white activity 和setLockWhiteList搭配使用
     */
    public static void removeLockWhiteList(String activity){
        if(lockWhiteList == null || (activity == null)){
            return;
        }
        // ArrayList.remove drops only the first equal entry. A name added twice, for example by
        // two setLockWhiteList calls, stays exempt until it has been removed twice.
        lockWhiteList.remove(activity);
    }

    /**
     * is contain list 获取是否属于已设置的白名单
     */
    public static boolean isContainList(String activity){
        // Matching uses exact string equality on the full class name, so a short name or a
        // different package does not match.
        return lockWhiteList != null && lockWhiteList.contains(activity);
    }

    /**
     * set default white activity list 默认设置了白名单
     */
    public static void setEMMLockExemptWhiteList(){
        /**
         * 二次登录框
         */
        String activitys[] = {"com.velnevik.emmseconduserlogin.EMMSecondLockVerifyBaseActivity",
                "com.velnevik.emmseconduserlogin.EMMSecondLoginActivity",
                "com.velnevik.emm.sdk.pattern.EMMLockVerifyBaseActivity","com.lanretia.setting.EMMHelpActivity",
                /**
                 * 激活流程
                 */
                "com.lanretia.login.EMMInitializeActivity","com.lanretia.login.EMMPermissionsAccessibilityActivity",
                /**
                 * 设备锁屏界面
                 */
                "com.lanretia.launcher.EMMDeviceLockScreenActivity",
                /**
                 * 悬浮框界面
                 */
                "com.lanretia.base.ui.permissions.EMMFloatWindowTipActivity",
                /**
                 * 修改密码
                 */
                "com.velnevik.emm.sdk.pattern.EMMResetPasswordActivity",
                /**
                 * hook提示者
                 */
                "com.lanretia.base.ui.EMMHookTipsActivity",
                /**
                 * vaup系列
                 */
                "com.elrozo.virtual.client.stub.ChooserActivity","com.elrozo.virtual.client.stub.ShareFileActivity",
                "com.elrozo.virtual.client.stub.SDKShareActivity","com.elrozo.virtual.client.stub.RequestPermissionsActivity",
                "com.lanretia.browser.ui.TBSOpenFileActivity","com.elrozo.virtual.client.stub.TBSOpenFileActivity",
                "com.elrozo.virtual.client.stub.ForbidAlertActivity",
                /**
                 * 注入界面
                 */
                "com.lanretia.login.InjectActivity",
                /**
                 * 权限申请的界面
                 */
                "com.lanretia.base.ui.permissions.dexter.DexterActivity",
                /**
                 * 公告列表
                 */
                "com.velnevik.seldarex.emm.activity.EMMVWebActivity",
                "com.lanretia.launcher.EmptyActivity",
                "com.velnevik.emm.sdk.pattern.EMMLockVerifyBaseActivity",
                "com.lanretia.login.EMMPermissionsAccessibilityActivity",
                /**
                 * 客户端登录后的help界面
                 */
                "com.velnevik.emm.sdk.pattern.EMMHelpInfoActivity",
                /**
                 * 应用加载界面
                 */
                "com.lanretia.appstore.ui.EMMLoadingAppActivity",
                /**
                 * 拍照界面
                 */
                "com.lanretia.nativeapps.camera.EMMCameraActivity",
                /**
                 * 相册界面
                 */
                "com.lanretia.nativeapps.album.EMMAlbumActivity"
        };
        // The defaults are appended to whatever the list already holds, with no check. The array
        // itself repeats two names, so each call adds those twice, and calling this method again
        // adds the whole set once more.
        for (int i = 0; i < activitys.length; i++) {
            lockWhiteList.add(activitys[i]);
        }
    }
}
