package com.velnevik.icolleague2.emm.appstore.adapter;

import android.content.Context;

import com.lanretia.base.entity.App;

import java.util.List;

/**
 * 可拖动排序的应用九宫格（CustomDragAppGridView）使用的适配器，显示与 EMMAppMyGridViewAdapter 相同
 */
public class EMMZGNSGridViewAdapter extends EMMAppMyGridViewAdapter {

    public EMMZGNSGridViewAdapter(Context context, List<App> appList) {
        super(context, appList);
    }
}
