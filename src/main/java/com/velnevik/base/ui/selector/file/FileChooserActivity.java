/*
 * Lets the user browse folders from a start path and either collect files into a selection list or
 * open a file directly, depending on the "openFile" extra. The static launch methods pack the
 * start path, preselected paths and mode into the Intent, and onCreate reads them back. Each
 * folder is shown by a FileListFragment, which reports taps through onFileSelected. The mPaths
 * stack records the folders visited: a tap on a folder pushes onto it, Back pops it, and both swap
 * in a new fragment. The stack and the current path survive recreation through
 * onSaveInstanceState.
 */
package com.velnevik.base.ui.selector.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.ui.R;
import com.velnevik.base.ui.selector.file.fragment.FileListFragment;
import com.velnevik.base.ui.util.JQBaseOpenFileUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.sdktools.util.JQEMMSdkUtil;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.util.ArrayList;

public class FileChooserActivity extends BaseActivity implements
		FileListFragment.Callbacks {

	private TextView mTitleTv;
	
	private TextView mNumTv;


	/**
	 * 外部存储根目录，未传入路径时作为初始路径
	 */
	public static final String EXTERNAL_BASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * 初始路径参数的key，可选
	 */
	public static final String PATH = "filePath";

	/**
	 * 用于记录当前目录路径
	 */
	private ArrayList<String> mPaths = new ArrayList<String>();

	private FragmentManager mFragmentManager;

	/**
	 * Shows a long toast when external media is removed; it is registered only between onResume
	 * and onPause.
	 */
	private BroadcastReceiver mStorageListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, R.string.jq_file_toast_storage_removed,
					Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * 初始路径
	 */
	private String mPath = "";

	/**
	 * 存储当前选中的文件路径资源
	 */
	private ArrayList<String> selected = new ArrayList<String>();

	/**
	 * Returns the live list rather than a copy, so callers see and can change the current
	 * selection.
	 */
	public ArrayList<String> getSelected() {
		return selected;
	}
	
	/**
	 * Preselected paths go under "data" only when the list is non-empty, so an empty list behaves
	 * like null; the mode extra is absent, so the chooser runs in selection mode.
	 */
	public static void launch(Activity activity,ArrayList<String> selected,int requestCode){
		Intent intent = new Intent(activity, FileChooserActivity.class);
		 if (selected != null && selected.size()>0){
			 intent.putExtra("data", selected);
		 }
		 activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Same as the first launch, but a non-empty path is also passed under the same key as PATH and
	 * becomes the start folder.
	 */
	public static void launch(Activity activity,ArrayList<String> selected,String path,int requestCode){
		Intent intent = new Intent(activity, FileChooserActivity.class);
		if (selected != null && selected.size()>0){
			intent.putExtra("data", selected);
		}
		if (!TextUtils.isEmpty(path)){
			intent.putExtra("filePath", path);
		}
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * @param activity
	 * @param isOpenFile 是否是打开文件,true:直接打开文件;false:选择文件
	 * @param requestCode
	 */
	public static void launch(Activity activity,String path,boolean isOpenFile,int requestCode){
		Intent intent = new Intent(activity, FileChooserActivity.class);
		if (!TextUtils.isEmpty(path)){
			intent.putExtra("filePath", path);
		}
		intent.putExtra("openFile", isOpenFile);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Read once in onCreate, then passed to every new fragment and checked in onFileSelected.
	 */
	public boolean openFile = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jq_base_file_choose);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mNumTv = (TextView) findViewById(R.id.file_choice_num_tv);
		showBackButton();
		openFile = getIntent().getBooleanExtra("openFile", false);
		
		// Preselected paths are copied into selected, so the counter and the confirm check start
		// from them.
		if (getIntent().getStringArrayListExtra("data") != null){
			ArrayList<String> list = getIntent().getStringArrayListExtra("data");
			if (list != null && list.size()>0){
				selected.addAll(list);
			}
		}
		// The cancel button and the bottom confirm bar exist only in selection mode; in open mode
		// nothing can be returned through them.
		if (!openFile){
			showRightButton(R.string.jq_file_cancel);
			initBottomLayout();
		}
		mFragmentManager = getSupportFragmentManager();

		// On a first start the stack is seeded with the start path and the first fragment is
		// added. After recreation only the path and stack are restored and no fragment is added
		// here.
		if (savedInstanceState == null) {
			mPath = getIntent().getStringExtra(PATH);

			if (TextUtils.isEmpty(mPath)) {
				mPath = EXTERNAL_BASE_PATH;
			}
			mPaths.add(mPath);

			replaceFragment(mPath);
		} else {
			mPath = savedInstanceState.getString(PATH);
			mPaths = savedInstanceState.getStringArrayList("paths");
		}
	}

	/**
	 * 设置右侧button
	 * 子类可以通过这个方法来设置右侧按钮的text
	 */
	protected void showRightButton(int string) {
		// Zero or negative values are not treated as resource ids and are ignored.
		if (string > 0) {
			try {
				this.showRightButton(getString(string));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置右侧button
	 * 子类可以通过这个方法来设置右侧按钮
	 */
	protected void showRightButton(String string) {
		try {
			// The button is set up only when the layout has a header_bar_tv_more view; otherwise
			// the call does nothing.
			if (this.findViewById(R.id.header_bar_tv_more) != null) {
				TextView right = (TextView) this
						.findViewById(R.id.header_bar_tv_more);
				right.setText(string);
				right.setVisibility(View.VISIBLE);
				right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickRightButton();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击右侧按钮
	 */
	protected void onClickRightButton() {
		// Finishes without setting a result, so the caller receives RESULT_CANCELED.
		finish();
	}
	
	private void initBottomLayout() {
		try {
			// The bar is made visible only when a top background color is configured; the counter
			// and confirm listener are set up either way.
			String background = JQEMMSdkUtil.getTopBackgroundColor(this);
			if (!TextUtils.isEmpty(background)) {
				RelativeLayout choiceLayout = (RelativeLayout) findViewById(R.id.choice_layout);
				choiceLayout.setBackgroundColor(Color.parseColor(background));
				choiceLayout.setVisibility(View.VISIBLE);
			}
			String titleColor = JQEMMSdkUtil.getTitleTextColor(this);
			mNumTv.setText(getString(R.string.jq_file_choice_num,
					selected.size()));
			final TextView confirm = (TextView) findViewById(R.id.file_comfirm_tv);
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirming with nothing selected only shows a toast; otherwise the full list
					// is returned under "select_result" with RESULT_OK.
					if (selected.size() == 0) {
						Toast.makeText(FileChooserActivity.this,
								R.string.jq_file_toast_choice_file,
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("select_result", selected);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			if (!TextUtils.isEmpty(titleColor)) {
				mNumTv.setTextColor(Color.parseColor(titleColor));
				confirm.setTextColor(Color.parseColor(titleColor));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setTitleText(String title) {
		mTitleTv.setText(title);
	}

	protected void setTitleText(int resid) {
		mTitleTv.setText(resid);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here mirrors the registration in onResume; unregisterReceiver throws if
		// the receiver is not registered, so the two calls must stay paired.
		unregisterStorageListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerStorageListener();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PATH, mPath);
		outState.putStringArrayList("paths", mPaths);
	}

	
	/**
	 * 切换文件的选中状态，超过50M的文件不可选
	 * 
	 * @param file
	 * @return
	 */
	private boolean addFileWithResult(File file) {
		if (file != null) {
			long size = JQFileUtil.getFileSize(file);
			if (size > (50 * 1024 * 1024)) {
				Toast.makeText(this, R.string.jq_file_toast_file_too_largest,
						Toast.LENGTH_SHORT).show();
			} else {
				if (selected == null) {
					selected = new ArrayList<String>();
				}
				String path = file.getAbsolutePath();
				if (selected.contains(path)) {
					selected.remove(path);
				} else {
					selected.add(path);
				}
				mNumTv.setText(getString(R.string.jq_file_choice_num,
						selected.size()));
				return true; 
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back first climbs one folder by popping the stack and showing the new top entry; only at
		// the start folder does it leave the activity.
		if (mPaths.size() > 1) {
			mPaths.remove(mPaths.size() - 1);
			replaceFragment(mPaths.get(mPaths.size() - 1));
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onFileSelected(File file) {
		if (file != null) {
			// A directory tap pushes its absolute path so Back can return to the folder it came
			// from.
			if (file.isDirectory()) {
				replaceFragment(file.getAbsolutePath());
				mPaths.add(file.getAbsolutePath());
			} else {
				// In selection mode the result of the toggle is returned to the fragment. In open
				// mode the file is handed to JQBaseOpenFileUtil and false is returned.
				if (!openFile){
					return addFileWithResult(file);
				}else {
					JQBaseOpenFileUtil.openFileByJQReader(FileChooserActivity.this,
							file.getAbsolutePath(), JQFileUtil.getFileName(file.getAbsolutePath()));
				}
			}
		} else {
			Toast.makeText(FileChooserActivity.this,
					R.string.jq_file_toast_error_selecting_file,
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	private void replaceFragment(String path) {
		// A new fragment is built for each folder and replaces whatever is in R.id.content, so
		// only one listing exists at a time.
		FileListFragment fileListFragment = FileListFragment.newInstance(path,openFile);

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.content, fileListFragment);
		ft.commit();

		try {
			// The title is the generic chooser text when the stack holds exactly one entry, and
			// the folder's own name otherwise.
			if (mPaths.size() == 1) {
				setTitleText(getString(R.string.jq_file_title_chooice_file));
			} else {
				setTitleText(new File(path).getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerStorageListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		registerReceiver(mStorageListener, filter);
	}

	private void unregisterStorageListener() {
		unregisterReceiver(mStorageListener);
	}

}
