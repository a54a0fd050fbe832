/*
 * Full-screen pager viewer for a list of photos passed in the launching Intent, with a "current /
 * total" counter in the title bar and in a bottom label. The static launch helpers pack the list,
 * the start index and an h5Image flag as extras. onCreate unpacks them, builds an
 * ImagePagerAdapter over the same list and updates both counters as pages change. Only when
 * h5Image is set does a click on an image open an action sheet. Its single item downloads the
 * image on a worker thread and copies it into the camera folder, posting results back as toasts on
 * the UI thread.
 */
package com.velnevik.icolleague2.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.adapter.ImagePagerAdapter;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomViewPager;

import java.io.File;
import java.util.ArrayList;

public class LookPicActivity extends BaseActivity {

    private CustomViewPager pager;
    private ImagePagerAdapter imagePagerAdapter;

    /**
     * The list is shared with the adapter and read again in onPageSelected, so its size is the
     * total shown in both counters.
     */
    private ArrayList<BasePhotoBean> mDataList;
    private TextView mNum;
    /**
     * Zero-based index of the visible page; the counters show it plus one.
     */
    private int currentPosition;
    private TextView mBackTv;
    private TextView mTitleTv;
    /**
     * Set only from the "h5Image" extra; it decides whether image clicks open the save menu.
     */
    private boolean h5Image;
    public static final String HIDE_TITLE_KEY = "hide_title_key";
    private boolean hideTitle;

    // 在这里专门设置一个单图片点击的监听
    private AdapterOnItemOperate adapterOnItemOperate = new AdapterOnItemOperate() {
        @Override
        public void onItemOperate(int action) {
        }

        @Override
        public void onItemClick(String picUrl, Object... params) {
            if (h5Image) {
                showOperateDialog(picUrl, params);
            }
        }
    };

    /**
     * 当查看一幅图片时调用这个函数
     */
    public static void luanch(Context context, ArrayList<BasePhotoBean> urls, int index) {
        Intent intent = new Intent(context, LookPicActivity.class);
        intent.putExtra("images", urls);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    public static void luanch(Context context, ArrayList<BasePhotoBean> urls, int index, boolean h5Image) {
        Intent intent = new Intent(context, LookPicActivity.class);
        intent.putExtra("images", urls);
        intent.putExtra("index", index);
        intent.putExtra("h5Image", h5Image);
        // An h5Image launch also hides the top layout, because HIDE_TITLE_KEY is put as true along
        // with it.
        if(h5Image){
            intent.putExtra(HIDE_TITLE_KEY, true);
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_look_pic);
        setSwipeBackEnable(false);

        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mBackTv.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        h5Image = getIntent().getBooleanExtra("h5Image", false);
        hideTitle = getIntent().getBooleanExtra(HIDE_TITLE_KEY, false);
        if(hideTitle){
            findViewById(R.id.topLayout).setVisibility(View.GONE);
        }
        // Missing extras fall back to index 0 and, for the images, null.
        currentPosition = getIntent().getIntExtra("index", 0);
        mDataList = (ArrayList<BasePhotoBean>) getIntent().getSerializableExtra("images");
        mNum = (TextView) findViewById(R.id.page_num);
        if (mDataList != null) {
            // For example, index 2 in a list of five gives "3/5".
            mNum.setText((currentPosition + 1) + "/" + mDataList.size());
            mTitleTv.setText((currentPosition + 1) + "/" + mDataList.size());
        }

        // With a null list or a single image both counters are hidden. Otherwise only the title is
        // made visible, and mNum keeps the visibility its layout gives it.
        if (mDataList == null || mDataList.size() == 1) {
            mTitleTv.setVisibility(View.GONE);
            mNum.setVisibility(View.GONE);
        } else {
            mTitleTv.setVisibility(View.VISIBLE);
        }

        pager = (CustomViewPager) findViewById(R.id.viewpager);
        pager.setScanScroll(true);
        imagePagerAdapter = new ImagePagerAdapter(this, mDataList);

        imagePagerAdapter.setAdapterOnItemOperate(adapterOnItemOperate);
        pager.setAdapter(imagePagerAdapter);
        pager.setCurrentItem(currentPosition);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                mTitleTv.setText((currentPosition + 1) + "/" + mDataList.size());
                mNum.setText((currentPosition + 1) + "/" + mDataList.size());

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void showOperateDialog(String url, Object... params) {
        ActionSheet mActionSheet = new ActionSheet(this);
        mActionSheet.addMenuItem(R.string.base_menu_save_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = MD5Util.MD5(url);
                // A second click parameter, when given, replaces the MD5-of-URL default name; it
                // is cast to String, so it must be one.
                if (params != null && params.length > 1) {
                    fileName = (String) params[1];
                }
                saveImageToFile(url, fileName);
            }
        });
        mActionSheet.show();
    }

    private void saveImageToFile(final String url, final String fileName) {
        // Glide's get() blocks until the download finishes, so this work cannot run on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String _fileName = fileName;
                    // An empty name, such as one passed in params, falls back to an MD5 string of
                    // the URL.
                    if (TextUtils.isEmpty(_fileName)) {
                        _fileName = MD5Util.encryptMD5Str(url);
                    }
                    // SIZE_ORIGINAL asks Glide for the image without resizing, and get() returns
                    // the downloaded file.
                    File imageFile = Glide.with(LookPicActivity.this).downloadOnly().load(url).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    File file = new File(FilePathUtil.getInstance().getCameraPath() + _fileName + ".png");
                    // If the target already holds a file with the same MD5 digest, the image is
                    // not copied again. The media scanner is still told about the file and the
                    // same success toast is shown.
                    if (file.exists() && TextUtils.equals(MD5Util.getFileMD5(imageFile), MD5Util.getFileMD5(file))) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
                        sendBroadcast(intent);
                        showToast(getString(R.string.base_toast_image_save_path, "DCIM", "Camera"));
                        return;
                    }
                    // Otherwise the downloaded file is copied to the camera path under the same
                    // name, and the scan broadcast then lets gallery apps see it.
                    if (imageFile.exists()) {
                        FileUtil.copyFile(imageFile.getAbsolutePath(), FilePathUtil.getInstance().getCameraPath() + _fileName + ".png");
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
                        sendBroadcast(intent);
                        showToast(getString(R.string.base_toast_image_save_path, "DCIM", "Camera"));
                    } else {
                        showToast(getString(R.string.base_toast_save_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.base_toast_save_fail));
                }
            }
        }.start();
    }

    /**
     * Toasts must be shown on the UI thread, so calls from the worker thread are posted with
     * runOnUiThread; a null message is dropped.
     */
    private void showToast(final String tips) {
        if (tips != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LookPicActivity.this, tips, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Drops the pager's drawing cache and the pager reference, then requests a garbage
        // collection before leaving. Errors here are only logged, so finish still runs.
        try {
            if (null != pager) {
                pager.destroyDrawingCache();
            }
            pager = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        // Plays the activity's exit animation in place of the default transition.
        overridePendingTransition(R.anim.activity_face_out_anim, 0);
    }

}
