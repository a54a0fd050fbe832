package com.lanretia.secure.policy.util;

import android.os.Build;
import android.text.TextUtils;

import com.lanretia.secure.policy.entity.SecpolicyBean;

import java.util.List;

/**
 * 策略检测工具
 */
public class EMMPolicyTools {

    /**
     * 当前系统版本是否不在允许的范围内（只看适用于 Android 的范围，没有适用范围时视为合规）
     */
    public static boolean isNotSecureVersion(List<SecpolicyBean.SecpolicylistEntity.MobileSecurityOSScopeEntity> scopes) {
        if (scopes == null || scopes.isEmpty()) {
            return false;
        }
        String current = Build.VERSION.RELEASE;
        boolean hasAndroidScope = false;
        for (SecpolicyBean.SecpolicylistEntity.MobileSecurityOSScopeEntity scope : scopes) {
            if (scope == null || (!TextUtils.isEmpty(scope.idevicetype) && !FormatPolicyInfo.isHasAndroidMask(scope.idevicetype))) {
                continue;
            }
            hasAndroidScope = true;
            boolean aboveMin = TextUtils.isEmpty(scope.strminversion) || compareVersion(current, scope.strminversion) >= 0;
            boolean belowMax = TextUtils.isEmpty(scope.strmaxversion) || compareVersion(current, scope.strmaxversion) <= 0;
            if (aboveMin && belowMax) {
                return false;
            }
        }
        return hasAndroidScope;
    }

    /**
     * 按点分数字比较版本号，如 "9" < "10.0.1"
     */
    static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int va = i < pa.length ? parse(pa[i]) : 0;
            int vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        StringBuilder digits = new StringBuilder();
        for (char c : s.trim().toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            } else {
                break;
            }
        }
        return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString());
    }
}
