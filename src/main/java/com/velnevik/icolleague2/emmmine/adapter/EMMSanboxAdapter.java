/*
 * Lists sandbox apps with a name, an icon loaded through EMMAppStoreUtil, and a checkbox shown
 * only in edit mode. Checked state lives in checkBoxStateMap, keyed by position. getView restores
 * that state onto recycled rows, and callers read it through getSelectMap after
 * AdapterOperatingListener.onSelectChange reports a change. setEditMode and setDataList both
 * trigger a redraw. The map is keyed by position rather than by app, and setDataList leaves it as
 * it is.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.base.entity.App;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 沙盒文件列表适配器
 *
 */
public class EMMSanboxAdapter extends BaseAdapter {
	private List<App> mDataList;

	private Context context;
	private LayoutInflater mInflater;
	// 是否是编辑状态
	private boolean isEditMode;
	// 存储checkbox选择状态的map
	private Map<Integer, Boolean> checkBoxStateMap = new HashMap<>();
	// 默认图片资源id
	private int defaultImgId = 0;
	private AdapterOperatingListener mListener;
	//加载图片的设置
	private DisplayImageOptions options;

    public EMMSanboxAdapter(Context context, List<App> list, AdapterOperatingListener listener) {
		this.context = context;
		this.mDataList = list;
		mInflater = LayoutInflater.from(context);
		//操作监听
		mListener = listener;
		//图片参数的初始化
        defaultImgId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/appstore_app_loadfail", null, null);
        // getIdentifier returns 0 when the context's package has no drawable named
        // appstore_app_loadfail, and then base_default_header_img is used instead.
        if (defaultImgId <= 0) {
            defaultImgId = R.drawable.base_default_header_img;
        }

        // The same default image stands in for an empty URI, a failed load and the loading state,
        // and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultImgId)
				.showImageOnFail(defaultImgId)
				.showImageOnLoading(defaultImgId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
	
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		notifyDataSetChanged();
	}
	
	public void setDataList(List<App> dataList) {
		this.mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before data is set.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public App getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public static class ViewHold {
		CheckBox selectCb;
		RoundedImageView iconIv;
		TextView appName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHold hold;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.emm_item_sanbox_file, null);
			hold = new ViewHold();
			hold.selectCb = (CheckBox) convertView.findViewById(R.id.emm_sanbox_file_select_cb);
			hold.iconIv = (RoundedImageView) convertView.findViewById(R.id.app_item_icon);
			hold.appName = (TextView) convertView.findViewById(R.id.emm_sanbox_file_name_tv);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		final App app = mDataList.get(position);
        hold.appName.setText(app.getAppname());
        // The default image is loaded first so the row does not keep a recycled row's icon while
        // the real URL loads.
        EMMAppStoreUtil.loadDefaultImage(context, "drawable://" + defaultImgId, hold.iconIv, options);
        if (!TextUtils.isEmpty(app.getIcourl())) {
            EMMAppStoreUtil.loadImage(context, app.getIcourl(), hold.iconIv, options);
        } else {
            EMMAppStoreUtil.loadDefaultImage(context, "drawable://" + defaultImgId, hold.iconIv, options);
        }

		if (isEditMode) {
			hold.selectCb.setVisibility(View.VISIBLE);
		} else {
			hold.selectCb.setVisibility(View.GONE);
		}
		
		// The listener is replaced before the checkbox state is restored below. If the restored
		// state differs from the view's, setChecked runs this listener for the current position
		// rather than the one the recycled view held before. It then rewrites the same map entry
		// and calls onSelectChange.
		hold.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				hold.selectCb.setTag(isChecked);
				if (isChecked) {
					checkBoxStateMap.put(position, isChecked);
				} else {
					checkBoxStateMap.remove(position);
				}

				if (mListener != null) {
					mListener.onSelectChange();
				}
			}
		});

		if (checkBoxStateMap != null && checkBoxStateMap.containsKey(position) 
				&& checkBoxStateMap.get(position)) {
			hold.selectCb.setChecked(true);
		} else {
			hold.selectCb.setChecked(false);
		}

		return convertView;
	}
	
	/**
	 * 获取选中的item的map集合
	 */
	public Map<Integer, Boolean> getSelectMap() {
		// Returns the adapter's own map, so later check changes show through the returned
		// reference.
		return checkBoxStateMap;
	}

	// 通知父控件发生变化
	public interface AdapterOperatingListener {
		void onSelectChange();
	}
}
