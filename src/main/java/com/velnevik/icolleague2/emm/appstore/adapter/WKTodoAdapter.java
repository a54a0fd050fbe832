package com.velnevik.icolleague2.emm.appstore.adapter;

import android.content.Context;

import com.velnevik.icolleague2.emm.appstore.bean.WKTodoDataBean;

import java.util.List;

/**
 * 工作台待办列表：第一行标题，第二行环节和时间
 */
public class WKTodoAdapter extends WKTwoLineAdapter<WKTodoDataBean> {

    public WKTodoAdapter(Context context, List<WKTodoDataBean> list) {
        super(context, list);
    }

    @Override
    protected String getTitle(WKTodoDataBean bean) {
        return bean.title;
    }

    @Override
    protected String getInfo(WKTodoDataBean bean) {
        return join(bean.nodeName, bean.time);
    }
}
