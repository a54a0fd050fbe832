/*
 * Lists published documents fetched from the policy server, one row per file, and lets the user
 * open, download or delete them. A tap on a row opens the file from the sandbox upload folder in
 * the reader, using settings that may carry a watermark; if the file is absent, the tap starts a
 * download instead and registers this activity for download callbacks, which redraw the list. Edit
 * mode depends only on whether the bottom operating layout is visible, and the adapter's select
 * map (position to flag) drives both the selected-count label and deletion. onCreate must run
 * initView, initData and initListener in that order, because each step uses fields set by the one
 * before.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.listener.IAppStoreDownloadNotifyListener;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.appstore.utils.AppStoreNotifyManage;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppDownloadStatus;
import com.lanretia.base.entity.EMMFileReaderSettings;
import com.lanretia.base.entity.EMMFileReaderType;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.ExpandControlUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.util.EMMThirdAppOperateDataUtil;
import com.lanretia.secure.policy.EMMPolicyRequest;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.callback.FileRequestCallback;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.PublishDocument;
import com.lanretia.secure.policy.entity.PublishDocument.Document;
import com.lanretia.secure.policy.entity.PublishDocument.Document.UploadFile;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.lanretia.tools.EMMThirdAppOperateUploadUtil;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.lanretia.watermark.entity.Watermark;
import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMAppSanboxAdapter;
import com.velnevik.icolleague2.emmmine.adapter.EMMSanboxAdapter;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMReaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 文档下载
 */

public class EMMPublishDocumentManageActivity extends BaseActivity implements IAppStoreDownloadNotifyListener {

	/**
	 * Opening and deleting both build the sandbox path as this prefix plus the file name, so a
	 * change here affects both.
	 */
	private String UPLOAD_FILE_MANAGE_FOLDER = "/upload_file_manage/";// 文件管理器专用文件夹

	private Toolbar mToolbar;

	// 根布局
	private LinearLayout mRootLayout;
	// 顶部编辑区域
	private LinearLayout mTopOperatingLayout;
	// 底部操作区域
	private LinearLayout mOperatingLayout;

	private SwipeMenuListView mListView;

	private EMMAppSanboxAdapter mAppSanboxAdapter;

	/**
	 * The adapter is given this same list instance, so it is only cleared and appended in place
	 * and never reassigned; each entry is a single-file Document, which is why other code reads
	 * filecontent.get(0).
	 */
	private List<Document> mDataList;

	/**
	 * Files the user has started downloading, loaded from and saved back through
	 * EMMPolicyDataUtil; new entries are skipped when contains() already finds them.
	 */
	private List<PublishDocument.Document.UploadFile> mDownloadedList;

	// 编辑
	private TextView mEditTv;
	// 多选
	private TextView mAllSelectTv;
	// 已选
	private TextView mSelectedTv;
	// 删除全部
	private TextView mAllDeleteTv;
	// 删除
	private TextView mDeleteTv;
	
	private TextView mTitleEditTv;

	/**
	 * Built once in initFileReadSetting and passed to every open through EMMReaderUtil.
	 */
	private EMMFileReaderSettings mFileReaderSettings;

