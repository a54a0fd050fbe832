package com.lanretia.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.lanretia.base.modulecontrol.IEMMAppVitrualControl;
import com.lanretia.sandbox.util.MD5FileUtil;

/**
 * 应用完整性校验：已安装应用（本机或私密空间）的签名摘要须与应用商店登记的应用标识一致。
 */
public class SecureCheckUtil {

    /**
     * @param strappidentity 应用商店登记的签名摘要（签名的 MD5，十六进制）
     * @return 签名一致返回 true；未安装、无登记标识或不一致返回 false
     */
    public static boolean validateAppSignature(Context context, String packageName, String strappidentity) {
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(strappidentity)) {
            return false;
        }
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            IEMMAppVitrualControl control = EMMModuleControlManager.getInstance().getAppVirtualControl();
            if (control != null && control.isAppInstalled(packageName)) {
                info = control.getPackageInfo(packageName, PackageManager.GET_SIGNATURES, 0);
            }
        }
        if (info == null || info.signatures == null) {
            return false;
        }
        for (Signature signature : info.signatures) {
            String md5 = MD5FileUtil.getMD5String(signature.toCharsString());
            if (md5 != null && md5.equalsIgnoreCase(strappidentity.trim())) {
                return true;
            }
        }
        return false;
    }
}
