/*
 * Lets the user set the background of one chat, identified by the "chatId" extra, in one of three
 * ways: reset it, pick one picture from the image selector, or take a new photo. The picker result
 * comes back to onActivityResult under request code 50 and the camera result under 51. The camera
 * can also be started from onRequestPermissionsResult once permission request 1001 is granted. The
 * photo file name is kept in CacheUtil from the moment the camera starts until its result arrives.
 * Each save from the picker or camera first evicts the chat's current background from the image
 * loader caches.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ChatSettingBgActivity extends BaseActivity {
	private String chatId;
	/**
	 * Three option rows: take a photo, choose a local picture, or return to the default
	 * background.
	 */
	private TextView mCamaraTv, mLocalTv, mDefaultTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting_bg);
		initView();
		initData();
		setTitle(getString(R.string.message_title_chat_bg));
		showBackButton();
	}

	private void initView(){
		mCamaraTv = (TextView) findViewById(R.id.camara_tv);
		mLocalTv = (TextView) findViewById(R.id.local_tv);
		mDefaultTv = (TextView) findViewById(R.id.default_tv);
	}

	private void initData(){
		// Every save on this screen is keyed by this id; it stays null if the launching intent has
		// no "chatId" extra.
		chatId = getIntent().getStringExtra("chatId");

		mDefaultTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saves a null path for the chat instead of a picture path, shows the success
				// toast without checking the returned flag, and leaves the screen open.
				ICBaseDataUtil.saveChatBg(ChatSettingBgActivity.this,chatId,null);
				Toast.makeText(ChatSettingBgActivity.this,R.string.message_toast_set_success,Toast.LENGTH_SHORT).show();
			}
		});

		mLocalTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ChatSettingBgActivity.this,MultiImageSelectorActivity.class);
				// Asks the selector for single mode and at most one picture; the handler for code
				// 50 reads only the first returned path.
				intent.putExtra("show_camera", true);
				// 是否是多选
				intent.putExtra("select_count_mode", 0);
				// 最多可选几张图片
				intent.putExtra("max_select_count", 1);
				startActivityForResult(intent, 50);
			}
		});

		mCamaraTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without camera permission this only asks for it; the capture then starts from
				// onRequestPermissionsResult under code 1001.
				if (!PermissionUtil.hasPermission(ChatSettingBgActivity.this, PermissionUtil.CAMERA)) {
					PermissionUtil.requestPermission(ChatSettingBgActivity.this, PermissionUtil.CAMERA, 1001);
				} else {
					// The name is the current millisecond time plus ".jpg". It is stored in
					// CacheUtil because this local is gone by the time the camera returns, and
					// case 51 rebuilds the path from it.
					String fileName = System.currentTimeMillis() + ".jpg";
					CacheUtil.getInstance().savePicName(fileName);
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					// Checks that some app can handle the capture intent before starting it; if
					// none can, a centered toast is shown instead.
					if(intent.resolveActivity(getPackageManager()) != null) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance().getImagePath(), fileName)));
						startActivityForResult(intent, 51);
						ConfigUtil.getInst().isUncheckPin = true;
					}else {
						DialogUtil.showCustomToast(ChatSettingBgActivity.this,getString(R.string.base_toast_camara_forbidden), Gravity.CENTER);
					}
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		try {
			Intent intent = new Intent();
			// An empty grantResults array throws on index 0 and lands in the catch block, so no
			// capture starts. A denial or another request code also does nothing. The steps below
			// repeat the camera click handler.
			if (requestCode == 1001 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				String fileName = System.currentTimeMillis() + ".jpg";
				CacheUtil.getInstance().savePicName(fileName);
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				if(intent.resolveActivity(getPackageManager()) != null) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance().getImagePath(), fileName)));
					startActivityForResult(intent, 51);
					ConfigUtil.getInst().isUncheckPin = true;
				}else {
					DialogUtil.showCustomToast(ChatSettingBgActivity.this,getString(R.string.base_toast_camara_forbidden), Gravity.CENTER);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only codes 50 (picker) and 51 (camera) are handled; any other code is ignored.
		switch (requestCode){
			case 50:
				if(resultCode == Activity.RESULT_OK){
					if (data != null) {
						List<String> pathList = data.getStringArrayListExtra("select_result");
						if (pathList != null && !pathList.isEmpty()) {
							String path = pathList.get(0);

							if (!TextUtils.isEmpty(path)) {
								// Evicts whatever is cached under the file URI of the chat's
								// current background from both image loader caches before saving.
								// A later load of that URI then reads the file again instead of a
								// stale bitmap.
								MemoryCacheUtils.removeFromCache("file://" + ICBaseDataUtil.getFilePathChatBg(this, chatId), ImageLoader.getInstance().getMemoryCache());
								DiskCacheUtils.removeFromCache("file://" + ICBaseDataUtil.getFilePathChatBg(this,chatId), ImageLoader.getInstance().getDiskCache());

								// On success the screen closes; on failure it stays open with a
								// failure toast so the user can try again.
								boolean isSuccess = ICBaseDataUtil.saveChatBg(this,chatId,path);
								if(isSuccess){
									Toast.makeText(this,R.string.message_toast_set_success,Toast.LENGTH_SHORT).show();
									ChatSettingBgActivity.this.finish();
								}else {
									Toast.makeText(this,R.string.message_toast_set_fail,Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				break;
			case 51:
				// The path is rebuilt from the image directory and the name stored when the camera
				// started, and the save runs whatever the result code is.
				String picName = CacheUtil.getInstance().getPicName();

				MemoryCacheUtils.removeFromCache("file://"+ICBaseDataUtil.getFilePathChatBg(this,chatId), ImageLoader.getInstance().getMemoryCache());
				DiskCacheUtils.removeFromCache("file://"+ICBaseDataUtil.getFilePathChatBg(this,chatId),ImageLoader.getInstance().getDiskCache());

				boolean isSuccess = ICBaseDataUtil.saveChatBg(this,chatId,FilePathUtil.getInstance().getImagePath() + picName);
				if(isSuccess){
					Toast.makeText(this,R.string.message_toast_set_success,Toast.LENGTH_SHORT).show();
					ChatSettingBgActivity.this.finish();
				}else {
					Toast.makeText(this,R.string.message_toast_set_fail,Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