	private String pkg = "";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.emm_activity_app_sanbox_file);
		// Resolved before the views are set up so that the click handler can pass it to the
		// reader.
		pkg = ExpandControlUtil.getInstance().getPkgNameByActivityName(getClass().getName());
		// initView creates mDataList and the views, initData hands the list to the adapter, and
		// initListener needs both, so the order matters.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mRootLayout = (LinearLayout) findViewById(R.id.emm_app_sanbox_file_root_layout);
		mTopOperatingLayout = (LinearLayout) findViewById(R.id.emm_top_operating);
		mOperatingLayout = (LinearLayout) findViewById(R.id.emm_app_sanbox_file_operating_layout);
		mTitleEditTv = (TextView) findViewById(R.id.header_bar_tv_more);
		mTitleEditTv.setVisibility(View.VISIBLE);
		mTitleEditTv.setText(getResources().getString(R.string.edit));
		mAllSelectTv = (TextView) findViewById(R.id.emm_message_toview_tv);
		mSelectedTv = (TextView) findViewById(R.id.emm_message_selectumber_tv);
		mAllDeleteTv = (TextView) findViewById(R.id.emm_sanbox_file_deleteall_tv);
		mDeleteTv = (TextView) findViewById(R.id.emm_sanbox_file_delete_tv);
		mListView = (SwipeMenuListView) findViewById(R.id.emm_app_sanbox_file_list_lv);
		mEditTv = (TextView) findViewById(R.id.emm_message_edit_tv);
		// Must exist before initData builds the adapter on it.
		mDataList = new ArrayList<PublishDocument.Document>();
		mDownloadedList = EMMPolicyDataUtil.getPublishFile(this);
		showBackButton();
		setTitle(getResources().getString(R.string.emm_sv_file_manager_folder));
		// The page starts outside edit mode, with the top bar and select-all hidden.
		findViewById(R.id.emm_message_selecttype_layout).setVisibility(View.GONE);
		mTopOperatingLayout.setVisibility(View.GONE);
		mAllSelectTv.setVisibility(View.GONE);
		initFileReadSetting();
	}

	/**
	 * Transparency is a percentage that maps to an alpha of 255 - t/100*255, so 0 gives 255
	 * (opaque), 40 gives 153 and 100 gives 0; the colour string is split on commas into red, green
	 * and blue. A parse failure, such as too few parts or non-numeric text, is caught and leaves
	 * the watermark unset.
	 */
	private void initFileReadSetting() {
		mFileReaderSettings = new EMMFileReaderSettings();
		//获取文档水印
		Watermark mWatermark = EMMPolicyUtil.getInstance(this).getWatermark("com.kingsoft.moffice_pro", PolicyType.WATERWARK.getValue());
		// 如果设置为水印
		if(mWatermark != null){
			try {
				int iWatermarkTransparent = mWatermark.getiWatermarkTransparent();
				double dou = 255 - ((double) iWatermarkTransparent / 100) * 255;
				String strText = mWatermark.getStrContentPattern();
				strText = EMMWatermarkUtil.getInstance().formatWatermarkText(EMMPublishDocumentManageActivity.this, strText);
				String[] strings = mWatermark.getStrColor().split(",");
				// intValue truncates, so a transparency of 33 gives 170.85 and then an alpha of
				// 170.
				int color = Color.argb(new Double(dou).intValue(), Integer.valueOf(strings[0]), Integer.valueOf(strings[1]),
						Integer.valueOf(strings[2]));
				mFileReaderSettings.setWatermarkColor(color);
				mFileReaderSettings.setWatermarkText(strText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// These two settings sit outside the try, so they apply even when there is no watermark or
		// its parsing failed.
		mFileReaderSettings.setDisableSandbox(false);
		mFileReaderSettings.setType(EMMFileReaderType.WPS);
	}

	private void initData() {

		// Each selection change in the adapter refreshes the "selected" count label.
		mAppSanboxAdapter = new EMMAppSanboxAdapter(mDataList, EMMPublishDocumentManageActivity.this, new EMMSanboxAdapter.AdapterOperatingListener() {
			@Override
			public void onSelectChange() {
				setSelectedNumber();
			}
		});

		mListView.setEmptyView(findViewById(R.id.emm_app_sanbox_empty_layout));
		mListView.setAdapter(mAppSanboxAdapter);

		// onStart empties the list, so the rows appended in onSuccess replace the earlier set
		// instead of adding to it; onError leaves the list as it is.
		EMMPolicyRequest.getAllFileUploadPolicy(EMMPublishDocumentManageActivity.this, new FileRequestCallback() {
			@Override
			public void onSuccess(String result) {
				// An empty result or a failed parse still reaches notifyDataSetChanged, which
				// shows the empty view.
				if (!TextUtils.isEmpty(result)) {
					PublishDocument publishDocument = new Gson().fromJson(result, PublishDocument.class);
					if (publishDocument != null && publishDocument.document != null && !publishDocument.document.isEmpty()) {
						// Flattening turns a document with three files into three rows, each a new
						// Document with an empty title and a one-item filecontent.
						for (Document document : publishDocument.document) {
							// 每个文件单独作为一项展示
							for (UploadFile uploadFile : document.filecontent) {
								PublishDocument.Document temp = new PublishDocument.Document();
								temp.filetitle = "";
								temp.filecontent = new ArrayList<PublishDocument.Document.UploadFile>();
								temp.filecontent.add(uploadFile);
								mDataList.add(temp);
							}
						}
					}
				}
				mAppSanboxAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStart() {
				mDataList.clear();
			}

			@Override
			public void onError() {
			}
		});
	}

	private void initListener() {

		mTitleEditTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEdit();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A position of -1, or one past the list's end, is ignored.
				if (position != -1 && mDataList.size() > position) {
					if (isEditMode()) {
						// In edit mode a tap toggles the row's checkbox and does not open the
						// file.
						CheckBox selectCb = (CheckBox) view.findViewById(R.id.emm_sanbox_file_select_cb);
						if (selectCb != null) {
							selectCb.setChecked(!selectCb.isChecked());
						}
					} else {
						Document document = (Document) mAppSanboxAdapter.getItem(position);
						if (document.filecontent != null && document.filecontent.size() > 0) {
							UploadFile uploadFile = document.filecontent.get(0);

							// A non-empty name with no dot, meaning no extension, is rejected with
							// a toast; an empty name passes this check.
							if (!TextUtils.isEmpty(uploadFile.strfilename) && uploadFile.strfilename.lastIndexOf(".") == -1) {
								Toast.makeText(EMMPublishDocumentManageActivity.this, R.string.emm_sv_sdcard_system_file_check, Toast.LENGTH_SHORT).show();
								return;
							}

							// A file already in the sandbox is opened directly; otherwise the
							// branch below downloads it.
							FileContainer fileContainer = EMMSandboxUtil.getFileContainer(EMMPublishDocumentManageActivity.this);
							if (fileContainer != null &&
									fileContainer.isExistFile(UPLOAD_FILE_MANAGE_FOLDER + uploadFile.strfilename)) {
								EMMReaderUtil.openFileByEMMReader(EMMPublishDocumentManageActivity.this, UPLOAD_FILE_MANAGE_FOLDER
										+ uploadFile.strfilename, uploadFile.strfilename, pkg, mFileReaderSettings);
							} else {
								// Clears any download status kept under this file name before the
								// new download starts.
								EMMDownloadService.removeAppDownloadStatusMap(EMMPublishDocumentManageActivity.this, uploadFile.strfilename);
								Toast.makeText(EMMPublishDocumentManageActivity.this, getString(R.string.file_download_begin), Toast.LENGTH_SHORT)
										.show();
								// The download service takes an App, so the file's fields are
								// copied into one, with the file name used as both name and code.
								App app = new App();
								app.setAppname(uploadFile.strfilename);
								app.setAppcode(uploadFile.strfilename);
								app.setIuploadfile("1");
								app.setDownloadurl(uploadFile.struploadpath);
								app.setFilesize(uploadFile.strfilesize);
								app.setUploadtime(uploadFile.uploadtime);
								app.setStrsecretkey(uploadFile.strsecretkey);
								EMMAppStoreUtil.onStartDownloadService(EMMPublishDocumentManageActivity.this, app);
								// The notify key is the file name followed by the secret key, for
								// example "a.docx" and "k1" give "a.docxk1"; the registration
								// routes loading and statusRefresh back to this activity.
								setDownloadNotify(uploadFile.strfilename + uploadFile.strsecretkey);

								// When auditing is enabled, a one-item JSON array describing the
								// file is built, with the brackets added by hand, and uploaded.
								if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
									StringBuffer buff = new StringBuffer();
									buff.append("[");
									EMMThirdAppOperateDataUtil.attachment2JsonStr(buff, uploadFile.strfilename, uploadFile.strfilesize + "", "2", false);
									buff.append("]");
									EMMThirdAppOperateUploadUtil.onUploadFileOperateBehavior(EMMPublishDocumentManageActivity.this, buff.toString(), "2", getResources().getString(R.string.emm_sv_file_manager_folder), "com.lanretia.files");
								}

								// The list is saved again only when a file not already recorded is
								// added.
								if (mDownloadedList != null && !mDownloadedList.contains(uploadFile)) {
									mDownloadedList.add(uploadFile);
									EMMPolicyDataUtil.setPublishFile(EMMPublishDocumentManageActivity.this, mDownloadedList);
								}
							}
						}
					}
				}
			}
		});

		mAllSelectTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAllSelect(true);
			}
		});

		mAllDeleteTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes a copy of every row, so onDeleteNotice sees a size equal to mDataList and
				// shows the delete-all message.
				List<Document> temp = new ArrayList<Document>();
				temp.addAll(mDataList);
				onDeleteNotice(temp);
			}
		});

		mDeleteTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the rows keyed in the select map are deleted.
				onDeleteNotice(getDeleteAttachment());
			}
		});

		mEditTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEdit();
			}
		});
	}

	/**
	 * A null or empty list shows a toast and no dialog. The message is chosen by comparing sizes,
	 * so selecting all 5 of 5 rows by hand also shows the delete-all text. Only the confirm button
	 * calls onDelete.
	 */
	private void onDeleteNotice(final List<Document> temp) {
		if (temp != null && !temp.isEmpty()) {
			EMMDialog.showActionDialog(
					EMMPublishDocumentManageActivity.this,
					(temp.size() == mDataList.size()) ? getResources().getString(
							R.string.emm_secure_sanbox_delete_all_notice) : getResources().getString(R.string.emm_secure_sanbox_delete_notice),
					getString(R.string.cancel),
					getResources().getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							onDelete(temp);
						}
					});
		} else {
			Toast.makeText(EMMPublishDocumentManageActivity.this, getResources().getString(R.string.emm_sanbox_file_select_delete), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * @return boolean 是否编辑模式
	 **/
	private boolean isEditMode() {
		// Edit mode is defined only by the bottom layout's visibility, which onEdit toggles.
		if (mOperatingLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * @function 修改编辑状态
	 **/
	private void onEdit() {

		// Entering edit mode shows both bars and the select-all and count labels and hides the
		// header edit button; leaving it hides them again and clears the selections.
		if (mOperatingLayout.getVisibility() == View.GONE) {
			mOperatingLayout.setVisibility(View.VISIBLE);
			mTopOperatingLayout.setVisibility(View.VISIBLE);
			mAllSelectTv.setText(getResources().getString(R.string.emm_message_select_all));
			mAllSelectTv.setTextColor(getResources().getColor(R.color.blue_color));
			mAllSelectTv.setVisibility(View.VISIBLE);
			mTitleEditTv.setVisibility(View.GONE);
			mEditTv.setText(getResources().getString(R.string.cancel));
			mEditTv.setTextColor(getResources().getColor(R.color.message_selecttext_color));
			mSelectedTv.setVisibility(View.VISIBLE);
			mSelectedTv.setText(getResources().getString(R.string.emm_message_selected));
			if (mAppSanboxAdapter != null) {
				mAppSanboxAdapter.setEditMode(true);
			}
		} else {
			mOperatingLayout.setVisibility(View.GONE);
			mTopOperatingLayout.setVisibility(View.GONE);
			mTitleEditTv.setVisibility(View.VISIBLE);
			if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null) {
				mAppSanboxAdapter.getSelectMap().clear();
			}
			mAllSelectTv.setVisibility(View.GONE);
			mSelectedTv.setVisibility(View.GONE);
			if (mAppSanboxAdapter != null) {
				mAppSanboxAdapter.setEditMode(false);
			}
		}
	}

	/**
	 * @function 全选
	 **/
	private void setAllSelect(final boolean select) {
		// Puts the given flag for every position from 0 to size-1; it is called only with true,
		// from select-all.
		if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null) {
			if (mDataList != null && mDataList.size() > 0) {
				for (int i = 0; i < mDataList.size(); i++) {
					mAppSanboxAdapter.getSelectMap().put(i, select);
				}
			}
			mAppSanboxAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @function 获取删除的内容
	 **/
	private List<Document> getDeleteAttachment() {
		// Takes every key in the select map whatever its flag, skips keys at or beyond the list
		// size, and follows the map's key order.
		List<Document> delList = new ArrayList<Document>();
		if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null && mAppSanboxAdapter.getSelectMap().size() > 0) {
			for (Integer key : mAppSanboxAdapter.getSelectMap().keySet()) {
				if (mDataList.size() > key) {
					Document temp = mDataList.get(key.intValue());
					if (temp != null) {
						delList.add(temp);
					}
				}
			}
		}
		return delList;
	}

	/**
	 * @function 删除附件
	 **/
	private void onDelete(List<Document> temp) {

		// Only the sandbox files are deleted and the rows stay in mDataList, so tapping a deleted
		// row starts a new download.
		if (temp != null && !temp.isEmpty()) {

			try {

				// When auditing is enabled the buffer opens with "["; entries are appended for
				// each file that exists.
				StringBuffer buff = new StringBuffer();
				if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
					buff.append("[");
				}

				for (Document document : temp) {
					FileContainer fileContainer = EMMSandboxUtil.getFileContainer(this);
					String filePath = UPLOAD_FILE_MANAGE_FOLDER + document.filecontent.get(0).strfilename;
					if (fileContainer != null && fileContainer.isExistFile(filePath)) {

						if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
							// The file is described for the audit before deleteFile removes it.
							EMMThirdAppOperateDataUtil.file2JsonStr(buff, fileContainer.getFile(filePath), "1", true);
						}
						fileContainer.deleteFile(filePath);
					}
				}

				// Selections are cleared because the positions they refer to no longer match what
				// the user chose.
				if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null) {
					mAppSanboxAdapter.getSelectMap().clear();
				}

				mAppSanboxAdapter.notifyDataSetChanged();
				setSelectedNumber();

				if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
					String jsonRole = "";
					// Drops the buffer's last character and then closes it with "]". If no file
					// existed the buffer is just "[", its length is 1, and an empty string is
					// uploaded.
					if (buff.toString().length() > 1) {
						jsonRole = buff.toString().substring(0, buff.toString().length() - 1);
					}
					if (!TextUtils.isEmpty(jsonRole)) {
						jsonRole += "]";
					}
					EMMThirdAppOperateUploadUtil.onUploadFileOperateBehavior(
							EMMPublishDocumentManageActivity.this, jsonRole, "1", getResources().getString(R.string.emm_sv_file_manager_folder),
							"com.lanretia.files");
				}
			} catch (Exception e) {
				// An exception at any point is logged and the remaining steps, including the audit
				// upload, are skipped.
				DebugLogger.log(1, "EMMAppSanboxFileActivity", "onDelete Exception :" + e.getMessage());
			}
		} else {
			Toast.makeText(EMMPublishDocumentManageActivity.this, getResources().getString(R.string.emm_sanbox_file_select_delete), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * @function 设置选中个数
	 **/
	private void setSelectedNumber() {
		// The count is the size of the select map, which is 0 when there is no adapter or map.
		int selectedNumber = (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null) ? mAppSanboxAdapter.getSelectMap().size() : 0;
		if (mSelectedTv != null) {
			mSelectedTv.setText(getResources().getString(R.string.emm_message_selected) + selectedNumber);
		}
	}

	/**
	 * Registers this activity under the given key so that download progress and status changes
	 * reach the callbacks below.
	 */
	private void setDownloadNotify(String downloadKey) {
		AppStoreNotifyManage.getInstance().addAppStoreNotifyCallback(downloadKey, this);
	}

	/**
	 * Nothing is done when a download starts; the rows are redrawn by the progress and status
	 * callbacks.
	 */
	@Override
	public void downloadStart(App app) {

	}

	@Override
	public void loading(App app, long totalLength) {
		// Each progress report redraws the whole list.
		if (mAppSanboxAdapter != null) {
			mAppSanboxAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void statusRefresh(AppDownloadStatus status) {
		// A status change, such as a finished download, redraws the list in the same way.
		if (mAppSanboxAdapter != null) {
			mAppSanboxAdapter.notifyDataSetChanged();
		}
	}
}
