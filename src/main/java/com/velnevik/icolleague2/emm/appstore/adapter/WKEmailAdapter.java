package com.velnevik.icolleague2.emm.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.velnevik.icolleague2.emm.appstore.bean.WKEmailDataBean;

import java.util.List;

/**
 * 工作台邮件列表：第一行主题，第二行发件人和时间
 */
public class WKEmailAdapter extends WKTwoLineAdapter<WKEmailDataBean> {

    public WKEmailAdapter(Context context, List<WKEmailDataBean> list) {
        super(context, list);
    }

    @Override
    protected String getTitle(WKEmailDataBean bean) {
        return TextUtils.isEmpty(bean.subject) ? bean.title : bean.subject;
    }

    @Override
    protected String getInfo(WKEmailDataBean bean) {
        return join(bean.from, bean.date);
    }
}
