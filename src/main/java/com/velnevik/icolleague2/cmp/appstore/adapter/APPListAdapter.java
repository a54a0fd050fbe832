/*
 * Feeds a horizontal strip of module tiles to an AdapterView, one tile per ModuleVo given through
 * setData, each tile a fifth of the screen width less a fixed margin. getView binds a new or
 * recycled item through a ViewHolder and sets the module name. The icon comes from a bundled
 * drawable for the entry whose id is "add", and is otherwise loaded asynchronously from the
 * module's URL. setShowDelete switches to a removal mode that hides the "add" tile and shows a
 * delete badge on each module not flagged as default-attention; both setters refresh the list.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class APPListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ModuleVo> moduleVos;

    //显示删除按钮
    private boolean showDelete = false;

    /**
     * Tile width in pixels, computed once in the constructor; a later rotation or resize does not
     * recompute it.
     */
    private int mItemSize;

    /**
     * Every icon load uses these options: one placeholder serves while loading, on an empty URI
     * and on failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.appstore_app_loadfail)
            .showImageOnFail(R.drawable.appstore_app_loadfail)
            .showImageOnLoading(R.drawable.appstore_app_loadfail)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public APPListAdapter(Context context) {
        this.mContext = context;
        int widthPixel = DisplayUtil.getWidthPixel(context);
        int defaultWidth = DisplayUtil.dip2px(context, 24.0F);
        // Five tiles share the screen width minus 24dp. For example, on a 1080-pixel screen where
        // 24dp is 72 pixels, (1080 - 72) / 5 = 201 pixels per tile, and integer division drops any
        // remainder.
        mItemSize = (widthPixel - defaultWidth) / 5;
    }

    public void setData(List<ModuleVo> data) {
        // The list is held by reference, so changes the caller makes to it appear on the next
        // redraw.
        moduleVos = data;
        notifyDataSetChanged();
    }

    public void setShowDelete(boolean showDelete) {
        // Returning early when the mode is unchanged avoids redrawing every row for nothing.
        if (this.showDelete == showDelete) {
            return;
        }
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as before the first setData, counts as empty, so nothing is drawn.
        if (moduleVos == null) {
            return 0;
        } else {
            return moduleVos.size();
        }
    }

    @Override
    public ModuleVo getItem(int position) {
        return moduleVos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The item is inflated without a parent, so its root layout params are not applied;
            // the LayoutParams set at the end of getView supply the size instead.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.appstore_horizontal_app_item, null);
            viewHolder = new ViewHolder();
            viewHolder.appIconIv = (ImageView) convertView.findViewById(R.id.app_icon_iv);
            viewHolder.appNameTv = (TextView) convertView.findViewById(R.id.app_name_tv);
            viewHolder.appDeleteIv = (ImageView) convertView.findViewById(R.id.app_delete_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ModuleVo app = moduleVos.get(position);
        //加载图片
        if (TextUtils.equals("add", app.getId())) {
            viewHolder.appIconIv.setImageResource(R.drawable.appstore_apps_btn_add);
        } else {
            if (!TextUtils.isEmpty(app.getIconUrl())) {
                //采用异步加载显示图片
                ImageLoader.getInstance().displayImage(app.getIconUrl(), viewHolder.appIconIv, options);
            }
        }
        viewHolder.appNameTv.setText(app.getName());
        if (showDelete) {
            // 不可移出
            if (TextUtils.equals("add", app.getId())) {
                // In delete mode the add tile is hidden entirely rather than given a delete badge.
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                //不可删除
                if (TextUtils.equals(app.getIsDefaultAttion(), "true"))  {
                    viewHolder.appDeleteIv.setVisibility(View.GONE);
                } else {
                    viewHolder.appDeleteIv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Both visibilities are reset here because a recycled view may come from a row that
            // was hidden or badged in delete mode.
            convertView.setVisibility(View.VISIBLE);
            viewHolder.appDeleteIv.setVisibility(View.GONE);
        }
        // The width comes from mItemSize and the height fills the parent.
        convertView.setLayoutParams(new ViewGroup.LayoutParams(mItemSize, ViewGroup.LayoutParams.MATCH_PARENT));
        return convertView;
    }

    private static class ViewHolder {
        public ImageView appIconIv;
        public TextView appNameTv;
        public ImageView appDeleteIv;
    }

}
