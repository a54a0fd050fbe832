/*
 * Full-screen image browser: a pager of zoomable photo views, one per URL in the images extra,
 * loaded by Universal Image Loader with memory and disk caching. launch packs the URL array, the
 * start position and the allowSave flag into the intent. setData reads them back, opens the pager
 * at that position and shows a 1-based page counter that the page listener keeps in step with pos.
 * When saving is allowed, a download icon appears. Tapping it copies the current image's
 * disk-cache file into an image folder on external storage through fileChannelCopy.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览界面
 */
public class EMMPhotoBrowserActivity extends BaseActivity implements View.OnClickListener {

	private String[] imageArray;
	private CustomViewPager mViewPager;
	private TextView numberTv;
	private ImageView downloadIv;
	/**
	 * Index of the page on screen: taken from the intent, then updated by onPageSelected, and read
	 * by the download tap.
	 */
	private int pos;
	private boolean allowSave = false;	//true允许保存图片到本地
	private String cacheImgPath;
	private String saveImgPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emm_activity_photo_browser);
		setSwipeBackEnable(false);
		showBackButton();
		initView();
		setData();
		initLisenter();
	}

	private void initLisenter() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				pos = i;
				if (imageArray != null) {
					// i+1 is added before the string is joined, so page 0 of 5 images reads 1/5.
					numberTv.setText(i+1 + "/" + imageArray.length);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		downloadIv.setOnClickListener(this);
	}

	private void initView() {
		mViewPager = (CustomViewPager) findViewById(R.id.view_pager);
		numberTv = (TextView) findViewById(R.id.page_num);
		downloadIv = (ImageView) findViewById(R.id.download);
	}

	private void setData() {
		imageArray = getIntent().getStringArrayExtra("images");
		pos = getIntent().getIntExtra("pos", 0);
		allowSave = getIntent().getBooleanExtra("allowSave", false);
		// Without an images extra, no adapter is set and the counter keeps its earlier text.
		if (imageArray != null) {
			mViewPager.setAdapter(new SamplePagerAdapter(this, imageArray));
			mViewPager.setCurrentItem(pos);
			numberTv.setText(pos+1 + "/" + imageArray.length);
		}
		// The download icon is only made visible here; when saving is not allowed, its visibility
		// stays as it was.
		if (allowSave) {
			downloadIv.setVisibility(View.VISIBLE);
		}
		// 图片缓存路径
		cacheImgPath = Environment.getExternalStorageDirectory() +
				"/emm/cache/image/";
		// 图片保存路径
		saveImgPath = Environment.getExternalStorageDirectory() +
				"/emm/image/";
	}

	public static void launch(Context from, String[] images, int pos, boolean allowSave) {
		Intent emmPhotoBrowserIntent = new Intent(from, EMMPhotoBrowserActivity.class);
		emmPhotoBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emmPhotoBrowserIntent.putExtra("images",images);
		emmPhotoBrowserIntent.putExtra("pos",pos);
		emmPhotoBrowserIntent.putExtra("allowSave", allowSave);
		from.startActivity(emmPhotoBrowserIntent);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.download) {
			// Saving needs mounted external storage; otherwise a failure toast is shown and
			// nothing is written.
			if (!Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED )) {
				Toast.makeText(this,
						getResources().getString(R.string.emm_browser_save_failed),
						Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String imgUrl = imageArray[pos];
			// The copy is read from the loader's disk cache entry for this URL, which the
			// adapter's cacheOnDisk option fills when the image is displayed.
			File cashImgFile = ImageLoader.getInstance().getDiscCache().get(imgUrl);
			String cashImgPath = cashImgFile.getPath();
			File cashFile = new File(cashImgPath);
			// The file name is the part after the last slash, so a URL ending in /a/photo.jpg is
			// saved as photo.jpg.
			String fileName = imgUrl.substring(imgUrl.lastIndexOf("/")+1,imgUrl.length());
			File saveDir = new File(saveImgPath);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			File saveFile = new File(saveImgPath + fileName);
			// An existing file of that name counts as already saved, and the success toast appears
			// without a new copy.
			if (saveFile.exists()) {
				Toast.makeText(EMMPhotoBrowserActivity.this,
						getResources().getString(R.string.emm_browser_successfully_saved) + saveFile.getAbsolutePath(),
						Toast.LENGTH_SHORT)
						.show();
			} else if(fileChannelCopy(cashFile, saveFile)){
				Toast.makeText(EMMPhotoBrowserActivity.this,
						getResources().getString(R.string.emm_browser_successfully_saved) + saveFile.getAbsolutePath(),
						Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(EMMPhotoBrowserActivity.this,
						getResources().getString(R.string.emm_browser_save_failed_sdk),
						Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	static class SamplePagerAdapter extends PagerAdapter {

		private String[] imageUrls;
		private Context mContext;
		private DisplayImageOptions options;

		public SamplePagerAdapter(Context mContext, String[] imageUrls) {
			this.imageUrls = imageUrls;
			this.mContext = mContext;
			// ARGB_8888 keeps full color depth; the disk cache enabled here is what the download
			// button copies from.
			options = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Each page gets a new PhotoView that is also returned as the page key, so
			// isViewFromObject can compare by identity and destroyItem removes that same view.
			ImageLoader.getInstance().displayImage(imageUrls[position], photoView, options, new AnimateFirstDisplayListener());
			container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
					ViewPager.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

	}

	/** 图片监听 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance for the life of the process, and each
		 * URI fades in over 500 ms only on its first completed load. The synchronized wrapper
		 * makes each contains and add call atomic on its own.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/** 高效文件流拷贝 */
	public static boolean fileChannelCopy(File srcFile, File destFile) {

		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		boolean copied = false;

		try {
			inputStream = new FileInputStream(srcFile);
			outputStream = new FileOutputStream(destFile);
			inputChannel = inputStream.getChannel();
			outputChannel = outputStream.getChannel();
			// transferTo copies from offset 0 for the source's full size in one call.
			inputChannel.transferTo(0, inputChannel.size(), outputChannel);
			copied = true;
		} catch (IOException e) {
			e.printStackTrace();
			// On a failed open or copy, false is returned; the finally block still runs and closes
			// whatever was opened.
			return false;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (inputChannel != null) {
					inputChannel.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (outputChannel != null) {
					outputChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// a failed close counts as a failed copy
				copied = false;
			}
		}
		return copied;
	}

}
