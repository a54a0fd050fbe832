package com.lanretia.secure.event.check;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lanretia.secure.event.entity.MobileEventAppInfo;
import com.lanretia.secure.event.entity.MobileEventEntity;

import java.util.List;
import java.util.Map;

/**
 * 安全事件检测的基类。check 返回 false 表示本次上传了告警。
 */
public abstract class BaseEventCheck {

    protected Context context;
    protected MobileEventEntity entity;

    public BaseEventCheck(Context context, MobileEventEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    public abstract boolean check();

    protected String buildMessage(Context context, String info, MobileEventEntity entity) {
        return buildMessage(context, info, entity, null, null);
    }

    /**
     * 告警/恢复信息，有涉及的应用时附上应用名称，如 "安装了违规应用：A,B"
     */
    protected String buildMessage(Context context, String info, MobileEventEntity entity,
                                  List<PackageInfo> illegalApps, Map<String, MobileEventAppInfo> notInstalledApps) {
        StringBuilder names = new StringBuilder();
        if (illegalApps != null) {
            for (PackageInfo app : illegalApps) {
                if (names.length() > 0) {
                    names.append(",");
                }
                names.append(app.applicationInfo != null
                        ? app.applicationInfo.loadLabel(context.getPackageManager()).toString() : app.packageName);
            }
        }
        if (notInstalledApps != null) {
            for (MobileEventAppInfo app : notInstalledApps.values()) {
                if (names.length() > 0) {
                    names.append(",");
                }
                names.append(TextUtils.isEmpty(app.getStrappname()) ? app.getStrpackagename() : app.getStrappname());
            }
        }
        String msg = info == null ? "" : info;
        if (names.length() > 0) {
            msg = msg + "：" + names;
        }
        return msg;
    }
}
