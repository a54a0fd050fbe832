/*
 * Shows a grid of collection types in a full-width drop-down popup and reports the chosen type's
 * id through BaseMoreItemOperate. The constructor builds the popup once through initPopuwindow;
 * setData later swaps both list and adapter. The item click indexes the current list, so reported
 * ids match what the grid shows. Tapping the container or any item dismisses the popup.
 */
package com.velnevik.icolleague2.cmp.mine.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.velnevik.icolleague2.BaseMoreItemOperate;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.cmp.mine.adapter.CollectionTypeAdapter;
import com.velnevik.icolleague2.utils.initdata.CollectionTypeBean;

import java.util.List;

/**
 * 收藏类型
 */
public class CollectionTypePopuwindow {


    private Context mContext;
    private PopupWindow mPopupWindow;
    private GridView gridView;
    private CollectionTypeAdapter mAdapter;
    private List<CollectionTypeBean> list;

    /**
     * This callback is optional; when it is null, choosing an item only dismisses the popup.
     */
    private BaseMoreItemOperate mBaseMoreItemOperate;

    public void setBaseMoreItemOperate(BaseMoreItemOperate baseMoreItemOperate) {
        mBaseMoreItemOperate = baseMoreItemOperate;
    }

    public CollectionTypePopuwindow(Context context, List<CollectionTypeBean> list) {
        mContext = context;
        this.list = list;
        initPopuwindow();
    }



    /**
     * A new adapter is created instead of updating the old one; gridView must already exist, which
     * the constructor ensures by calling initPopuwindow.
     */
    public void setData(List<CollectionTypeBean> bean){
        this.list = bean;
        mAdapter = new CollectionTypeAdapter(mContext,list);
        gridView.setAdapter(mAdapter);
    }

    public void initPopuwindow() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.mine_collection_type, null);
        // A tap on the root container dismisses the popup, and grid item taps are handled by the
        // listener below.
        contentView.findViewById(R.id.base_collection_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        gridView = (GridView)contentView.findViewById(R.id.gridview);
        mAdapter = new CollectionTypeAdapter(mContext,list);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mBaseMoreItemOperate != null){
                    // position indexes the list field, which setData replaces together with the
                    // adapter, so the reported id belongs to the tapped cell.
                    mBaseMoreItemOperate.baseMoreMenuItemOperate(list.get(position).id);
                }
                mPopupWindow.dismiss();
            }
        });

        // The popup is full width with wrapped height; the transparent background with
        // outside-touchable and focusable settings lets outside taps close it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

    }

    /**
     * x and y offset the popup from the anchor's bottom-left corner; the call is ignored if the
     * popup was never built.
     */
    public void show(View parent, int x, int y) {
        if (mPopupWindow == null) {
            return;
        }
        mPopupWindow.showAsDropDown(parent, x, y);
    }

    public void show(View parent) {
        mPopupWindow.showAsDropDown(parent);
    }
}
