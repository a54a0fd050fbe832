/*
 * Feeds a three-column grid of image thumbnails for picking files. Each cell is bound through the
 * ViewHolde inner class, which asks the hosting MessageChoseFileActivity whether the file is
 * already chosen to set the check icon and mask. A tap on the image asks that activity to flip the
 * choice and then redraws the grid. Cell size starts from the screen width and can be replaced
 * through setItemSize.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnevik.icolleague2.baseutil.JQImageLoaderUtil;
import com.velnevik.icolleague2.cmp.message.activity.MessageChoseFileActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.FileInfoBean;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class FileImageAdapter extends BaseAdapter {

    private List<FileInfoBean> mImages = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mInflater;
    private int mItemSize;

    public FileImageAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Three equal columns from the screen width less 9dp of gaps, using integer division: a
        // 1080px screen where 9dp converts to 27px gives (1080 - 27) / 3 = 351px per cell.
        mItemSize = (DisplayUtil.getWidthPixel(context) - DisplayUtil.dip2px(context, 9)) / 3;
    }

    public void setData(List<FileInfoBean> images) {
        // A null or empty argument clears the current list in place instead of replacing it.
        // Because the list is held by reference, this also empties the list last passed in.
        if (images != null && images.size() > 0) {
            mImages = images;
        } else {
            mImages.clear();
        }

        notifyDataSetChanged();
    }

    public void setItemSize(int columnWidth) {
        if (mItemSize == columnWidth) {
            return;
        }

        mItemSize = columnWidth;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public FileInfoBean getItem(int i) {
        return mImages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View v, ViewGroup parent) {
        ViewHolde holder;
        // A recycled row is reused only if it carries a ViewHolde tag; a row without one is
        // dropped and a fresh one is inflated.
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_image, parent, false);
            holder = new ViewHolde(v);
        } else {
            holder = (ViewHolde) v.getTag();
            if (holder == null) {
                v = mInflater.inflate(R.layout.list_item_image, parent, false);
                holder = new ViewHolde(v);
            }
        }
        if (holder != null) {
            holder.bindData(getItem(i));
            // The params are cast to RelativeLayout params, so the image must sit directly in a
            // RelativeLayout; width and height both get mItemSize to keep cells square.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            layoutParams.width = layoutParams.height = mItemSize;
            // mContext must be a MessageChoseFileActivity or the casts throw. The tap passes the
            // negation of the current choice, so it toggles, and the full redraw refreshes every
            // visible check icon and mask.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MessageChoseFileActivity) mContext).choiceFile(getItem(i),
                            !((MessageChoseFileActivity) mContext).fileHasChoice(getItem(i)));
                    notifyDataSetChanged();
                }
            });
        }
        return v;
    }

    class ViewHolde {
        ImageView image;
        ImageView indicator;
        View mask;

        ViewHolde(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            indicator = (ImageView) view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        /**
         * A null item returns early and leaves the row as last bound. Otherwise the indicator is
         * shown with the selected icon and mask for a chosen file, or with the unselected icon and
         * no mask.
         */
        void bindData(final FileInfoBean data) {
            if (data == null) {
                return;
            }
            indicator.setVisibility(View.VISIBLE);
            if (((MessageChoseFileActivity) mContext).fileHasChoice(data)) {
                indicator.setImageResource(R.drawable.base_selected_icon);
                mask.setVisibility(View.VISIBLE);
            } else {
                indicator.setImageResource(R.drawable.base_unselected_icon);
                mask.setVisibility(View.GONE);
            }
            JQImageLoaderUtil.loadThumbnailImage(mContext, image,data.filePath);
        }

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
