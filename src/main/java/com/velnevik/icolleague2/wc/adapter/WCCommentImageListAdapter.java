/*
 * Shows locally picked images as square thumbnails of mItemSize pixels, each with a delete badge.
 * Tapping a badge passes that row's position to the registered WCAdapterItemOperate, and
 * setDataList swaps the whole list and redraws.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

public class WCCommentImageListAdapter extends BaseAdapter{
    private List<Image> dataList = new ArrayList<Image>();
    private int mItemSize;
    private Context context;
    private LayoutInflater mInflater;
    private WCAdapterItemOperate mListener;

    /**
     * Delegates setup to the two-argument constructor, then keeps the given list reference.
     */
    public WCCommentImageListAdapter(Context context , List<Image> dateList , int itemSize) {
        this(context , itemSize) ;
        this.dataList = dateList ;
    }

    public WCCommentImageListAdapter(Context context, int itemSize){
        this.context = context ;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        this.mItemSize = itemSize ;
    }

    public void setDataList(List<Image> dateList){
        this.dataList = dateList ;
        notifyDataSetChanged();
    }

    public void setICWCImageOperationListener(WCAdapterItemOperate listener) {
        this.mListener = listener ;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Image getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolde viewHolde = null;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.wc_image_list_item, parent, false);
            viewHolde = new ViewHolde() ;
            viewHolde.image = (ImageView)convertView.findViewById(R.id.image_iv) ;
            viewHolde.indicator = (ImageView)convertView.findViewById(R.id.checkmark_iv) ;
            convertView.setTag(viewHolde);
        }else{
            viewHolde = (ViewHolde)convertView.getTag() ;
        }

        Image image = getItem(position) ;
        // Sets a placeholder first, so a recycled row does not keep its previous bitmap while the
        // file loads.
        viewHolde.image.setImageResource(R.drawable.base_addpic);
        viewHolde.image.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage("file://" + image.path, viewHolde.image);

        viewHolde.indicator.setImageResource( R.drawable.base_smalldelete_icon);
        viewHolde.indicator.setVisibility(View.VISIBLE);

        viewHolde.indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the position captured at this bind; taps do nothing until a listener
                    // is set.
                    mListener.operate(position);
                }
            }
        });
        // Forces both dimensions to mItemSize on every bind, so each cell stays square whatever
        // the layout declares.
        ViewGroup.LayoutParams lp = viewHolde.image.getLayoutParams();
        lp.width = lp.height = mItemSize;
        viewHolde.image.setLayoutParams(lp);
        return convertView;
    }

    class ViewHolde{
        ImageView image , indicator ;
    }
}
