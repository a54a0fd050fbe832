/*
 * Base screen for composing a working-circle post. It wires up the header, the text box, topic
 * labels, @ mentions, the emoji panel and a thumbnail grid, and subclasses fill in onSend,
 * onSendDataToService, saveData, changeWC and onSubmitMessage. Picked photos and videos come back
 * through onActivityResult into onAddPicture, which keeps dataList (grid items ending in an "add"
 * tile) and attachBeanList (what gets sent) in step. onSureSend queues each attachment without an
 * attachId in mLinkedList and uploads them one at a time; notifyUploadFinished records each server
 * id, pops the next item and, after the last, calls onSendDataToService. A broadcast receiver
 * registered in onCreate and removed in onDestroy calls saveData when system dialogs close.
 */
package com.velnevik.icolleague2.wc.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.core.AttachmmentType;
import com.velnevik.icolleague2.utils.core.UploadResponseBean;
import com.velnevik.icolleague2.utils.core.UploadV1ResponseBean;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadFileProgressRequest;
import com.velnevik.icolleague2.utils.net.listen.UIProgressListener;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomGridView;
import com.velnevik.icolleague2.view.UploadPictureProgressDialog;
import com.velnevik.icolleague2.view.WordWrapView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCImageListAdapter2;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.util.WCUtil;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.bean.Image;

import okhttp3.Response;

/**
 * Implements WCAdapterItemOperate so the thumbnail adapter can report a delete, which is handled
 * in operate.
 */
public class WCBaseActivity extends BaseActivity implements WCAdapterItemOperate {


	/**
	 * Request code for the topic picker; its result carries the full topic list under
	 * REQUEST_TOPIC_ADD_RESULT.
	 */
	public static final int REQUEST_CREATE_TOPIC = 100;

	/**
	 * Request code for the circle list; the WCSelectBean travels under
	 * REQUEST_WORKINGCIRCLE_SELECT_RESULT both when the list is launched and when it returns.
	 */
	public static final int REQUEST_WORKINGCIRCLE_SELECT = 101;

	public static final String REQUEST_WORKINGCIRCLE_SELECT_RESULT = "com.velnevik.icolleague2.REQUEST_WORKINGCIRCLE_SELECT_RESULT";


	/**
	 * Request code for picking a video from the gallery with ACTION_GET_CONTENT.
	 */
	public static final int REQUEST_VIDEO_SELECT = 102;

	public static final int REQUEST_CREATETASK_ITEM = 103;

	public static final int REQUEST_MODIFYTASK_ITEM = 104;

	public static final int REQUEST_CREATEVOTE_ITEM = 105;

	public static final int REQUEST_MODIFYVOTE_ITEM = 106;

	public static final String REQUEST_TOPIC_ADD_RESULT = "com.velnevik.icolleague2.REQUEST_TOPIC_ADD_RESULT";
	/**
	 * Default for the wcId extra in setSelectWc, meaning the intent fixes no circle.
	 */
	public static final int WC_SELECT_ALLWC_CODE = -1;
	/**
	 * Cap on picked items; every check compares dataList.size() - 1 against it because dataList
	 * always ends with the add tile.
	 */
	public static final int MAX_SELECT_PINCTURE_NUMBER = 9;
	protected TextView mBackTv;
	protected TextView mTitleTv;
	protected TextView mSendTv;
	protected RelativeLayout mSendToLayout;
	protected TextView mSendToWorkingCircleSelectTv;
	protected EditText mSendContentEdit;
	protected WordWrapView mTopicsLayout;

	protected CustomGridView mPictuesAndVideoGridview;
	protected RelativeLayout mPhotoLayout;
	protected RelativeLayout mVideoLayout;
	protected RelativeLayout mAddTopicLayout;
	protected RelativeLayout mEitoLayout;
	protected RelativeLayout mFaceLayout;
	protected LinearLayout faceLinearLayout;
	protected CheckBox mEmotionCb;
	protected WCImageListAdapter2 mAdapter;

	/**
	 * Topics attached to the post, replaced wholesale when the topic picker returns.
	 */
	protected ArrayList<TopicBean> topicsList = new ArrayList<>();
	/**
	 * Users picked for @ mentions; each pick under request 20 appends to it.
	 */
	protected List<UserBean> auserList = new ArrayList<>();

	/**
	 * Attachments to send, index-aligned with dataList apart from the trailing add tile; an entry
	 * with an empty attachId still needs uploading.
	 */
	protected ArrayList<AttachBean> attachBeanList = new ArrayList<>();
	protected boolean isThirdShare = false;
	protected boolean WC_INTENT_ACTION;
	protected int fromRequestCode;
	protected WCSelectBean mSelectBean;
	/**
	 * Grid items; the add tile created in initView stays last because every addition inserts at
	 * size() - 1.
	 */
	protected List<Image> dataList = new ArrayList<>();
	protected EmotionCheckedChangeListener mEmotionCheckedChangeListener;
	protected UploadPictureProgressDialog mProgress;

	/**
	 * Tracks whether the keyboard is up, so the emotion listener can hide it before showing the
	 * emoji panel.
	 */
	protected boolean isShowSoftInput;

