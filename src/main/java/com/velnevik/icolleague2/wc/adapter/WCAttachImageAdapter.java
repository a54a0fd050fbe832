/*
 * Lays out a post's attachments in a list or grid: images and videos show as thumbnails loaded
 * through ImageLoader, and other files show as a type icon with their name. A lone image or video
 * with known dimensions gets a larger cell scaled to fit a box; otherwise every cell is a square
 * of mItemSize. Tapping media builds a viewer list from all counted media items and starts a
 * viewer by an implicit intent. Tapping another file either opens a matching local copy or starts
 * a download, with this adapter registered as the observer whose notifyFinished opens the result.
 * Long-press offers a collect action that posts an AddCollectionRequest and reports the result on
 * the UI thread.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.ui.util.JQBaseOpenFileUtil;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.core.AttachmmentType;
import com.velnevik.icolleague2.utils.core.ICResourceControl;
import com.velnevik.icolleague2.utils.core.NetResourceObserver;
import com.velnevik.icolleague2.utils.core.ResourceMessageSubject;
import com.velnevik.icolleague2.utils.core.ResourceTask;
import com.velnevik.icolleague2.utils.core.ResourceTaskMethod;
import com.velnevik.icolleague2.utils.core.ResourceTaskResult;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.BaseWarnPopuwindow;
import com.velnevik.icolleague2.view.QuickAction;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.sdktools.util.JQFileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Response;

import org.json.JSONObject;

public class WCAttachImageAdapter extends BaseAdapter implements NetResourceObserver {
	private List<AttachBean> dataList = new ArrayList<>();
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * options shows the generic image placeholder on failure, vedioOptions the video placeholder;
	 * both cache in memory and on disk.
	 */
	private DisplayImageOptions options, vedioOptions;
	private String userId, userName;
	/**
	 * Side length in pixels of each square cell in the multi-item layout; the constructor always
	 * replaces this default of 200.
	 */
	private int mItemSize = 200;

	public WCAttachImageAdapter(Context context, int mItemSize) {
		this.context = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mItemSize = mItemSize;
		this.options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.base_default_img)
				.cacheInMemory(true).cacheOnDisk(true).build();
		this.vedioOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.base_video_default_bg)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public WCAttachImageAdapter(Context context, List<AttachBean> dataList, int mItemSize) {
		this(context, mItemSize);
		// The caller's list is kept by reference, so its later changes appear once
		// notifyDataSetChanged runs.
		this.dataList = dataList;
		this.mItemSize = mItemSize;
	}

	public void setUserInfo(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public void setDataList(List<AttachBean> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * Any value of -1 or below means no cap; zero or more limits how many items getCount reports.
	 */
	private int showCount = -1;

	/**
	 * 设置要显示的数量
	 * 
	 * @param count
	 */
	public void setShowCount(int count) {
		showCount = count;
	}

	@Override
	public int getCount() {
		if (showCount > -1) {
			if (dataList == null) {
				return 0;
			}
			// Returns the smaller of the cap and the list size, e.g. showCount 3 with 5 items
			// gives 3, and showCount 9 with 5 items gives 5.
			return showCount < dataList.size() ? showCount : dataList.size();
		} else {
			return dataList != null ? dataList.size() : 0;
		}
	}

	@Override
	public AttachBean getItem(int position) {
		// Returns null past the end instead of throwing; collection relies on this accessor, while
		// getView reads dataList directly.
		if (dataList == null || position >= dataList.size()) {
			return null;
		}
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final AttachBean attachBean = dataList.get(position);
		final ViewHolde holde;

		// The large single layout is used only when the list has exactly one item, it is an image
		// ("1") or video ("2"), and both dimensions are positive, which also keeps the divisions
		// below from dividing by a zero width.
		if ((dataList.size() == 1) && (TextUtils.equals(attachBean.type, "1") || TextUtils.equals(attachBean.type, "2"))
				&& (attachBean.height > 0 && attachBean.width > 0)) {
			view = mInflater.inflate(R.layout.wc2_attachment_image_item2, null);
			holde = new ViewHolde();
			holde.image = (ImageView) view.findViewById(R.id.image_iv);
			holde.videoLayout = (RelativeLayout) view.findViewById(R.id.wc_video_layout);
			// The default box is three quarters of the screen width by 200dp; square media instead
			// get a 120dp by 120dp box.
			int targetWidth = DisplayUtil.getWidthPixel(context) * 3 / 4;
			int targetHeight = DisplayUtil.dip2px(context, 200);
			int realWidth = attachBean.width;
			int realHeight = attachBean.height;
			if (realWidth == realHeight) {
				targetHeight = DisplayUtil.dip2px(context, 120);
				targetWidth = DisplayUtil.dip2px(context, 120);
			}
			// Both ratios are integer quotients. Example: a 400x1200 image on a 1080px-wide screen
			// at density 3 gives a 810x600 box, so 3 > 0 picks the height branch and scales to
			// 200x600.
			if (realHeight / realWidth > targetHeight / targetWidth) {
				if (realHeight > targetHeight) {
					realWidth = realWidth * targetHeight / realHeight;
					realHeight = targetHeight;
				}
			} else {
				if (realWidth > targetWidth) {
					realHeight = realHeight * targetWidth / realWidth;
					realWidth = targetWidth;
				}
			}
			// The image and the video overlay get the same size so the play overlay covers the
			// thumbnail exactly.
			ViewGroup.LayoutParams lp = holde.image.getLayoutParams();
			lp.width = realWidth;
			lp.height = realHeight;
			holde.image.setLayoutParams(lp);

			ViewGroup.LayoutParams lp2 = holde.videoLayout.getLayoutParams();
			lp2.width = realWidth;
			lp2.height = realHeight;
			holde.videoLayout.setLayoutParams(lp2);
			holde.videoLayout.setVisibility(View.GONE);
		} else {
			view = mInflater.inflate(R.layout.wc2_attachment_image_item, null);
			holde = new ViewHolde();
			holde.image = (ImageView) view.findViewById(R.id.image_iv);
			holde.attachNameTv = (TextView) view.findViewById(R.id.attach_name_tv);
			holde.frameLayout = (FrameLayout) view.findViewById(R.id.textLayout);
			holde.videoLayout = (RelativeLayout) view.findViewById(R.id.wc_video_layout);
			holde.imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
			// Forces the image cell to a square of mItemSize before content is set.
			ViewGroup.LayoutParams vp = holde.imageLayout.getLayoutParams();
			vp.width = vp.height = mItemSize;
			holde.imageLayout.setLayoutParams(vp);

			holde.videoLayout.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = holde.videoLayout.getLayoutParams();
			lp.width = lp.height = mItemSize;
			holde.videoLayout.setLayoutParams(lp);
			holde.videoLayout.setVisibility(View.GONE);
			holde.frameLayout.setVisibility(View.GONE);
		}

		String downloadUrl;
		// A null type would throw here, since a switch on a String dereferences it.
		switch (attachBean.type) {
		case "1":
			downloadUrl = ConfigUtil.getInst().getDownloadUrl(attachBean.url);
			ImageLoader.getInstance().displayImage(downloadUrl, holde.image, options);
			break;
		case "2":
			// Videos use the "scale" variant of the download URL as a still thumbnail and reveal
			// the play overlay.
			downloadUrl = ConfigUtil.getInst().getDownloadUrl(attachBean.url, "scale");
			holde.videoLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(downloadUrl, holde.image, vedioOptions);
			break;
		default:
			// Non-media items get an icon chosen from the file name, and the name label appears
			// only when the name is non-empty.
			int imgResId = ICBaseDataUtil.getFileImageRes(attachBean.name);
			holde.image.setImageResource(imgResId);
			if (!TextUtils.isEmpty(attachBean.name)) {
				holde.frameLayout.setVisibility(View.VISIBLE);
				holde.attachNameTv.setText(attachBean.name);
			} else {
				holde.frameLayout.setVisibility(View.GONE);
			}
			break;
		}

		// Captured as final so the long-click handler can anchor its popup to this row.
		final View rootView = view;
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (attachBean.type) {
				case "1":
				case "2":
					List<BasePhotoBean> list = new ArrayList<BasePhotoBean>();
					int index = 0;
					// The loop runs to getCount, so items hidden by showCount never reach the
					// viewer.
					for (int j = 0; j < getCount(); j++) {
						BasePhotoBean bean = new BasePhotoBean();
						String origBeanId = "" + dataList.get(j).attachId;
						String beanId = "" + attachBean.attachId;
						// index is the position within the media-only list, not within dataList:
						// for [file, image, video], tapping the video gives index 1. If several
						// entries share the tapped attachId, the last one wins.
						if (TextUtils.equals(origBeanId, beanId)) {
							index = list.size();
						}
						bean.userName = userName;
						bean.userId = userId;
						bean.attachId = dataList.get(j).url;
						bean.name = dataList.get(j).name;
						bean.fileSize = dataList.get(j).size;
						bean.isNetResource = true;
						if (TextUtils.equals(dataList.get(j).type, "1")) {
							// Images use the default URL as thumbnail and the "org" variant as the
							// full view, while videos below use "scale" for the thumbnail and the
							// default URL for playback.
							bean.thumUrl = ConfigUtil.getInst().getDownloadUrl(bean.attachId);
							bean.url = ConfigUtil.getInst().getDownloadUrl(bean.attachId, "org");
							list.add(bean);
						}
						if (TextUtils.equals(dataList.get(j).type, "2")) {
							bean.isVideo = true;
							bean.thumUrl = ConfigUtil.getInst().getDownloadUrl(bean.attachId, "scale");
							bean.url = ConfigUtil.getInst().getDownloadUrl(bean.attachId);
							list.add(bean);
						}
					}
					try {
						Intent intent = new Intent();
						// The action name is prefixed with the package name; if nothing handles
						// it, the exception is caught and the tap does nothing.
						intent.setAction(context.getPackageName() + ".action.SCAN_PHOTO_ACTION");
						intent.putExtra("image_index", index);
						intent.putExtra("image_urls", (Serializable) list);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					// Any type other than "1" or "2" goes to downloadFile with this row's URL,
					// name, size and type.
					downloadFile(dataList.get(position).url, dataList.get(position).name,
							dataList.get(position).size, dataList.get(position).type);
					break;
				}
			}
		});

		if (holde.videoLayout != null) {
			// Giving the overlay its own listener makes it clickable, so taps on the play area
			// reach this handler instead of the row's; it builds the same viewer list as the row
			// click.
			holde.videoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<BasePhotoBean> list = new ArrayList<BasePhotoBean>();
					int index = 0;
					for (int j = 0; j < getCount(); j++) {
						BasePhotoBean bean = new BasePhotoBean();
						String origBeanId = "" + dataList.get(j).attachId;
						String beanId = "" + attachBean.attachId;
						if (TextUtils.equals(origBeanId, beanId)) {
							index = list.size();
						}
						bean.userName = userName;
						bean.userId = userId;
						bean.attachId = dataList.get(j).url;
						bean.name = dataList.get(j).name;
						bean.fileSize = dataList.get(j).size;
						bean.isNetResource = true;
						if (TextUtils.equals(dataList.get(j).type, "1")) {
							bean.thumUrl = ConfigUtil.getInst().getDownloadUrl(bean.attachId);
							bean.url = ConfigUtil.getInst().getDownloadUrl(bean.attachId, "org");
							list.add(bean);
						}
						if (TextUtils.equals(dataList.get(j).type, "2")) {
							bean.isVideo = true;
							bean.thumUrl = ConfigUtil.getInst().getDownloadUrl(bean.attachId, "scale");
							bean.url = ConfigUtil.getInst().getDownloadUrl(bean.attachId);
							list.add(bean);
						}
					}
					try {
						Intent intent = new Intent();
						intent.setAction(context.getPackageName() + ".action.SCAN_PHOTO_ACTION");
						intent.putExtra("image_index", index);
						intent.putExtra("image_urls", (Serializable) list);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showCollectionDialog(rootView, position);
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
		return view;
	}

	private void showCollectionDialog(final View showView, final int position) {
		// The collect menu is skipped entirely when the HIDE_COLLECT_OPERATE meta-data flag is
		// true.
		if (!AppManagerUtil.getBooleanMetaDataByKey(context, "HIDE_COLLECT_OPERATE")) {
			final QuickAction quickAction = new QuickAction(context, 0);
			// The id "1" given here is the value matched in onItemClick below.
			ActionItem item = new ActionItem("1", context.getString(R.string.base_label_collected));
			quickAction.addActionItem(item);
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

				@Override
				public void onItemClick(QuickAction source, int pos, String actionId) {
					switch (actionId) {
					case "1":
						collection(position);
						break;
					default:
						break;
					}
				}
			});
			quickAction.show(showView);
		}
	}

	private void collection(final int position) {
		if (NetWorkUtil.isNetworkConnected(context)) {
			// The progress dialog shown here is dismissed in both the success and fail callbacks;
			// context is cast to Activity there to reach the UI thread.
			DialogUtil.getInstance().showProgressDialog(context);
			JSONObject jsonObj = new JSONObject();
			String data = "";
			String title = context.getString(R.string.base_label_image);
			String type = getItem(position).type;
			// Maps attachment types to collection types: "1" becomes image with {attachId, type
			// 0}, "2" video and "3" application both with attachId, size and name and use the name
			// as title; anything else becomes image with empty data and the default title.
			switch (type) {
			case "1":
				try {
					jsonObj.put("attachId", getItem(position).attachId);
					jsonObj.put("type", 0);
					data = jsonObj.toString();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				type = "image";
				break;
			case "2":
				try {
					jsonObj.put("attachId", getItem(position).attachId);
					jsonObj.put("fileSize", getItem(position).size);
					jsonObj.put("fileName", getItem(position).name);
					data = jsonObj.toString();
					title = getItem(position).name;
				} catch (Exception e) {
				}
				type = "video";
				break;
			case "3":
				try {
					jsonObj.put("attachId", getItem(position).attachId);
					jsonObj.put("fileSize", getItem(position).size);
					jsonObj.put("fileName", getItem(position).name);
					data = jsonObj.toString();
					title = getItem(position).name;
				} catch (Exception e) {
				}
				type = "application";
				break;
			default:
				type = "image";
				break;
			}
			// Missing user details fall back to the cache, and the assignment persists in the
			// fields, so later viewer lists also carry these values.
			userId = TextUtils.isEmpty(userId) ? CacheUtil.getInstance().getUserId() : userId;
			userName = TextUtils.isEmpty(userName) ? CacheUtil.getInstance().getChineseName() : userName;
			AddCollectionRequest request = new AddCollectionRequest(type, title, data, userId, userName,
					context.getPackageName() + "wc", "");
			ICWCNetWork.getInstance().sendRequest(request, new NetWorkCallback() {

				@Override
				public void success(final String responseString, Response response, Object... paramOthers) {
					try {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String resultMsg = context.getString(R.string.base_toast_collected_fail);
								try {
									JSONObject jsonObject = new JSONObject(responseString);
									resultMsg = jsonObject.getString("message");
									resultMsg = TextUtils.isEmpty(resultMsg)
											? context.getString(R.string.base_toast_collected_fail) : resultMsg;
									String code = jsonObject.getString("code");
									// Code "1000" means success and shows the warning popup; any
									// other code toasts the server message, or the default failure
									// text when that message is empty.
									if (TextUtils.equals(code, "1000")) {
										BaseWarnPopuwindow baseWarnPopuwindow = new BaseWarnPopuwindow(context);
										baseWarnPopuwindow.show();
									} else {
										Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(context, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT)
											.show();
								}
								DialogUtil.getInstance().cancelProgressDialog();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void fail(int errorCode, String errorMsg, Object... paramOthers) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
							DialogUtil.getInstance().cancelProgressDialog();
						}
					});
				}
			});
		} else {
			Toast.makeText(context, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 文档类型文件下载或打开
	 * 
	 * @param urlStr 附件URL
	 * @param fileName 名称
	 * @param fileSize 附件大小
	 * @param fileType 附件类型
	 */
	private void downloadFile(String urlStr, String fileName, long fileSize, String fileType) {
		String folderPath = FilePathUtil.getInstance().getWCFilePath();
		// The local path is the work-circle folder plus the raw file name, so a name such as
		// "../x" resolves outside it and is rejected silently.
		File file = new File(folderPath + fileName);
		if (!isInsideFolder(new File(folderPath), file)) {
			return;
		}
		// A local copy counts as already downloaded only when its length equals the expected size;
		// otherwise it is fetched again and overwritten at the same path.
		if (file.exists() && file.length() == fileSize) {
			JQBaseOpenFileUtil.openFileByJQReader(context, file.getAbsolutePath(),
					JQFileUtil.getFileName(file.getAbsolutePath()), true);
			return;
		}
		if (NetWorkUtil.isNetworkConnected(context)) {
			ResourceTask task = new ResourceTask();
			task.setAdded(new Date());
			// Message and temp attachment ids are random, and the chat id "wc" matches the key
			// used in download and removeObserver.
			task.setMessageId(UUID.randomUUID().toString());
			task.setChatId("wc");
			task.setTempAttachId(UUID.randomUUID().toString());
			task.setSourceFilePath(file.getAbsolutePath());
			task.setMethod(ResourceTaskMethod.DOWNLOAD);
			task.setUrl(ConfigUtil.getInst().getDownloadUrl(urlStr));
			task.setMimeType(AttachmmentType.APPLICATION);
			// The observer must be set before download starts so notifyFinished receives the
			// result.
			ICResourceControl.getInstance().setNetResourceObserver(this);
			DialogUtil.getInstance().showProgressDialog(context);
			DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					ResourceMessageSubject.getInstance().removeObserver("wc");
				}
			});
			ICResourceControl.getInstance().download("wc", task);
		} else {
			Toast.makeText(context, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			// Adding a trailing separator stops a sibling such as "/data/wcx/a" from passing for a
			// folder "/data/wc".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			// Canonical paths resolve "..", links and relative parts before the prefix test; any
			// IOException yields false, so the download is skipped.
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void notifyFinished(ResourceTask task) {
		ResourceTaskMethod method = task.getMethod();
		ResourceTaskResult result = task.getResult();
		// The dialog is dismissed and the "wc" observer removed before the result is checked, so
		// every finished task ends the wait.
		DialogUtil.getInstance().cancelProgressDialog();
		ResourceMessageSubject.getInstance().removeObserver("wc");
		if (result.isResult()) {
			if (method.equals(ResourceTaskMethod.DOWNLOAD)) {
				DialogUtil.getInstance().setOnCancelListener(null);
				// On a successful download the file is opened from the path given to the task in
				// downloadFile.
				File file = new File(task.getSourceFilePath());
				JQBaseOpenFileUtil.openFileByJQReader(context, file.getAbsolutePath(),
						JQFileUtil.getFileName(file.getAbsolutePath()), true);
			}
		} else {
			DialogUtil.getInstance().setOnCancelListener(null);
			DialogUtil.getInstance().cancelProgressDialog();
		}
	}

	@Override
	public void notifyProgress(ResourceTask task, float percent) {
	}

	/**
	 * getView inflates a new view and holder on every call, so each holder serves only that view's
	 * setup and listeners.
	 */
	class ViewHolde {
		ImageView image;
		TextView attachNameTv;
		FrameLayout frameLayout;
		RelativeLayout videoLayout;
		RelativeLayout imageLayout;
	}

}
