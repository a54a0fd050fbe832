/*
 * Copies the watermark policy for this package into the document reader settings, setting both the
 * watermark text and its color with alpha taken from the policy's transparency.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.graphics.Color;

import com.lanretia.base.entity.EMMFileReaderSettings;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.lanretia.watermark.entity.Watermark;

public class EmmSetWatermarkUtil {

    /**
     * 自定义云文档水印
     * @param context
     * @param emmFileReaderSettings  EMM文档插件中的属性
     */
    public static void setWatermark(Context context, EMMFileReaderSettings emmFileReaderSettings){
        Watermark mWatermark = EMMPolicyUtil.getInstance(context).getWatermark(context.getPackageName(),
                PolicyType.WATERWARK.getValue());

        if(mWatermark != null){
            try{
                int alpha = mWatermark.getiWatermarkTransparent();
                // Transparency is a 0 to 100 percentage mapped to alpha inversely; for example, 40
                // gives 255 − 0.4 × 255 = 153, and 100 gives fully transparent 0.
                double alphaValue=255.0-alpha/100.0*255.0;
                //水印内容
                String watermarkTxt = EMMWatermarkUtil.getInstance().formatWatermarkText(context, mWatermark.getStrContentPattern());
                //颜色
                String strColor = mWatermark.getStrColor();
                // The color is expected as comma-separated red, green and blue values such as
                // "255,0,0". A bad value throws before either setter runs, so the settings stay
                // unchanged.
                String[] rgba = strColor.split(",");
                //配置EMMFileReaderSettings
                emmFileReaderSettings.setWatermarkColor(Color.argb(new Double(alphaValue).intValue(),
                        Integer.valueOf(rgba[0]), Integer.valueOf(rgba[1]), Integer.valueOf(rgba[2])));
                emmFileReaderSettings.setWatermarkText(watermarkTxt);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
