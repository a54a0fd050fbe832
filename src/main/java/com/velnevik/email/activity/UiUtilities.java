package com.velnevik.email.activity;

import android.app.Activity;
import android.view.View;

/**
 * 界面工具
 */
public class UiUtilities {

    /**
     * findViewById 并转换类型；找不到时抛出 IllegalArgumentException
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(Activity parent, int viewId) {
        View view = parent.findViewById(viewId);
        if (view == null) {
            throw new IllegalArgumentException("view not found: " + viewId);
        }
        return (T) view;
    }

    /**
     * view 为 null 时不做任何事
     */
    public static void setVisibilitySafe(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibilitySafe(Activity parent, int viewId, int visibility) {
        setVisibilitySafe(parent.findViewById(viewId), visibility);
    }
}
