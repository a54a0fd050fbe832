/*
 * Feeds the "my collections" list, with a separate row layout for each kind of collection.
 * getItemViewType maps each CollectionBean's type string to one of seven codes. For share-like
 * entries it also reads a "type" field from the bean's JSON content. getView uses that code to
 * pick the layout and holder class, stores the holder in the row's tag, then binds the bean and
 * position and calls refreshView. The list recycles rows only among positions with the same view
 * type, so the tag cast in each branch matches the class that created it.
 */
package com.velnevik.icolleague2.cmp.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velnevik.bean.CollectionBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.cmp.mine.view.CollectionHolderViewAudio;
import com.velnevik.icolleague2.cmp.mine.view.CollectionHolderViewFile;
import com.velnevik.icolleague2.cmp.mine.view.CollectionHolderViewImage;
import com.velnevik.icolleague2.cmp.mine.view.CollectionHolderViewShare;
import com.velnevik.icolleague2.cmp.mine.view.CollectionHolderViewText;
import com.velnevik.icolleague2.cmp.mine.view.CollectionHolderViewUnknow;
import com.velnevik.icolleague2.cmp.mine.view.CollectionHolderViewVideo;
import com.velnevik.icolleague2.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏列表Adapter
 *
 */
public class MineCollectionListAdapter extends BaseAdapter {

    /**
     * This initial empty list is replaced by whatever the constructor receives, which may be null.
     * getCount treats null as zero rows.
     */
    private List<CollectionBean> dataList = new ArrayList<CollectionBean>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Returned by getViewTypeCount. Every code below is smaller than it, as the framework requires
     * each view type to lie between zero and this count minus one.
     */
    private final int COLLECTION_TYPE_COUNT = 10;
	private final int COLLECTION_TYPE_UNKNOW = 0;
	private final int COLLECTION_TYPE_TEXT = 1;
	private final int COLLECTION_TYPE_IMAGE = 2;
	private final int COLLECTION_TYPE_AUDIO = 3;
	private final int COLLECTION_TYPE_VIDEO = 4;
	private final int COLLECTION_TYPE_FILE = 5;
	private final int COLLECTION_TYPE_SHARE = 6;
    private AdapterOnItemOperate mAdapterOnItemOperate;

    public MineCollectionListAdapter(Context context,
            List<CollectionBean> dataList) {
        super();
        this.context = context;
        this.dataList = dataList;
        this.mInflater = LayoutInflater.from(context);
    }
    
    
    /**
     * The callback is only stored here. It reaches a holder at that row's next getView, so rows
     * already on screen keep the earlier callback until they are rebound.
     */
    public void setmAdapterOnItemOperate(AdapterOnItemOperate mAdapterOnItemOperate)
    {
    	this.mAdapterOnItemOperate = mAdapterOnItemOperate;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public CollectionBean getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取当前消息类型
     * 
     * @param position List位置
     * @return 消息类型 
     */
    @Override
    public int getItemViewType(int position) {
		// Top-level types map directly to a code; for example, "image" gives 2 and "application"
		// gives 5.
		CollectionBean bean = getItem(position);
		switch (bean.type) {
		case "text":
			return COLLECTION_TYPE_TEXT;
		case "image":
			return COLLECTION_TYPE_IMAGE;
		case "audio":
			return COLLECTION_TYPE_AUDIO;
		case "video":
			return COLLECTION_TYPE_VIDEO;
		case "application":
			return COLLECTION_TYPE_FILE;
		case "cloudFileShare":
		case "wcShare":
        case "url":
		case "expand":
            // 分享类收藏按内容中的子类型区分
            String type = DataUtil.getStringFromJson(getItem(position).content, "type");
            // For "cloudFileShare", "wcShare", "url" and "expand", the row kind comes from the
            // content's own "type". For example, a "url" bean whose content type is "card" gives 6
            // (share). A subtype outside the six listed falls through to the unknown code.
            switch (type) {
                case "xiaoyu":
                case "webShare":
                case "cloudFileShare":
                case "card":
                case "wcShare":
                case "appShare": {
                    return COLLECTION_TYPE_SHARE;
                }
            }
		}
		// Reached for any unlisted top-level type or unlisted share subtype; such rows use the
		// generic unknown layout.
		return COLLECTION_TYPE_UNKNOW;
    }

    @Override
    public int getViewTypeCount() {
        return COLLECTION_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// Every branch follows the same steps. It inflates a layout and creates a holder only when
		// no recycled row is given; otherwise it reuses the holder from the tag. Then it sets the
		// bean before calling refreshView.
		switch (getItemViewType(position)) {
		case COLLECTION_TYPE_UNKNOW:
			CollectionHolderViewUnknow childViewUnknow = null;
			if (convertView == null) {
				// The layout is inflated with a null parent, so the layout_* attributes on the
				// layout's root element are not applied.
				convertView = mInflater.inflate(
						R.layout.activity_mine_collection_item_unknow, null);
				childViewUnknow = new CollectionHolderViewUnknow(context, convertView);
				// 为视图的tag赋值
				convertView.setTag(childViewUnknow);
			} else {
				childViewUnknow = (CollectionHolderViewUnknow) convertView.getTag();
			}

			// Unknown and text rows get no item-operate callback, unlike the other five kinds.
			childViewUnknow.setCollectionBean(dataList.get(position), position);
			childViewUnknow.refreshView();

			break;
		case COLLECTION_TYPE_TEXT:
			// 文字类型的消息
			CollectionHolderViewText childViewText = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_mine_collection_item_text, null);
				childViewText = new CollectionHolderViewText(context, convertView);

				// 为视图的tag赋值
				convertView.setTag(childViewText);
			} else {
				childViewText = (CollectionHolderViewText) convertView.getTag();
			}

			childViewText.setCollectionBean(dataList.get(position), position);
			childViewText.refreshView();

			break;
		case COLLECTION_TYPE_IMAGE:
			// 图片类型的消息
			CollectionHolderViewImage childViewImage = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_mine_collection_item_image, null);
				childViewImage = new CollectionHolderViewImage(context, convertView);

