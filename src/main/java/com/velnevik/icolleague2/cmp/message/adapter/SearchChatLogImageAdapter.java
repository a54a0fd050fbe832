/*
 * Fills a grid of image and video search results, where every cell is a square whose side is
 * worked out once from the screen width. Image messages load the plain attachment download URL and
 * hide the video overlay. Every other MIME type loads the URL built with the extra "scale"
 * argument and shows the overlay. One DisplayImageOptions object, built in the constructor, is
 * shared by all cells.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SearchChatLogImageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<MessageUiVo> messageUiVos;
    private DisplayImageOptions options;
    private int mItemSize;

    public SearchChatLogImageAdapter(Context mContext, List<MessageUiVo> messageUiVos) {
        this.messageUiVos = messageUiVos;
        this.mContext = mContext;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This fits three columns after taking away eight 2 dp gaps. For example, on a screen 1080
        // px wide where dip2px gives 6 px for 2 dp, the cell size is (1080 - 48) / 3 = 344 px.
        mItemSize = (DisplayUtil.getWidthPixel(mContext) - 8 * DisplayUtil.dip2px(mContext, 2)) / 3;
        // RGB_565 uses 2 bytes per pixel and has no alpha channel. IN_SAMPLE_INT decodes images
        // scaled down by an integer factor. Images are cached in memory only, with no disk cache.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.base_default_img).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).build();
    }

    /**
     * This replaces the list reference, and null is accepted, so getCount returns 0. The caller
     * still has to call notifyDataSetChanged.
     */
    public void setDatas(List<MessageUiVo> datas) {
        this.messageUiVos = datas;
    }

    @Override
    public int getCount() {
        return messageUiVos == null ? 0 : messageUiVos.size();
    }

    @Override
    public MessageUiVo getItem(int position) {
        // There is no null check here. The list only calls this for positions below getCount.
        return messageUiVos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageUiVo msgSearchBean = getItem(position);
        ViewHolde viewHolde;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_search_chat_log_image_item,
                    parent, false);

            viewHolde = new ViewHolde();
            viewHolde.image = (ImageView) convertView.findViewById(R.id.image_iv);
            viewHolde.vedioLayout = (RelativeLayout) convertView.findViewById(R.id.video_layout);
            ViewGroup.LayoutParams params = viewHolde.vedioLayout.getLayoutParams();
            // Both the overlay and the image are made square only when a cell is inflated.
            // Recycled cells keep the LayoutParams they already have.
            params.height = params.width = mItemSize;
            viewHolde.vedioLayout.setLayoutParams(params);
            params = viewHolde.image.getLayoutParams();
            params.height = params.width = mItemSize;
            viewHolde.image.setLayoutParams(params);
            convertView.setTag(viewHolde);
        } else {
            viewHolde = (ViewHolde) convertView.getTag();
        }
        String url;
        // The MIME values are compared as strings, and any value other than IMAGE takes the video
        // branch below.
        if (TextUtils.equals(MimeType.IMAGE.getVlaue() + "",  msgSearchBean.getMimeType().getVlaue() + "")) {
            viewHolde.vedioLayout.setVisibility(View.GONE);
            url = ConfigUtil.getInst().getDownloadUrl(msgSearchBean.getAttachId());
        } else {
            viewHolde.vedioLayout.setVisibility(View.VISIBLE);
            url = ConfigUtil.getInst().getDownloadUrl(msgSearchBean.getAttachId(), "scale");
        }
        ImageLoader.getInstance().displayImage(url, viewHolde.image, options);
        return convertView;
    }

    /**
     * This inner class is not static, so each holder also holds a reference to its adapter.
     */
    class ViewHolde {
        ImageView image;
        RelativeLayout vedioLayout;
    }
}
