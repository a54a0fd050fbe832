package com.velnevik.icolleague2.emmmine;

import android.accessibilityservice.AccessibilityService;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.lanretia.base.util.PackageUtil;

import java.util.List;

/**
 * Launcher设置
 */
public class EMMLauncherAutoPermissionSet extends EMMAutoPermissionSetBase {

    /**
     * Each instance is created with a class name, which is handed straight to the base class.
     */
    public EMMLauncherAutoPermissionSet(String className) {
        super(className);
    }

    /**
     * Runs for each accessibility event and clicks through the settings pages by matching visible
     * text. If this app is already the default launcher, it goes back right away and does nothing
     * else.
     */
    @Override
    public void onAutoPermissionSet(AccessibilityService accessibilityService, AccessibilityEvent event) {
        if (PackageUtil.isDefaltLauncher(accessibilityService)) {
            onAutoBack(accessibilityService);
            return;
        }
        // Stays empty when the event has no class name. Empty names are never added to
        // intoClassNameList.
        String className = "";
        if (event.getClassName() != null) {
            className  = event.getClassName().toString();
        }
        // Records each distinct page class once. AlertDialog events are deliberately not recorded,
        // although mPageList lists that class.
        if (!TextUtils.isEmpty(className) && !intoClassNameList.contains(className)
                && !"android.app.AlertDialog".equals(className)) {
            intoClassNameList.add(className);
        }
        // Searches the whole active window first. Falls back to the event's source node when no
        // root window is available.
        AccessibilityNodeInfo nodeInfo = accessibilityService.getRootInActiveWindow();
        if (nodeInfo == null) {
            nodeInfo = event.getSource();
        }
        // Every text search tries the window root first and retries on the event source only when
        // the root found nothing.
        List<AccessibilityNodeInfo> nodeInfoList = nodeInfo.findAccessibilityNodeInfosByText(
                accessibilityService.getString(R.string.default_app_set));
        if ((nodeInfoList == null || nodeInfoList.isEmpty()) && event.getSource() != null) {
            nodeInfoList = event.getSource().findAccessibilityNodeInfosByText(
                    accessibilityService.getString(R.string.default_app_set));
        }
        // When there is no default_app_set entry, the page must show launcher_text before the
        // emm_app_name entry is looked up.
        if (nodeInfoList == null || nodeInfoList.isEmpty()) {
            nodeInfoList = nodeInfo.findAccessibilityNodeInfosByText(
                    accessibilityService.getString(R.string.launcher_text));
            if ((nodeInfoList == null || nodeInfoList.isEmpty()) && event.getSource() != null) {
                nodeInfoList = event.getSource().findAccessibilityNodeInfosByText(
                        accessibilityService.getString(R.string.launcher_text));
            }
            if (nodeInfoList != null && !nodeInfoList.isEmpty()) {
                nodeInfoList = nodeInfo.findAccessibilityNodeInfosByText(
                        accessibilityService.getString(R.string.emm_app_name));
                if ((nodeInfoList == null || nodeInfoList.isEmpty()) && event.getSource() != null) {
                    nodeInfoList = event.getSource().findAccessibilityNodeInfosByText(
                            accessibilityService.getString(R.string.emm_app_name));
                }
            }
            // Only enabled TextViews count. The click goes to the label's parent node, and only
            // the first match is clicked.
            if (nodeInfoList != null && !nodeInfoList.isEmpty()) {
                for (int i = 0; i < nodeInfoList.size(); i++) {
                    AccessibilityNodeInfo info = nodeInfoList.get(i);
                    String textViewCls = "";
                    if (info.getClassName() != null) {
                        textViewCls = info.getClassName().toString();
                    }
                    if (!textViewCls.equals("android.widget.TextView")) {
                        continue;
                    }
                    if (!info.isEnabled()) {
                        continue;
                    }
                    info.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    break;
                }
            } else {
                // With neither label found, the first enabled Button showing change_text is
                // clicked instead.
                nodeInfoList = nodeInfo.findAccessibilityNodeInfosByText(
                        accessibilityService.getString(R.string.change_text));
                if ((nodeInfoList == null || nodeInfoList.isEmpty()) && event.getSource() != null) {
                    nodeInfoList = event.getSource().findAccessibilityNodeInfosByText(
                            accessibilityService.getString(R.string.change_text));
                }
                if (nodeInfoList != null && !nodeInfoList.isEmpty()) {
                    for (int i = 0; i < nodeInfoList.size(); i++) {
                        AccessibilityNodeInfo info = nodeInfoList.get(i);
                        String textViewCls = info.getClassName() != null ? info.getClassName().toString() : "";
                        if (!textViewCls.equals("android.widget.Button")) {
                            continue;
                        }
                        if (!info.isEnabled()) {
                            continue;
                        }
                        info.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        break;
                    }
                }
            }
        } else {
            // The page class recorded from this event decides which node gets clicked.
            for (int i = 0; i < nodeInfoList.size(); i++) {
                AccessibilityNodeInfo info = nodeInfoList.get(i);
                String textViewCls = "";
                if (info.getClassName() != null) {
                    textViewCls = info.getClassName().toString();
                }
                if (!textViewCls.equals("android.widget.TextView")) {
                    continue;
                }
                if (!info.isEnabled()) {
                    continue;
                }
                // On this page the loop does not break, so every enabled matching TextView's
                // parent is clicked.
                if ("com.android.settings.Settings$AdvancedAppsActivity".equals(className)) {
                    info.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                } else if ("com.android.settings.SubSettings".equals(className) || ("com.android.settings" +
                        ".Settings$PreferredListSettingsActivity").equals(className)) {
                    // This reassigns the list the outer loop is iterating. The break at the end of
                    // this branch stops the outer loop from running on over the new list.
                    nodeInfoList = nodeInfo.findAccessibilityNodeInfosByText(
                            accessibilityService.getString(R.string.launcher_text));
                    if ((nodeInfoList == null || nodeInfoList.isEmpty()) && event.getSource() != null) {
                        nodeInfoList = event.getSource().findAccessibilityNodeInfosByText(
                                accessibilityService.getString(R.string.launcher_text));
                    }

                    if (null != nodeInfoList && !nodeInfoList.isEmpty()) {
                        for (int j = 0; j < nodeInfoList.size(); j++) {
                            AccessibilityNodeInfo nodeInfo2 = nodeInfoList.get(j);
                            String textViewCls1 = "";
                            if (nodeInfo2.getClassName() != null) {
                                textViewCls1 = nodeInfo2.getClassName().toString();
                            }
                            if (!textViewCls1.equals("android.widget.TextView")) {
                                continue;
                            }
                            if (!nodeInfo2.isEnabled()) {
                                continue;
                            }
                            nodeInfo2.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            break;
                        }
                    }
                    break;
                } else if ("com.android.settings.Settings$ManageApplicationsActivity".equals(className)) {
                    // On this page the TextView itself is clicked, not its parent.
                    info.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        }
        // Checked again so the service backs out as soon as one of the clicks above made this app
        // the default launcher.
        if (PackageUtil.isDefaltLauncher(accessibilityService)) {//是否完成默认设置
            onAutoBack(accessibilityService);
        }
    }

    @Override
    protected void onAddPermissionSetPage() {
        // These are the settings page classes this setter handles, including AlertDialog.
        mPageList.add("com.android.settings.Settings$ManageApplicationsActivity");
        mPageList.add("com.android.settings.Settings$PreferredListSettingsActivity");
        mPageList.add("com.android.settings.Settings$AdvancedAppsActivity");
        mPageList.add("com.android.settings.SubSettings");
        mPageList.add("com.android.settings.Settings$PreferredSettingsActivity");
        mPageList.add("android.app.AlertDialog");
    }

}
