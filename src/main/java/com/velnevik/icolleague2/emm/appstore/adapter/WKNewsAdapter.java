package com.velnevik.icolleague2.emm.appstore.adapter;

import android.content.Context;

import com.velnevik.icolleague2.emm.appstore.bean.WKNewsDataBean;

import java.util.List;

/**
 * 工作台新闻列表：第一行标题，第二行作者和时间
 */
public class WKNewsAdapter extends WKTwoLineAdapter<WKNewsDataBean> {

    public WKNewsAdapter(Context context, List<WKNewsDataBean> list) {
        super(context, list);
    }

    @Override
    protected String getTitle(WKNewsDataBean bean) {
        return bean.title;
    }

    @Override
    protected String getInfo(WKNewsDataBean bean) {
        return join(bean.author, bean.time);
    }
}