	/**
	 * Attachments still to upload in the current send; its size also gives the position of the
	 * item in flight, see notifyUploadFinished.
	 */
	protected LinkedList<AttachBean> mLinkedList;
	protected boolean isUploadCancel = false;
	/**
	 * Last "full image" choice from the album picker, used in onUpload to skip compression.
	 */
	protected boolean unCompressImage;
	/**
	 * Restores the last circle from the cache before setSelectWc in initView can override it from
	 * the intent, and starts the Home-key receiver that onDestroy unregisters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUploadCancel = false;
		initWcSelect();
		registerHomeKeyListen();

	}

	/**
	 * Falls back to the circle cached under wcId and wcName; with no cached id the bean keeps its
	 * defaults.
	 */
	private void initWcSelect() {
		if (mSelectBean == null) {
			mSelectBean = new WCSelectBean();
		}
		String wcId = CacheUtil.getInstance().getValueByKey("wcId");
		if (!TextUtils.isEmpty(wcId)) {
			mSelectBean.wcId = Integer.valueOf(wcId);
			mSelectBean.wcName = CacheUtil.getInstance().getValueByKey("wcName");
		}
	}


	/*initUI
	 * */
	protected void initView() {

		// Views are looked up by id, so the subclass layout must already be set; the views used
		// below without a null check must exist in it.
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mSendTv = (TextView) findViewById(R.id.header_bar_tv_more);
		mSendToLayout = (RelativeLayout) findViewById(R.id.wc_sendto_layout);
		mSendToWorkingCircleSelectTv = (TextView) findViewById(R.id.wc_sendto_workingcircleselect_tv);
		mSendContentEdit = (EditText) findViewById(R.id.wc_send_msg_sendcontent_edit);
		mTopicsLayout = (WordWrapView) findViewById(R.id.wc_send_msg_topics_layout);

		mPictuesAndVideoGridview = (CustomGridView) findViewById(R.id.wc_send_msg_pictures_gridview);
		mPhotoLayout = (RelativeLayout) findViewById(R.id.wc_foot_operation_photo_layout);
		mVideoLayout = (RelativeLayout) findViewById(R.id.wc_foot_operation_video_layout);
		mAddTopicLayout = (RelativeLayout) findViewById(R.id.wc_foot_operation_addtopic_layout);
		mEitoLayout = (RelativeLayout) findViewById(R.id.wc_foot_operation_eit_layout);
		mFaceLayout = (RelativeLayout) findViewById(R.id.wc_foot_operation_emotion_layout);
		mEmotionCb = (CheckBox) findViewById(R.id.wc_send_msg_face_cb);
		faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);