				// 为视图的tag赋值
				convertView.setTag(childViewImage);
			} else {
				childViewImage = (CollectionHolderViewImage) convertView.getTag();
			}

			childViewImage.setCollectionBean(dataList.get(position), position);
			// The callback is passed on every bind because a recycled holder may have been created
			// before setmAdapterOnItemOperate was last called.
			childViewImage.setmAdapterOnItemOperate(mAdapterOnItemOperate);
			childViewImage.refreshView();

			break;
		case COLLECTION_TYPE_AUDIO:
			// 语音类型的消息
			CollectionHolderViewAudio childViewAudio = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_mine_collection_item_audio, null);
				childViewAudio = new CollectionHolderViewAudio(context, convertView);
				// 为视图的tag赋值
				convertView.setTag(childViewAudio);
			} else {
				childViewAudio = (CollectionHolderViewAudio) convertView.getTag();
			}

			childViewAudio.setCollectionBean(dataList.get(position), position);
			childViewAudio.setmAdapterOnItemOperate(mAdapterOnItemOperate);
			childViewAudio.refreshView();

			break;
		case COLLECTION_TYPE_VIDEO:
			// 视频类型的消息
			CollectionHolderViewVideo childViewVideo = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_mine_collection_item_video, null);
				childViewVideo = new CollectionHolderViewVideo(context, convertView);
				// 为视图的tag赋值
				convertView.setTag(childViewVideo);
			} else {
				childViewVideo = (CollectionHolderViewVideo) convertView.getTag();
			}

			childViewVideo.setCollectionBean(dataList.get(position), position);
			childViewVideo.setmAdapterOnItemOperate(mAdapterOnItemOperate);
			childViewVideo.refreshView();
			break;
		case COLLECTION_TYPE_FILE:
			// 文件类型的消息
			CollectionHolderViewFile childViewFile = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_mine_collection_item_file, null);
				childViewFile = new CollectionHolderViewFile(context, convertView);
				// 为视图的tag赋值
				convertView.setTag(childViewFile);
			} else {
				childViewFile = (CollectionHolderViewFile) convertView.getTag();
			}

			childViewFile.setCollectionBean(dataList.get(position), position);
			childViewFile.setmAdapterOnItemOperate(mAdapterOnItemOperate);
			childViewFile.refreshView();
			
			break;
		case COLLECTION_TYPE_SHARE:
			// 分享类型的消息
			CollectionHolderViewShare childViewShare = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_mine_collection_item_share, null);
				childViewShare = new CollectionHolderViewShare(context, convertView);
				// 为视图的tag赋值
				convertView.setTag(childViewShare);
			} else {
				childViewShare = (CollectionHolderViewShare) convertView.getTag();
			}

            childViewShare.setCollectionBean(dataList.get(position), position);
            childViewShare.setmAdapterOnItemOperate(mAdapterOnItemOperate);
            childViewShare.refreshView();

			break;
		}

        return convertView;
    }
}
