/*
 * Helpers for app listings: one builds a version-and-size caption for an App, the other sorts an
 * app list with EMMComparatorApp.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.base.entity.App;
import com.lanretia.base.util.PackageUtil;
import com.velnevik.icolleague2.emmmine.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMMScoreUtils {

    public static String getVersionSizeStr(Context ct, App app) {
        StringBuffer stringBuffer = new StringBuffer();
        if (app != null) {
            if (!TextUtils.isEmpty(app.getVersion())) {
                stringBuffer.append(ct.getResources().getString(R.string.version));
                stringBuffer.append(" ");
                stringBuffer.append(app.getVersion());
            }
            // The size part is added only for publish types "1" and "7" with a non-empty size
            // string, which is parsed as a long before formatting; with no version, the caption
            // starts with the separator.
            if ("1".equals(app.getPublishtype()) || "7".equals(app.getPublishtype())) {
                if (!TextUtils.isEmpty(app.getFilesize())) {
                    stringBuffer.append(" " + "\u2022" + " ");
                    stringBuffer.append(PackageUtil.convertFileSize(Long.valueOf(app.getFilesize())));
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 根据排序类型进行排序
     *
     * @param list
     * @return
     */
    public static List<App> getSortAllApp(List<App> list) {
        // Null or empty input yields a fresh empty list; otherwise the caller's list is sorted in
        // place and that same list is returned.
        List<App> listApps = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, new EMMComparatorApp());
            listApps = list;
        }

        return listApps;
    }

}
