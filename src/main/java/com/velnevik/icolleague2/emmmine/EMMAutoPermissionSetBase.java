package com.velnevik.icolleague2.emmmine;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过无障碍服务自动完成某项系统设置的基类：子类在 onAddPermissionSetPage 中列出要处理的设置页面，
 * 在 onAutoPermissionSet 中根据界面内容点击；设置完成后 onAutoBack 返回到进入设置前的页面
 */
public abstract class EMMAutoPermissionSetBase {

    /** 对应的设置项（打开设置页面的类名或 action） */
    protected String mClassName;

    /** 需要处理的设置页面类名 */
    protected List<String> mPageList = new ArrayList<>();

    /** 自动设置过程中进入过的页面，返回时按数量逐级退出 */
    protected List<String> intoClassNameList = new ArrayList<>();

    public EMMAutoPermissionSetBase(String className) {
        this.mClassName = className;
        onAddPermissionSetPage();
    }

    /**
     * 处理一次无障碍事件
     */
    public abstract void onAutoPermissionSet(AccessibilityService accessibilityService, AccessibilityEvent event);

    /**
     * 添加需要处理的设置页面到 mPageList
     */
    protected abstract void onAddPermissionSetPage();

    /**
     * 设置完成，逐级返回退出进入过的设置页面
     */
    protected void onAutoBack(AccessibilityService accessibilityService) {
        int count = Math.max(1, intoClassNameList.size());
        for (int i = 0; i < count; i++) {
            accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        }
        intoClassNameList.clear();
    }
}
