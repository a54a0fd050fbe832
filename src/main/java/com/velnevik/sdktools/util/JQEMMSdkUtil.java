package com.velnevik.sdktools.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanretia.log.EMMLogSetting;
import com.lanretia.log.util.EMMLogContants;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.lanretia.watermark.entity.Watermark;
import com.velnevik.hook.AppIronHook;
import com.velnevik.sdktools.log.LogContants;

import java.io.File;

/**
 * Static helpers over the EMM sandbox, the log settings, the title bar colours in the shared init
 * settings and the watermark.
 */
public class JQEMMSdkUtil {

    /**
     * 沙盒中用于存放解压的zip的路径
     */
    private static final String COMPRESS_PATH = "uncompress";

    private static boolean isSandbox;


    public static String getEMMSandboxRootPath() {
        return AppIronHook.getInstance().getSandboxRootPath();
    }

    /**
     * 沙盒中用于存放解压的zip的路径
     */

    public static String getUnCompressPath() {

        // For a sandbox root "/root" this gives "/root/uncompress".
        return getEMMSandboxRootPath() + File.separator + COMPRESS_PATH;
    }

    /**
     * Image Path
     */
    public static String getDefaultImageCachePath(Context context) {
        // The path always sits under the sandbox root and ignores the context.
        return getEMMSandboxRootPath() + "/imageCache";
    }


    public static void initEmmLog(Context context, int logLevel, boolean isShowLogCat) {

        EMMLogContants.init(context);
        // This is assigned after init(context), so the log path in effect afterwards is the one
        // from LogContants.
        EMMLogContants.PATH_LOG_DEBUG = LogContants.PATH_LOG_DEBUG;
        EMMLogSetting.setLogLevel(logLevel);
        EMMLogSetting.setShowLogcat(isShowLogCat);
        // Runs after the path, level and logcat flag are set.
        EMMLogContants.checkLogFileCount(20);

    }

    public static String getLogPath() {
        return LogContants.PATH_LOG_DEBUG;
    }

    /**
     * 状态栏字体颜色白色
     * @param context 上下文对象
     * @return 状态栏字体颜色是否是白色
     */
    public static boolean isStatusBarTextColorWhite(Context context) {
        // All colour getters read the shared JQInitSettings singleton, so they return whatever was
        // last stored there.
        return JQInitSettingUtil.getInstance().getJQInitSettings().isStatusBarTextColorWhite();
    }

    /**
     * 获取顶部关闭栏背景色
     * @param context 上下文对象
     * @return 顶部关闭栏背景色
     */
    public static String getTopBackgroundColor(Context context) {
        return JQInitSettingUtil.getInstance().getJQInitSettings().getTitleBackgroundColor();
    }

    /**
     * 获取titleLayout textColor 颜色取值
     * @param context 上下文对象
     * @return getTitleTextColor
     */
    public static String getTitleTextColor(Context context) {
        return JQInitSettingUtil.getInstance().getJQInitSettings().getTitleTextColor();
    }

    /**
     * 获取titleLayout 左边按钮 颜色取值
     * @param context 上下文对象
     * @return 左边按钮 字体颜色
     */
    public static String getButtonTextColor(Context context) {
        return JQInitSettingUtil.getInstance().getJQInitSettings().getButtonTextColor();
    }


    /**
     * 创建水印配置类
     *
     * @param content     文字
     * @param strColor    色值,需要更改水印颜色，传参"#001500",前面必须包含#
     * @param iWidth      每个水印的宽度
     * @param iHeight     每个水印的高度
     * @param iXStart     水印开始位置X左边
     * @param iFontSize   文字大小
     * @param iTransparet 透明度（0 - 255）
     */
    public static Watermark createWatermark(String content, String strColor, int iWidth, int iXStart, int iHeight, int iFontSize, int iTransparet) {
        // Empty or null content gives no watermark; showWatermark then does nothing.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Watermark watermark = new Watermark();
        //每个水印的宽度
        watermark.setiWidth(iWidth);
        //水印开始位置X左边
        watermark.setiXStart(iXStart);
        //每个水印的高度
        watermark.setiHeight(iHeight);
        //字体大小
        watermark.setStrColor(strColor == null ? null : strColor) ;
        watermark.setiFontSize(iFontSize);
        //水印透明度(0-255)
        watermark.setiWatermarkTransparent(iTransparet);
        //水印内容
        watermark.setStrContentPattern(content);
        return watermark;
    }

    /**
     * 展示水印
     *
     * @param content     文字
     * @param strColor    色值,需要更改水印颜色，传参"#001500",前面必须包含#
     * @param iWidth      每个水印的宽度
     * @param iHeight     每个水印的高度
     * @param iXStart     水印开始位置X左边
     * @param iFontSize   文字大小
     * @param iTransparet 透明度（0 - 255）
     */
    public static void showWatermark(Activity activity, String content, String strColor, int iWidth, int iXStart, int iHeight, int iFontSize, int iTransparet) {
        // The argument order is width, x start, height, which differs from the order in the
        // parameter list above.
        Watermark watermark = createWatermark(content, strColor, iWidth, iXStart, iHeight, iFontSize, iTransparet);
        if (watermark != null) {
            EMMWatermarkUtil.getInstance().createWatermark(activity, watermark);
        }
    }
}