		mBackTv.setVisibility(View.VISIBLE);
		mBackTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSendTv.setText(R.string.base_label_release);
		mSendTv.setVisibility(View.VISIBLE);
		// Thumbnail size: a fifth of the screen width minus margins
		Image add = new Image(null, "add", 1L);
		dataList.add(add);
		// Example: 1080 px wide at density 3 gives (1080 - 150) / 5 - 24 = 162 px per thumbnail.
		mAdapter = new WCImageListAdapter2(this, dataList, (DisplayUtil.getWidthPixel(this) - DisplayUtil.dip2px(this, 50))/5 - DisplayUtil.dip2px(this, 8));
		mAdapter.setICWCImageOperationListener(this);
		mPictuesAndVideoGridview.setAdapter(mAdapter);
		mPictuesAndVideoGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the add tile reacts to a tap; taps on real thumbnails do nothing here.
				Image image = mAdapter.getItem(position);
				if (TextUtils.isEmpty(image.path) && TextUtils.equals(image.name, "add")) {
					hideSoftInput();
					hideFaceLayout();
					onTakeOrSelectPicture(WCBaseActivity.this, dataList);
				}
			}
		});

		// Launch extras: an action flag, plus the caller's request code, which defaults to -1.
		WC_INTENT_ACTION = getIntent().getBooleanExtra("WC_INTENT_ACTION", false);
		fromRequestCode = getIntent().getIntExtra("WC_INTENT_REQUEST_CODE", -1);
		// Relies on mSelectBean being non-null, which initWcSelect in onCreate ensures.
		setSelectWc(mSendToLayout, getIntent());
		mSendTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSend();
			}
		});

		// The circle row is optional, so layouts without it still work.
		if (mSendToLayout != null) {
			mSendToLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideSoftInput();
					hideFaceLayout();
					onSelectWc(WCBaseActivity.this, mSelectBean);
				}
			});
		}

		mPhotoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				hideFaceLayout();
				onTakeOrSelectPicture(WCBaseActivity.this, dataList);
			}
		});
		mVideoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				hideFaceLayout();
				onShootOrSelectVideo(WCBaseActivity.this, dataList);

			}
		});
		mAddTopicLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSelectTopic(WCBaseActivity.this);
				hideSoftInput();
				hideFaceLayout();
			}
		});
		// Returning false lets the EditText still handle the touch, so cursor placement and
		// selection work as usual.
		mSendContentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideFaceLayout();
				showSoftInput();
				return false;
			}

		});

		mEitoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				hideFaceLayout();
				onEit(WCBaseActivity.this);
			}
		});


		// Kept in a field so that hideFaceLayout can detach and reattach it around a programmatic
		// uncheck.
		mEmotionCheckedChangeListener = new EmotionCheckedChangeListener(this);
		mEmotionCb.setOnCheckedChangeListener(mEmotionCheckedChangeListener);

		// Runs 100 ms later on the current thread's looper, forcing focus and the keyboard onto
		// the text box and recording that the keyboard is up.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSendContentEdit.setFocusable(true);
				mSendContentEdit.setFocusableInTouchMode(true);
				mSendContentEdit.requestFocus();
				mSendContentEdit.findFocus();
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.showSoftInput(mSendContentEdit, 0);
				isShowSoftInput = true;
			}

		}, 100);
	}

	/**
	 * Uploads the pending attachments, then sends the data
	 */
	protected void onSureSend() {
		// With no attachments at all, the post goes straight to onSendDataToService.
		if (attachBeanList.size() > 0) {
			try {
				if (mLinkedList == null) {
					mLinkedList = new LinkedList<>();
				}
				// Cleared so that a queue left over from an earlier failed send does not carry
				// over.
				mLinkedList.clear();
				int size = attachBeanList.size();
				for (int i = 0; i < size; i++) {
					AttachBean attachBean = attachBeanList.get(i);
					// Only attachments without an attachId still need to be uploaded
					if (TextUtils.isEmpty(attachBean.attachId)) {
						mLinkedList.add(attachBean);
					}

				}
				if (!mLinkedList.isEmpty()) {
					// Offline, sending stops and the send button is enabled again so the user can
					// retry.
					if (!NetWorkUtil.isNetworkConnected(this)) {
						DialogUtil.showCustomToast(this, getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
						mSendTv.setEnabled(true);
						return;
					}
					// Only the first item is popped here; notifyUploadFinished pops each following
					// one after the previous upload succeeds.
					onShowUploadDialog();
					onUpload(mLinkedList.pop());
				} else {
					// Every attachment already carries an id, so nothing is uploaded before
					// sending.
					onSendDataToService();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mSendTv.setEnabled(true);
			}
		} else {
			onSendDataToService();
		}
	}


	/**
	 * Removes the same index from both lists, relying on their alignment; an out-of-range index is
	 * caught and printed.
	 */
	@Override
	public void operate(final int itemPosition, Object... args) {
		try {
			attachBeanList.remove(itemPosition);
			dataList.remove(itemPosition);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	protected void changeWC() {
	}

	/**
	 * A circle fixed by the intent hides the circle row and shows lineView if it exists; otherwise
	 * the row shows the cached name, or nothing.
	 */
	protected void setSelectWc(RelativeLayout layout, Intent intent) {
		int wcId = intent.getIntExtra("wcId", WC_SELECT_ALLWC_CODE);
		if (wcId != WC_SELECT_ALLWC_CODE) {
			String wcName = intent.getStringExtra("wcName");
			mSelectBean.wcId = wcId;
			mSelectBean.wcName = wcName;
			layout.setVisibility(View.GONE);
			if (findViewById(R.id.lineView) != null) {
				findViewById(R.id.lineView).setVisibility(View.VISIBLE);
			}
		} else {

			mSendToWorkingCircleSelectTv.setText(TextUtils.isEmpty(mSelectBean.wcName) ? "" : mSelectBean.wcName);
		}
	}

	/**
	 * A chosen circle name is required; without one, a toast asks the user to pick a circle first.
	 */
	protected void onEit(Activity activity) {
		try {
			if (mSelectBean == null || TextUtils.isEmpty(mSelectBean.wcName)) {
				DialogUtil.showCustomToast(this, getString(R.string.wc_toast_choice_wc), Gravity.CENTER);
				return;
			}
			Intent intent = null;
			try {
				// Circle 0 picks members from the contacts, other circles from their member list
				if (TextUtils.equals(mSelectBean.wcId + "","0")) {
					intent = new Intent();
					intent.setAction(getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
					intent.putExtra("Mode", 35);
				} else {
					intent = new Intent(activity, WCMemberChoiceActivity.class);
					intent.putExtra("wcId", mSelectBean.wcId);
				}
				// Both routes return under request code 20, where the NAME_LIST extra becomes
				// mentions.
				startActivityForResult(intent, 20);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: 9 items plus the add tile give size() - 1 = 9 >= 9, so the limit toast shows and no
	 * menu opens.
	 */
	protected void onTakeOrSelectPicture(final Activity activity, final List<Image> dataList) {
		if (dataList.size() - 1 >= MAX_SELECT_PINCTURE_NUMBER) {
			DialogUtil.showCustomToast(activity, getString(R.string.wc_label_file_max_limit, MAX_SELECT_PINCTURE_NUMBER), Gravity.CENTER);
			return;
		}
		ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.addMenuItem(R.string.base_label_take_a_picture, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Camera permission check
				if (!PermissionUtil.hasPermission(WCBaseActivity.this, PermissionUtil.CAMERA)){
					PermissionUtil.requestPermission(WCBaseActivity.this, PermissionUtil.CAMERA, 1001);
					return;
				}

				// Unique file name for the photo
				String fileName = System.currentTimeMillis() + ".jpg";
				// Cached because the camera result does not return the name; request 51 in
				// onActivityResult reads it back to build the file path.
				CacheUtil.getInstance().savePicName(fileName);
				Intent cameraIntent = new Intent();
				cameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
				// Check that a camera app is available
				if (cameraIntent.resolveActivity(getPackageManager()) != null) {
					// The camera writes the full image into this file in the app's image
					// directory.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance().getImagePath(), fileName)));
					activity.startActivityForResult(cameraIntent, 51);
					ConfigUtil.getInst().isUncheckPin = true;
				} else {

					DialogUtil.showCustomToast(activity, getString(R.string.base_toast_camara_forbidden), Gravity.CENTER);

				}
			}
		});

		actionSheet.addMenuItem(R.string.base_label_media_libary, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                /* Open the Pictures in the album type */
				intent.setClass(WCBaseActivity.this, MultiImageSelectorActivity.class);
                /* Select options */
				intent.putExtra("show_camera", true);
                /* Select the mode */
				intent.putExtra("select_count_mode", 1);
                /* The maximum number of select */
				intent.putExtra("max_select_count", MAX_SELECT_PINCTURE_NUMBER - dataList.size() + 1);
				// The limit above is the number of slots left: 3 items plus the add tile give 9 -
				// 4 + 1 = 6. Results return under request code 50.
				activity.startActivityForResult(intent, 50);
			}
		});
		actionSheet.show();
	}

	/**
	 * Same cap as for pictures, because videos share the grid and its limit.
	 */
	protected void onShootOrSelectVideo(final Activity activity, List<Image> dataList) {
		if (dataList.size() - 1 >= MAX_SELECT_PINCTURE_NUMBER) {
			DialogUtil.showCustomToast(activity, getString(R.string.wc_label_file_max_limit, MAX_SELECT_PINCTURE_NUMBER), Gravity.CENTER);
			return;
		}
		ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.addMenuItem(R.string.base_label_camera, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Video recording permission check
				if (!PermissionUtil.hasPermission(activity, PermissionUtil.RECORD_VEDIO)) {
					PermissionUtil.requestPermission(activity, PermissionUtil.RECORD_VEDIO, 1007);
					return;
				}

				// Launches the app's own recorder by action; its result arrives under 53, with the
				// file name read from CacheUtil.
				Intent intent = new Intent();
				intent.setAction(getPackageName() + ".action.IC_VIDEO_ACTION");
				try {
					activity.startActivityForResult(intent, 53);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		actionSheet.addMenuItem(R.string.base_label_media_libary, new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The returned content Uri is turned into a file path and checked for size under
				// REQUEST_VIDEO_SELECT.
				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				activity.startActivityForResult(intent, REQUEST_VIDEO_SELECT);

			}
		});
		actionSheet.show();
	}

	/**
	 * The current choice is passed only when it has a name.
	 */
	protected void onSelectWc(Activity activity, WCSelectBean wcSelectBean) {
		Intent intent = new Intent(this, WCListActivity.class);
		intent.putExtra("title", getString(R.string.wc_title_choic_wc));
		if (wcSelectBean != null && !TextUtils.isEmpty(wcSelectBean.wcName)) {
			intent.putExtra(REQUEST_WORKINGCIRCLE_SELECT_RESULT, wcSelectBean);
		}
		activity.startActivityForResult(intent, REQUEST_WORKINGCIRCLE_SELECT);
	}

	/**
	 * Hands the current topics to the picker, which returns the full replacement list.
	 */
	protected void onSelectTopic(Activity activity) {
		Intent intent = new Intent(this, WCCreateTopicActivity.class);
		intent.putExtra("topicList", topicsList);
		activity.startActivityForResult(intent, REQUEST_CREATE_TOPIC);
	}


	/**
	 * Codes 1001 and 1007 match the requests made by the camera and recorder menu items; once
	 * permission is granted, the same launch is done again here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		try {
			// One intent serves whichever branch runs.
			Intent cameraIntent = new Intent();
			switch (requestCode){
				case 1001:
					// An empty grantResults array throws
					// and is swallowed by the catch below, so nothing starts.
					if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					// Unique file name for the photo
					String fileName = System.currentTimeMillis() + ".jpg";
					CacheUtil.getInstance().savePicName(fileName);
					cameraIntent .setAction("android.media.action.IMAGE_CAPTURE");
					// Check that a camera app is available
					if (cameraIntent.resolveActivity(getPackageManager()) != null) {
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance().getImagePath(), fileName)));
						startActivityForResult(cameraIntent, 51);
						ConfigUtil.getInst().isUncheckPin = true;
					} else {
						DialogUtil.showCustomToast(this, getString(R.string.base_toast_camara_forbidden), Gravity.CENTER);

					}
					break;
				case 1007:
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
						cameraIntent.setAction(getPackageName()+".action.IC_VIDEO_ACTION");
						startActivityForResult(cameraIntent, 53);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each branch that adds media ends with setDataList so the grid shows the new items; an
	 * exception in any branch is caught and printed at the bottom.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		try {
			// The ability to select Pictures, selecting the results of videos
			switch (requestCode) {
				case 50:
                    /* Open the Album (MultiImageSelector) will return a list of Pictures */
					if (resultCode == Activity.RESULT_OK) {
						// Defaults to true, meaning full size, when the picker sends no flag.
						unCompressImage = data.getBooleanExtra("select_full_image", true);
						List<String> paths = data.getStringArrayListExtra("select_result");
						if (paths == null || paths.isEmpty()) {
							return;
						}
						for (String path : paths) {
							// Example: with 7 items and 4 picked paths, the first two are added
							// and the toast shows on the third, which ends the loop.
							if (dataList.size() - 1 >= MAX_SELECT_PINCTURE_NUMBER) {
								DialogUtil.showCustomToast(this, getString(R.string.wc_label_file_max_limit, MAX_SELECT_PINCTURE_NUMBER), Gravity.CENTER);
								break;
							}
							onAddPicture(path, null, "1", unCompressImage);
						}
						mAdapter.setDataList(dataList);
					}

					break;
				case REQUEST_CREATE_TOPIC:
                    /* Region Topic Return Results */
					if (resultCode == Activity.RESULT_OK) {
						// The picker returns the whole list, so the local list is replaced rather
						// than merged.
						ArrayList<TopicBean> tempTopics = (ArrayList<TopicBean>) data.getSerializableExtra(REQUEST_TOPIC_ADD_RESULT);
						if (tempTopics != null) {
							topicsList.clear();
							topicsList.addAll(tempTopics);
							onAddTopicsView();
						}
					}
					break;
				case REQUEST_WORKINGCIRCLE_SELECT:
                    /* Working Circle returns the results */
					if (resultCode == Activity.RESULT_OK && data != null) {
						WCSelectBean wcSelectBean = (WCSelectBean) data.getSerializableExtra(REQUEST_WORKINGCIRCLE_SELECT_RESULT);
						if (wcSelectBean != null) {
							mSendToWorkingCircleSelectTv.setText(wcSelectBean.wcName);
							// changeWC runs before mSelectBean is replaced, so an override still
							// sees the old circle in mSelectBean.
							if (mSelectBean.wcId != wcSelectBean.wcId) {
								changeWC();
							}
							mSelectBean = wcSelectBean;
						}
					}
					break;
				case REQUEST_VIDEO_SELECT:
					if (resultCode == Activity.RESULT_OK) {
                        /* Reject videos larger than 50 MB */
						String videoFilePath = WCUtil.getPath(this, data.getData());
						File videoFile = new File(videoFilePath);
						// 50 * 1024 * 1024 = 52,428,800 bytes.
						if (FileUtil.getFileSize(videoFile) > 50 * 1024 * 1024) {
							Toast.makeText(this, R.string.base_toast_file_too_largest, Toast.LENGTH_SHORT).show();
							return;
						}
						onAddPicture(videoFilePath, null, "2", true);
						mAdapter.setDataList(dataList);
					}
					break;
				case 51:
					if (resultCode == RESULT_OK) {
						// The path is the image directory string joined directly to the saved
						// name, and the name is also passed as the picture id.
						String fileName = CacheUtil.getInstance().getPicName();
						onAddPicture(FilePathUtil.getInstance().getImagePath() + fileName, fileName, "1", true);
						mAdapter.setDataList(dataList);
					}
					break;
				case 53:// Shoot video
					try {
						if (resultCode == RESULT_OK) {
							// The recorded file's name comes from CacheUtil, not from the result
							// intent.
							String videoName = CacheUtil.getInstance().getVideoFileName();
							onAddPicture(FilePathUtil.getInstance().getVideoPath() + videoName, null, "2", true);
							mAdapter.setDataList(dataList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 20:
                    /* Members picked for @ mentions */
					if (resultCode == RESULT_OK) {
						// Each contact becomes a UserBean and a " @name " chunk; for example,
						// contacts A and B give " @A  @B ", inserted at the cursor in one go.
						ArrayList<ContactVo> vos = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
						int size = vos.size();
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < size; i++) {
							ContactVo vo = vos.get(i);
							UserBean bean = new UserBean();
							bean.auserId = Integer.valueOf(vo.getContactId());
							bean.auserName = vo.getContactName();
							auserList.add(bean);
							sb.append(" @");
							sb.append(vo.getContactName());
							sb.append(" ");

						}
						onAddEitContent(sb.toString());
					}
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts the @ mentions at the cursor
	 *
	 * @param name
	 */
	private void onAddEitContent(String name) {
		// Example: text "hi", cursor at 2 and name " @A " give "hi @A ", with the cursor moved to
		// 2 + 4 = 6.
		int pos = mSendContentEdit.getSelectionStart();
		StringBuffer sb = new StringBuffer(mSendContentEdit.getText().toString());
		sb.insert(pos, name);
		String tempContent = sb.toString();
		SpannableString spannableString = new SpannableString(tempContent);
		// Bracketed text goes through EmotionUtil so that emoji codes already in the text still
		// render as images after setText.
		if (tempContent.contains("[") && tempContent.contains("]")) {
			spannableString = EmotionUtil.getInstance().convertSpannableStringToEmotion(this, spannableString, EmotionType.CHAT_LIST);
		}
		mSendContentEdit.setText(spannableString);
		mSendContentEdit.setSelection(pos + name.length());
		mSendContentEdit.requestFocus();
	}

	/**
	 * Rebuilds every label from topicsList on each call; a delete removes its captured index and
	 * rebuilds, so indices match the fresh views.
	 */
	protected void onAddTopicsView() {
		int size = topicsList.size();
		mTopicsLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			View view = getLayoutInflater().inflate(R.layout.wc_list_item_topic_label_delete, mTopicsLayout, false);
			TextView topicNameTv = (TextView) view.findViewById(R.id.wc_topic_label_tv);
			ImageView deleteIv = (ImageView) view.findViewById(R.id.checkmark_iv);
			final int position = i;
			topicNameTv.setText(topicsList.get(i).topicName);
			deleteIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					topicsList.remove(position);
					onAddTopicsView();
				}
			});
			mTopicsLayout.addView(view);
		}
		// The label area is hidden when no topics remain.
		if (size > 0) {
			mTopicsLayout.setVisibility(View.VISIBLE);
		} else {
			mTopicsLayout.setVisibility(View.GONE);
		}
	}

	/* Add a Picture Method
	 *
	 * @param path screen shows the address
	 * @param id picture file name
	 */
	protected void onAddPicture(String path, String id, String type, boolean unCompressImage) {
		// Video thumbnails use a quarter of the width minus 44 dp: 1080 px at density 3 gives
		// (1080 - 132) / 4 = 237 px.
		try {
			Image image = null;
			// Thumbnail list	type "2"=video; type "1"=photo; otherwise file;
			if ("2".equals(type)) {
				image = WCUtil.onAddVideoPictureShow(path, (DisplayUtil.getWidthPixel(this) - DisplayUtil.dip2px(this, 44)) / 4);

			} else if ("1".equals(type)) {
				image = WCUtil.onAddPhotoPictureShow(path, id);
			}else {
				image = WCUtil.onAddFileShow(path, "file");
			}
			image.type = type;
			// Send list
			AttachBean attachBean = WCUtil.addAttachList(path, type);
			// Both lists grow together or not at all, and insertion at size() - 1 keeps the add
			// tile last.
			if (attachBean != null && image != null) {
				image.setUnCompressImage(unCompressImage);
				attachBean.unCompressImage = unCompressImage;
				dataList.add(dataList.size() - 1, image);
				attachBeanList.add(attachBean);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows an attachment that is already on the server: type "1" uses the download URL, type "2"
	 * the scaled variant, and other types an empty URL.
	 */
	protected void onAddAttach(AttachBean attachBean) {
		String url = "";
		switch (attachBean.type) {
			case "1":
				url = ConfigUtil.getInst().getDownloadUrl(attachBean.url);
				break;
			case "2":
				url = ConfigUtil.getInst().getDownloadUrl(attachBean.url, "scale");
				break;
		}
		Image image = new Image(url, attachBean.name, System.currentTimeMillis());
		try {
			if (attachBean != null) {
				dataList.add(dataList.size() - 1, image);
				attachBeanList.add(attachBean);
			}
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}

	}

	/**
	 * Displays the upload progress dialog; cancelling it cancels the upload request
	 */
	protected void onShowUploadDialog() {
		// The dialog is reused across sends; its cancel listener and progress are reset on each
		// call, and cancelling also cancels requests to the upload URL.
		if (mProgress == null) {
			mProgress = new UploadPictureProgressDialog(this);
		}
		mProgress.setCancelListner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgress.dismiss();
				ICHttpClient.getInstance().cancelRequestByUrl(ConfigUtil.getInst().getFileUploadUrl());
			}
		});
		mProgress.setmMaxProgress(100);
		mProgress.setmCurrentProgress(0);
		mProgress.show();
	}

	protected void onUpload(AttachBean attachBean) {

		if (mProgress != null) {
			// Counts grid items that point at web addresses so the progress text leaves them out
			// of the upload count.
			int remoteImageCount = 0;
			// Count the pictures that already have a web address
			try {
				for (int i = 0; i < dataList.size(); i ++) {
					Image photoImage = dataList.get(i);
					// The add tile has a null path, so the loop ends in the catch there; because
					// it is last, every real item has already been counted.
					if (photoImage.path.startsWith("http")) {
						remoteImageCount++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: 4 attachments, one of them remote, and 3 queued; after the first pop
			// mLinkedList holds 2, giving 4 - 2 - 1 - 1 = 0 done of 4 - 1 = 3.
			mProgress.notifyTextProgress(attachBeanList.size() - mLinkedList.size()- 1 - remoteImageCount, (attachBeanList.size() - remoteImageCount));
		}
		final String url = ConfigUtil.getInst().getFileUploadUrl();
		LinkedHashMap params = new LinkedHashMap<>();
		String path = attachBean.url;
		// Videos are sent as they are; pictures are sent from a compressed copy unless full size
		// was chosen.
		if ("2".equals(attachBean.type)) {//video
			params.put("type", AttachmmentType.VIDEO.getValue() + "");
		} else {//image

			if (!attachBean.unCompressImage) {// Need to compress
				path = BitmapUtil.getSmallBitmapPath2(attachBean.url);
			}
			params.put("type", AttachmmentType.IMAGE.getValue() + "");
		}
		List<File> files = new ArrayList<File>();
		files.add(new File(path));
		params.put("filename", files);
		UploadFileProgressRequest fileUploadRequest = new UploadFileProgressRequest(params, url, uiProgressResponseListener);
		ICWCNetWork.getInstance().sendRequest(fileUploadRequest, new NetWorkCallback() {
			@Override
			public void success(String result, Response response, Object... args) {
				String id = "";
				int width = 0, height = 0;
				boolean isRequestSuccess = false;
				String message = "";
				// The response shape is chosen by the URL ending: "upload" puts the id directly in
				// data and also accepts success=true, while "upload-v1" nests the id with the
				// image width and height. Any other ending leaves isRequestSuccess false and
				// reports a failure.
				if (url.endsWith("upload")) {
					try {
						UploadResponseBean uploadResponseBean = new Gson().fromJson(result, UploadResponseBean.class);
						if (uploadResponseBean.success || TextUtils.equals(uploadResponseBean.code, "1000")) {
							isRequestSuccess = true;
						}
						id = uploadResponseBean.data;
						message = uploadResponseBean.message;

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (url.endsWith("upload-v1")) {
					try {
						UploadV1ResponseBean uploadResponseBean = new Gson().fromJson(result, UploadV1ResponseBean.class);
						if (TextUtils.equals(uploadResponseBean.code, "1000")) {
							isRequestSuccess = true;
						}
						id = uploadResponseBean.data.attachId;
						message = uploadResponseBean.message;
						width = uploadResponseBean.data.width;
						height = uploadResponseBean.data.height;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A parse error is printed and reported as a failure.
				notifyUploadFinished(isRequestSuccess, id, width, height, message);

			}

			@Override
			public void fail(int errorNo, String strMsg, Object... args) {
				// Network failures go down the same path as a rejected upload.
				notifyUploadFinished(false, "", 0, 0, strMsg);
			}

		}, path);
	}

	/**
	 * File upload success or failure callback
	 *
	 * @param success    Upload succeeded
	 * @param url        Successful return link address
	 * @param errMessage Error Message
	 */
	protected void notifyUploadFinished(boolean success, String url, int width, int height, String errMessage) {
		// Update the progress bar and store the remote attachment information
		if (success) {
			// Finds the item just uploaded by arithmetic: with 3 attachments all queued, the
			// successive results land at 3 - 2 - 1 = 0, then 3 - 1 - 1 = 1, then 3 - 0 - 1 = 2.
			int curPostion = attachBeanList.size() - mLinkedList.size() - 1;
			AttachBean attachBean = attachBeanList.get(curPostion);
			//Refresh the list of data
			attachBean.url = url;
			// The server id goes into both url and attachId; a non-empty attachId is what makes
			// onSureSend skip the item on a later send.
			attachBean.attachId = url;
			attachBean.width = width;
			attachBean.height = height;
			attachBeanList.set(curPostion, attachBean);
			if (!mLinkedList.isEmpty()) {
				onUpload(mLinkedList.pop());
			} else {
				if (mProgress != null) {
					// Shows the final count, for example 3 of 3, before the delayed send.
					mProgress.notifyTextProgress(attachBeanList.size() - mLinkedList.size(), attachBeanList.size());
				}
				onDelayed();
			}
		} else {
			// The first failure stops the chain; items still in mLinkedList are requeued by the
			// next onSureSend.
			onUploadFaild(this, mSendTv);
		}
	}

	/**
	 * Re-enables the send button and reports the upload failure
	 *
	 * @param activity
	 * @param textView
	 */
	protected void onUploadFaild(final Activity activity, final TextView textView) {
		// Posted to the main looper so that the view and dialog changes run on the UI thread,
		// whichever thread calls this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mSendTv != null) {
					textView.setEnabled(true);
				}
				// The toast shows only while the dialog is up, so a failure after the user
				// cancelled the dialog just re-enables the button.
				if (mProgress != null && mProgress.isShowing()) {
					DialogUtil.showCustomToast(activity, getResources().getString(R.string.base_toast_upload_fail), Gravity.CENTER);
					mProgress.dismiss();
				}
			}
		});
	}

	/**
	 * Dismisses the progress dialog and sends the data after a short delay
	 */
	protected void onDelayed() {
		// After 100 ms on the main looper, dismisses the dialog and hands off to
		// onSendDataToService.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				mProgress.dismiss();
				onSendDataToService();
			}
		}, 100);
	}

	protected void onSend() {
	}

	/**
	 * Called to send shared content after the all members dialog is confirmed
	 */
	protected void onSubmitMessage() {

	}

	/**
	 * Plain send button: the confirm leads to onSureSend.
	 */
	protected void onShowAllMemberDialog(final TextView sendTextView) {
		onShowAllMemberDialog(sendTextView, false);
	}

	//Display @ all members dialog box; sendTextView click send button, parameter value isThirdShare=false
	protected void onShowAllMemberDialog(final TextView sendTextView, final boolean isThirdShare) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.wc_dialog_all_member_see));
		builder.setTitle(getResources().getString(R.string.base_dialog_warnning));
		builder.setPositiveButton(getResources().getString(R.string.base_label_sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Third-party shares go to onSubmitMessage; normal posts upload
						// attachments first through onSureSend.
						if (isThirdShare) {
							onSubmitMessage();
						} else {
							onSureSend();
						}
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.base_label_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelling re-enables the send button so the user can edit and try
						// again.
						sendTextView.setEnabled(true);
					}
				});
		builder.setIconVisibility(View.VISIBLE);
		// The dialog's checkbox stores "true" or "false" in CacheUtil under noremind.
		builder.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					CacheUtil.getInstance().setValueByKey("noremind", "true");
				} else {
					CacheUtil.getInstance().setValueByKey("noremind", "false");
				}
			}
		});
		builder.create().show();

	}

	/* Submits the data to the server
	 */
	protected void onSendDataToService() {

	}

	/**
	 * Perform data caching
	 */
	protected void saveData() {

	}

	/**
	 * upload Picture progress
	 */
	private UIProgressListener uiProgressResponseListener = new UIProgressListener() {
		// Percentage of bytes sent: 512 of 2048 bytes gives (int) 25.0 = 25, which goes to the
		// dialog if one exists.
		@Override
		public void onUIProgress(long bytesRead, long contentLength, boolean done) {
			if (mProgress != null) {
				mProgress.setmCurrentProgress((int) (bytesRead * 100.0 / contentLength));
				mProgress.notifyProgress();
			}
		}
	};



	// hide emotion layout
	protected void hideFaceLayout() {
		// The listener is detached around setChecked(false) because its unchecked branch would
		// otherwise reopen the keyboard.
		faceLinearLayout.setVisibility(View.GONE);
		mEmotionCb.setOnCheckedChangeListener(null);
		mEmotionCb.setChecked(false);
		mEmotionCb.setOnCheckedChangeListener(mEmotionCheckedChangeListener);
	}

	/**
	 * Static, holding only a weak reference, so the checkbox does not keep the activity reachable.
	 * Checked shows the emoji panel with a keyboard icon; unchecked hides it, shows the emotion
	 * icon and reopens the keyboard.
	 */
	public static class EmotionCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		private final WeakReference<WCBaseActivity> mActivity;

		public EmotionCheckedChangeListener(WCBaseActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			// Does nothing until initView has found the panel.
			if (mActivity.get().faceLinearLayout == null) {
				return;
			}
			if (id == R.id.wc_send_msg_face_cb) {
				if (!isChecked) {
					Drawable drawable = mActivity.get().getResources().getDrawable(R.drawable.wc_foot_emotion_select);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//set bounds
					mActivity.get().mEmotionCb.setCompoundDrawables(drawable, null, null, null);

					mActivity.get().faceLinearLayout.setVisibility(View.GONE);

					mActivity.get().showSoftInput();
				} else {

					Drawable drawable = mActivity.get().getResources().getDrawable(R.drawable.wc_foot_keyboard_select);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//set bounds
					mActivity.get().mEmotionCb.setCompoundDrawables(drawable, null, null, null);
					mActivity.get().mEmotionCb.setVisibility(View.VISIBLE);
					// Both branches show the panel; the keyboard is hidden first only when it is
					// up.
					if (mActivity.get().isShowSoftInput) {
						mActivity.get().hideSoftInput();
						mActivity.get().faceLinearLayout.setVisibility(View.VISIBLE);
					} else {
						mActivity.get().faceLinearLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}


	// Hide Keyboard
	protected void hideSoftInput() {
		// Turns off focusability so the box cannot take focus and reopen the keyboard until
		// showSoftInput or the touch listener restores it.
		isShowSoftInput = false;
		if (mSendContentEdit != null) {
			SoftInputUtil.hideSoftInputMode(this, mSendContentEdit);
			mSendContentEdit.setFocusable(false);
		}
	}

	// Show keyboard
	protected void showSoftInput() {
		// Restores focusability removed by hideSoftInput before focusing and showing the keyboard.
		isShowSoftInput = true;
		if (mSendContentEdit != null) {

			mSendContentEdit.setFocusable(true);
			mSendContentEdit.setFocusableInTouchMode(true);
			mSendContentEdit.requestFocus();
			mSendContentEdit.findFocus();
			SoftInputUtil.showSoftInputMode(this, mSendContentEdit);
		}
	}


	/**
	 * Asks whether to give up editing and finishes the activity if confirmed
	 *
	 * @param activity
	 */
	protected void onExitPresentation(final Activity activity) {
		// Confirming finishes the given activity; cancelling only closes the dialog and keeps the
		// draft.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.base_dialog_give_up));
		builder.setTitle(getResources().getString(R.string.base_dialog_warnning));
		builder.setPositiveButton(getResources().getString(R.string.base_label_sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.base_label_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}


	private void registerHomeKeyListen() {
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the user presses Home or opens recent
		// apps, among other cases; the receiver uses it as the cue to call saveData.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				saveData();
			}
		}
	};

	/**
	 * Unregisters the receiver from onCreate and then clears the lists and views; code that runs
	 * after this point finds these fields null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSoftInput();
		unregisterReceiver(mHomeKeyEventReceiver);

		topicsList = null;
		auserList = null;
		attachBeanList = null;
		dataList = null;
		mLinkedList = null;
		mSelectBean = null;
		mSendTv = null;
		mProgress = null;
	}
}
