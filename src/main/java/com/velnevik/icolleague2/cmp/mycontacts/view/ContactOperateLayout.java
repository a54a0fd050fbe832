package com.velnevik.icolleague2.cmp.mycontacts.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;

/**
 * 联系人列表项的操作栏（收藏、二维码、消息、邮件、电话、短信）。
 * 操作按钮由 ContactOperatePopuwindow 生成并覆盖在点击的列表项上，同一时间只显示一个。
 */
public class ContactOperateLayout {
    private Context mContext;
    private ContactOperatePopuwindow mPopuwindow;

    public ContactOperateLayout(Context context) {
        mContext = context;
    }

    /**
     * 在 anchor（被点击的列表项）上显示联系人操作栏
     *
     * @param contactBean   联系人
     * @param anchor        被点击的列表项
     * @param operateLayout 页面中的操作栏容器，显示操作栏时隐藏
     */
    public void initOperateLayout(ContactBean contactBean, View anchor, RelativeLayout operateLayout) {
        if (mPopuwindow != null) {
            mPopuwindow.dismiss();
        }
        if (operateLayout != null) {
            operateLayout.setVisibility(View.GONE);
        }
        mPopuwindow = new ContactOperatePopuwindow(mContext, contactBean, anchor, 0);
    }
}
