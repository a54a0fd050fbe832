/*
 * Renders one of three file lists into a single row layout: sandbox attachments,
 * published-document entries or third-party attachments. Each constructor leaves exactly one list
 * non-null. getCount, getItem and getView all check mDataList, then mDocumentList, then
 * mThirdList, so the first non-null list decides what is shown. In edit mode, attachment and
 * document rows show checkboxes. Checked positions are kept in checkBoxStateMap, exposed through
 * getSelectMap, and each toggle calls the listener's onSelectChange. Document file rows also check
 * the sandbox file container to delete expired files and show a downloaded or downloading label.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretia.appstore.utils.AppStoreNotifyManage;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.TimeUtil;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.entity.ThirdPartAttachment;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.secure.policy.entity.PublishDocument;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.emmmine.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: EMMAppSanboxAdapter
 * @Description: 应用沙箱列表适配器
 */
public class EMMAppSanboxAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Keys are row positions and only checked rows are stored, since unchecking removes the key.
	 * setDataList does not clear it, so entries refer to positions in whatever list is current.
	 */
	private Map<Integer, Boolean> checkBoxStateMap = new HashMap<Integer, Boolean>();
	private LayoutInflater mInflater;
	//数据源
	private List<Attachment> mDataList;
	private List<ThirdPartAttachment> mThirdList;//第三方文件集合
	private List<PublishDocument.Document> mDocumentList;//公文发布文件集合
	private boolean isEditMode;
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Null when built with the third-party constructor, so each use is null-checked.
	 */
	private EMMSanboxAdapter.AdapterOperatingListener mListener;

	/**
	 * Third-party rows print getFileModificationDate as given; the formatter here serves only the
	 * attachment branch.
	 */
	public EMMAppSanboxAdapter(Context context, List<ThirdPartAttachment> thirdList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mThirdList = thirdList;
		mDataList = null;
		mDocumentList = null;
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	public EMMAppSanboxAdapter(Context context, List<Attachment> dataList, EMMSanboxAdapter.AdapterOperatingListener listener) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mDataList = dataList;
		mDocumentList = null;
		mThirdList = null;
		this.mListener = listener;
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	//公文发布界面文档列表
	public EMMAppSanboxAdapter(List<PublishDocument.Document> dataList, Context context,EMMSanboxAdapter.AdapterOperatingListener listener){
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mDocumentList = dataList;
		this.mListener = listener;
		this.mDataList = null;
		this.mThirdList = null;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		notifyDataSetChanged();
	}

	/**
	 * mDataList is checked first everywhere, so a non-null list here switches the adapter to
	 * attachment rows whatever the constructor was.
	 */
	public void setDataList(List<Attachment> dataList) {
		this.mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mDataList != null) {
			return mDataList.size();
		}else if(null!=mDocumentList){
			return mDocumentList.size();
		} else if (mThirdList != null) {
			return mThirdList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mDataList != null) {
			return mDataList.get(position);
		}else if(null!=mDocumentList){
			return mDocumentList.get(position);
		} else if (mThirdList != null) {
			return mThirdList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHold hold;
		// Holder pattern: the six views are looked up once and cached in the row's tag for reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.emm_item_app_sanbox_file, null);
			hold = new ViewHold();
			hold.selectCb = (CheckBox) convertView.findViewById(R.id.emm_sanbox_file_select_cb);
			hold.fileIconIv = (ImageView) convertView.findViewById(R.id.emm_sanbox_file_icon_iv);
			hold.fileNameTv = (TextView) convertView.findViewById(R.id.emm_sanbox_file_name_tv);
			hold.fileSizeTv = (TextView) convertView.findViewById(R.id.emm_sanbox_file_size_tv);
			hold.fileTimeTv = (TextView) convertView.findViewById(R.id.emm_sanbox_file_time_tv);
			hold.fileDownloadTv = (TextView) convertView.findViewById(R.id.emm_sanbox_file_download_tv);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		if (null != mDataList) {
			final Attachment attachment = mDataList.get(position);
			String fullName = attachment.getFileName();
			String ext = "";
			if (!TextUtils.isEmpty(fullName)) {
				// Extension is the text after the last dot, lowercased, e.g. "Report.PDF" gives
				// "pdf"; with no dot, lastIndexOf returns -1, so the whole name is used.
				ext = fullName.substring(fullName.lastIndexOf(".") + 1).toLowerCase();
			}else {
				fullName = "";
			}
			// Generic icon first, then an extension-based choice; a directory path overrides both
			// with the folder icon.
			hold.fileIconIv.setImageResource(R.drawable.file_list);
			setFileIcon(hold.fileIconIv, ext);
			String path = attachment.getPath();
			File file = new File(path);
			if(file.isDirectory()) {
				hold.fileIconIv.setImageResource(R.drawable.file_folder);
			}
			hold.fileNameTv.setText(fullName);
			hold.fileSizeTv.setText(PackageUtil.convertFileSize(Long.valueOf(attachment.getSize())));
			long time = attachment.getTimestamp();
			Date d = new Date(time);
			String dateStr = simpleDateFormat.format(d);
			if (TextUtils.isEmpty(dateStr)) {
				dateStr = "";
			}
			hold.fileTimeTv.setText(dateStr);
			
			// 设置checkbox动作
			hold.selectCb.setVisibility(View.GONE);
			if (isEditMode) {
				hold.selectCb.setVisibility(View.VISIBLE);
			}else {
				hold.selectCb.setVisibility(View.GONE);
			}
			// The listener for this position is set before setChecked below. If restoring the
			// state fires it, it updates this row's own key rather than the position the recycled
			// view last showed.
			hold.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
			// Restores the checkbox from the map, because recycled views carry another row's
			// state.
			if (checkBoxStateMap != null && checkBoxStateMap.containsKey(position) && checkBoxStateMap.get(position)) {
				hold.selectCb.setChecked(true);
			}else {
				hold.selectCb.setChecked(false);
			}
		} else if(null!=mDocumentList){
			final PublishDocument.Document document = mDocumentList.get(position);
			String title = document.filetitle;
			// A document with a title is shown as a folder row with no size, time or download
			// label.
			if(!TextUtils.isEmpty(title)){
				hold.fileIconIv.setImageResource(R.drawable.file_folder);
				hold.fileNameTv.setText(title);
				hold.fileSizeTv.setText("");
				hold.fileTimeTv.setText("");
				hold.fileDownloadTv.setVisibility(View.GONE);
			}else{
				hold.fileIconIv.setImageResource(R.drawable.file_list);
				// A document without a title is shown by its first uploaded file, so filecontent
				// must hold at least one entry.
				PublishDocument.Document.UploadFile uploadFile = document.filecontent.get(0);
				String fullName = uploadFile.strfilename;
				String ext = "";
				if(!TextUtils.isEmpty( fullName)){
					ext = fullName.substring(fullName.lastIndexOf(".")	+ 1).toLowerCase();
				}
				hold.fileNameTv.setText(fullName);
				setFileIcon(hold.fileIconIv, ext);
				hold.fileSizeTv.setText(PackageUtil.convertFileSize(Long.valueOf(uploadFile.strfilesize)));
				hold.fileTimeTv.setText(uploadFile.uploadtime);

				hold.selectCb.setVisibility(View.GONE);

				FileContainer fileContainer = EMMSandboxUtil.getFileContainer(context);
				if(fileContainer != null){
					// Sandbox location that both the expiry delete and the existence check use.
					String filePath = "/upload_file_manage/" + uploadFile.strfilename;
					try {
						// A file is deleted only when expiretime is set, compareToSystemTime is
						// true and the date is not today. Parse errors are printed and rendering
						// continues.
						if( !TextUtils.isEmpty(uploadFile.expiretime) && TimeUtil.compareToSystemTime(uploadFile.expiretime)){
							// 失效的文件不再展示
							if (TimeUtil.IsToday(uploadFile.expiretime) == false) {
								fileContainer.deleteFile(filePath);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Checked after any delete, so an expired file shows as not downloaded.
					boolean exits = fileContainer.isExistFile(filePath);
					if (exits) {
						hold.fileDownloadTv.setVisibility(View.VISIBLE);
						hold.fileDownloadTv.setTextColor(context.getResources().getColor(R.color.light_blue_text_color));
						hold.fileDownloadTv.setText(context.getResources().getString(R.string.emm_sv_emm_publish_file_download));

						//清除下载监听
						AppStoreNotifyManage.getInstance().removeAppStoreNotifyCallback(uploadFile.strfilename + uploadFile.strsecretkey);

					}else{
						//判断是否为正在下载的文件 显示不同的提示
						File encFile = new File(VirtualAppContants.VP_STORAGE_UPLOAD_FILE_PATH+File.separator+"enc"+fullName);
						// An "enc"-prefixed file in the upload folder marks a download in progress
						// and gets a red label.
						if(encFile.exists()){
							hold.fileDownloadTv.setVisibility(View.VISIBLE);
							hold.fileDownloadTv.setTextColor(context.getResources().getColor(R.color.pin_select_red));
							hold.fileDownloadTv.setText(context.getResources().getString(R.string.emm_appstore_downloading));
						}else {
							//隐藏下载标志
							hold.fileDownloadTv.setVisibility(View.GONE);
						}
					}
				}
			}

			//设置checkbox动作
			hold.selectCb.setVisibility(View.GONE);
			// Overrides the earlier hide in the file branch, so in edit mode folder rows get a
			// checkbox too.
			if (isEditMode) {
				hold.selectCb.setVisibility(View.VISIBLE);
			}else {
				hold.selectCb.setVisibility(View.GONE);
			}
			hold.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
			if (checkBoxStateMap != null && checkBoxStateMap.containsKey(position) && checkBoxStateMap.get(position)) {
				hold.selectCb.setChecked(true);
			}else {
				hold.selectCb.setChecked(false);
			}
		}else {
			// Third-party rows never show a checkbox, whatever the edit mode.
			ThirdPartAttachment attachment = mThirdList.get(position);
			String fullName = attachment.getFileName();
			String ext = "";
			if (!TextUtils.isEmpty(fullName)) {
				ext = fullName.substring(fullName.lastIndexOf(".") + 1).toLowerCase();
			}else {
				fullName = "";
			}
			hold.fileIconIv.setImageResource(R.drawable.file_list);
			setFileIcon(hold.fileIconIv, ext);
			hold.fileNameTv.setText(fullName);
			hold.fileSizeTv.setText(PackageUtil.convertFileSize(Long.valueOf(attachment.getFileSize())));
			hold.fileTimeTv.setText(attachment.getFileModificationDate());
			
			// 设置checkbox动作
			hold.selectCb.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void setFileIcon(ImageView img, String ext) {
		ICBaseDataUtil.iconSwitch(ext, img);
	}
	/**
	 * Returns the live map, not a copy, so caller changes affect the adapter's selection.
	 */
	public Map<Integer, Boolean> getSelectMap(){
		return checkBoxStateMap;
	}

	/**
	 * Kept in each row's tag by getView and reused when the row is recycled.
	 */
	public static class ViewHold {
		CheckBox selectCb;// 选择
		ImageView fileIconIv;// 文件图标
		TextView fileDownloadTv;//文件下载标志图标
		TextView fileNameTv;// 文件名
		TextView fileSizeTv;// 文件大小
		TextView fileTimeTv;// 修改日期
	}
}
