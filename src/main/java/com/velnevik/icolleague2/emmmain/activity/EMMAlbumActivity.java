/*
 * Shows an album of files kept in a sandbox container as a three-column grid, with a zoom-in
 * preview and a multi-select delete mode. initData reads a comma-joined list of paths and builds
 * urls and a matching ThumbViewInfo list. It then binds an adapter that loads images from
 * decrypted bytes and copies videos out to temporary files. Taps open the preview while the edit
 * bars are hidden and toggle selection while they are shown; a long press enters edit mode.
 * Deletion runs on a worker thread, then prunes the lists on the main thread and signals the
 * handler to refresh. Thumbnail screen rects for the preview animation are recomputed when the
 * window gains focus and whenever scrolling stops.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.container.SharedPreFile;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.util.PreviewLayout;
import com.velnevik.icolleague2.emmmain.util.RecyclerViewItemDecoration;
import com.velnevik.icolleague2.emmmain.util.ThumbViewInfo;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMMAlbumActivity extends LauncherBaseActivity {
    private TextView mTitleTv;
    private LinearLayout mHavePicAndVid;
    private RelativeLayout mHaveNone;

    private LinearLayout mTopEdit;
    private LinearLayout mBottomEdit;

    private TextView mCancel;
    private TextView mDelete;
    private TextView mChoose;
    private TextView mAllChoose;
    //这个是RecyclerView的布局
    private LinearLayout.LayoutParams mLayoutParams;

    private RecyclerView mRecyclerView;
    /**
     * Paths of the album entries in display order; an item's adapter position indexes this list.
     */
    private List<String> urls;
    /**
     * Check-mark views keyed by the adapter position they were last bound to; rows that were never
     * bound have no entry, so lookups can return null.
     */
    private Map<Integer, ImageView> mCheckBox;
    /**
     * Selected positions kept as decimal strings, e.g. "3", so contains and remove compare by
     * value rather than by index.
     */
    private List<String> deleteURLs;
    /**
     * Paths removed by the worker thread, held until the main thread drops them from urls and
     * mThumbViewInfoList.
     */
    private List<String> deleteFilePath;
    private File tempFile;
    /**
     * Path of the most recent video copy; each bind overwrites it, so tempFiles is what tracks
     * every copy.
     */
    private String tempFilePath;
    // Every video copy made for the grid, all deleted in onDestroy.
    private Set<File> tempFiles = new HashSet<>();
    private BaseQuickAdapter mAdapter;

    private static final String TAG = EMMAlbumActivity.class.getSimpleName();
    private GridLayoutManager mGridLayoutManager;
    //动画预览的一些参数
    private int[] mPadding = new int[4];
    /**
     * Width and height of a visible thumbnail; a product of zero means no cell has been measured
     * yet.
     */
    private int mSolidWidth = 0;
    private int mSolidHeight = 0;
    /**
     * Global visible rect of the grid, taken when the window gains focus; off-screen items are
     * placed just above or below it.
     */
    private Rect mRVBounds = new Rect();
    /**
     * 状态栏高度
     */
    private int mStatusBarHeight;
    private FrameLayout mContentContainer;
    private PreviewLayout mPreviewLayout;
    private List<ThumbViewInfo> mThumbViewInfoList;
    /**
     * Set to 1 only after the grid and its listeners exist, so focus changes compute bounds only
     * when there is a grid to measure.
     */
    private int times = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_album);
        initView();
        initData();
        showBackButton();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mTitleTv = findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText(getResources().getString(R.string.emm_laucnher_album));
        mHavePicAndVid = findViewById(R.id.emm_album_have_result);
        mHaveNone = findViewById(R.id.emm_album_no_result);
        mTopEdit = findViewById(R.id.emm_top_edit);
        mBottomEdit = findViewById(R.id.emm_bottom_edit);
        mCancel = findViewById(R.id.emm_album_cancel_tv);
        mDelete = findViewById(R.id.emm_message_delete_tv);
        mChoose = findViewById(R.id.emm_message_selectumber_tv);
        mAllChoose =  findViewById(R.id.emm_message_toview_tv);
        // The status bar height is read from the platform dimension named "status_bar_height" and
        // later subtracted from every thumbnail rect.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
        // The preview layout is added on top of the activity's root content view, not inside the
        // grid.
        mContentContainer = findViewById(android.R.id.content);
        mRecyclerView = findViewById(R.id.recycler_view);
        //初始化布局方式
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        mLayoutParams = new LinearLayout.LayoutParams(dm.widthPixels/3,dm.widthPixels/3);
        mCheckBox = new HashMap<>();
        deleteURLs = new ArrayList<>();
        deleteFilePath = new ArrayList<>();
        mThumbViewInfoList = new ArrayList<>();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The stored value is a comma-joined list of paths, e.g. "a.jpg,b.mp4" becomes two
        // entries; an empty value shows the no-result layout and builds no adapter or listeners.
        String str = EMMInternalUtil.getShareFileContainer(this, "emm_album").getString("emm_album", new String());
        if (str != null && !str.isEmpty()) {
            mHaveNone.setVisibility(View.GONE);
            mHavePicAndVid.setVisibility(View.VISIBLE);
            String[] strings = str.split(",");
            urls = new ArrayList<>();
            for(String s : strings){
                urls.add(s);
            }

            //初始化预览的数据
            for (int i = 0; i < urls.size(); i++) {
                // The index stored in each ThumbViewInfo equals its position at build time;
                // deletion matches thumbs by their path, as it does urls.
                mThumbViewInfoList.add(new ThumbViewInfo(urls.get(i), i));
            }

            // Three columns match the one-third cell width and the i % 3 column arithmetic in the
            // bounds methods.
            mGridLayoutManager = new GridLayoutManager(this, 3);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.setHasFixedSize(true);
            RecyclerViewItemDecoration maDecoration = new RecyclerViewItemDecoration(this, 5, getResources().getColor(R.color.white));    //设置项间距
            //RecyclerView添加设置好的Decoration
            mRecyclerView.addItemDecoration(maDecoration);
                mAdapter = new BaseQuickAdapter<String>(R.layout.emm_item_pic_thumb, urls) {
                    @Override
                    protected void convert(BaseViewHolder baseViewHolder, String s) {
                        // Each cell gets the shared square layout params, giving the grid a
                        // uniform size on every bind.
                        baseViewHolder.itemView.setLayoutParams(mLayoutParams);
                        ImageView mCheck = baseViewHolder.getView(R.id.emm_check_box);
                        // A rebound row shows whether its current position is selected.
                        mCheck.setVisibility(deleteURLs.contains(baseViewHolder.getLayoutPosition() + "") ? View.VISIBLE : View.GONE);
                        // Click handlers look up this map by adapter position; a rebound row takes the
                        // entry of its new position.
                        mCheckBox.put(baseViewHolder.getLayoutPosition(), mCheck);
                        FileContainer fileContainer = EMMInternalUtil.getFileContainer(EMMAlbumActivity.this);
                        ImageView imageView = baseViewHolder.getView(R.id.thumb_iv);
                        // Only the last character decides the type: a path ending in "g", such as
                        // "x.jpg" or "x.png", is treated as an image and any other ending, such as
                        // "x.mp4", as a video.
                        String substring = s.substring(s.length()-1, s.length());
                        if(substring.equals("g")){
                            // Images are loaded straight from the container's bytes, with Glide's
                            // memory and disk caches turned off for the load.
                            byte[] bytes = fileContainer.getBytes(s);
                            Glide.with(EMMAlbumActivity.this).load(bytes).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                        }else{
                            // 把加密的视频临时缓存出来
                            tempFilePath = getFilesDir().getPath() + File.separator + "MediaApp" + s;
                            tempFile = new File(tempFilePath);
                            tempFiles.add(tempFile);
                            // Videos are copied out to a file under the app's files directory so
                            // Glide can load a frame from a file URI; the copy is made again on
                            // every bind.
                            EMMInternalUtil.getFileContainer(EMMAlbumActivity.this).copyFileOut(s, tempFilePath);
                            Glide.with(EMMAlbumActivity.this)
                                    .load(Uri.fromFile(tempFile))
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(imageView);
                        }
                    }
                };
            mRecyclerView.setAdapter(mAdapter);

            times = 1;
            // Listeners are attached only here, once the adapter exists and urls is not null.
            initListener();
        } else {
            mHavePicAndVid.setVisibility(View.GONE);
            mHaveNone.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        //sdk中BaseQuickAdapter提供的点击事件监听
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Hidden edit bars mean browse mode, so a tap opens the preview at that position;
                // shown bars mean edit mode, so a tap toggles selection.
                if (mTopEdit.getVisibility() == View.GONE && mBottomEdit.getVisibility() == View.GONE) {
                    mPreviewLayout = new PreviewLayout(EMMAlbumActivity.this);
                    // The preview receives the whole thumbnail list plus the tapped index and
                    // animates from the bounds stored in that list.
                    mPreviewLayout.setData(mThumbViewInfoList, position);
                    mPreviewLayout.startScaleUpAnimation();
                    mContentContainer.addView(mPreviewLayout);
                } else {
                    // mCheckBox.get(position) relies on the row having been bound at this
                    // position, which a visible, tappable row has been.
                    if (mCheckBox.get(position).getVisibility() == View.GONE) {
                        mCheckBox.get(position).setVisibility(View.VISIBLE);
                        deleteURLs.add(position + "");
                        mChoose.setText(getString(R.string.emm_message_selected) + " " + deleteURLs.size());
                    } else {
                        mCheckBox.get(position).setVisibility(View.GONE);
                        deleteURLs.remove(position + "");
                        mChoose.setText(getString(R.string.emm_message_selected) + " " + deleteURLs.size());
                    }
                }
            }

            //长按
            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
                // A long press only enters edit mode from browse mode; in edit mode it changes
                // nothing, and a plain tap handles selection.
                if((mTopEdit.getVisibility() == View.GONE) && (mBottomEdit.getVisibility() == View.GONE)){
                    mCheckBox.get(position).setVisibility(View.VISIBLE);
                    deleteURLs.add(position + "");
                    mChoose.setText("\u5df2\u9009 " + deleteURLs.size());
                    mTopEdit.setVisibility(View.VISIBLE);
                    mBottomEdit.setVisibility(View.VISIBLE);
                }
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the selection and hides every check view that was bound, leaving
                // edit mode.
                deleteURLs.clear();
                mTopEdit.setVisibility(View.GONE);
                mBottomEdit.setVisibility(View.GONE);
                for (ImageView iv : mCheckBox.values()) {
                    if (iv.getVisibility() == View.VISIBLE) {
                        iv.setVisibility(View.GONE);
                    }
                }
            }
        });

        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets a copy of the selection, so the worker iterates its own list
                // while the handler clears deleteURLs.
                if(deleteURLs.size() != 0){
                    showDeleteDialog(new ArrayList<>(deleteURLs));
                }else{
                    // With nothing selected, Delete just leaves edit mode without asking.
                    mTopEdit.setVisibility(View.GONE);
                    mBottomEdit.setVisibility(View.GONE);
                }
            }
        });

        mAllChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < urls.size(); i++) {
                    // Only unselected items are added, so "select all" never puts the same
                    // position in the list twice; rows not bound yet show their check when bound.
                    if (!deleteURLs.contains(i + "")) {
                        if (mCheckBox.get(i) != null) {
                            mCheckBox.get(i).setVisibility(View.VISIBLE);
                        }
                        deleteURLs.add(i + "");
                    }
                }
                // The counter shows the total selected, e.g. 12 after select-all on 12 items,
                // whatever was selected before.
                mChoose.setText(getString(R.string.emm_message_selected) + " " + deleteURLs.size());
            }
        });
        // Thumbnail bounds are refreshed each time scrolling comes to rest, keeping the preview's
        // start rects in step with the visible rows.
        mRecyclerView.addOnScrollListener(new MyRecyclerOnScrollListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every temporary video copy made while binding cells.
        for(File file : tempFiles){
            file.delete();
        }
    }

    /**
     * 通用提示弹窗
     * @param deleteList  要删除的下标集合
     */
    public void showDeleteDialog(final List<String> deleteList)
    {
        EMMDialog.showActionDialog(this, getString(R.string.delete_photo_video), getString(R.string.cancel), getString(R.string.auto_service_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        DialogUtil.getInstance().showProgressDialog(EMMAlbumActivity.this);
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                FileContainer fileContainer = EMMInternalUtil.getFileContainer(EMMAlbumActivity.this);
                                SharedPreFile sharedPreFile = EMMInternalUtil.getShareFileContainer(EMMAlbumActivity.this, "emm_album");
                                // Each entry is a position string turned back into an index into
                                // urls, which is read before the main thread removes anything, so
                                // positions still match their paths here.
                                for(String s : deleteList){
                                    int position = Integer.valueOf(s);
                                    String deleteString = urls.get(position);
                                    deleteFilePath.add(deleteString);
                                    if(fileContainer.deleteFile(deleteString)){
                                        String urlString = sharedPreFile.getString("emm_album", new String());
                                        String temp = "";
                                        // With a comma present, "path," is removed first; if that
                                        // changed nothing, the path was last, so ",path" is
                                        // removed instead. E.g. "a,b" minus b becomes "a" by the
                                        // second step.
                                        if(urlString.contains(",")){
                                            temp = urlString.replaceAll(deleteString+",", "");
                                            if(urlString.equals(temp)){
                                                temp = temp.replaceAll(","+deleteString, "");
                                            }
                                        }
                                        // Without a comma the list held a single entry, so temp
                                        // stays "" and the stored list is emptied.
                                        sharedPreFile.edit().putString("emm_album", temp);
                                    }else {
                                        // Each failed container delete posts a failure message, so
                                        // several failures can show several toasts.
                                        handler.sendEmptyMessage(1);
                                    }
                                }
                                // The grid and the preview read these lists on the main thread, so
                                // they are changed there too.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Thumbs are matched by their path, like urls below, since
                                        // positions shift after each deletion.
                                        for(String deleteString : deleteFilePath) {
                                            Iterator<ThumbViewInfo> it = mThumbViewInfoList.iterator();
                                            while (it.hasNext()) {
                                                if (it.next().getUrl().equals(deleteString)) {
                                                    it.remove();
                                                    break;
                                                }
                                            }
                                        }
                                        for(String s : deleteFilePath){
                                            urls.remove(s);
                                        }
                                        // Cleared so the next deletion starts with an empty path
                                        // list.
                                        deleteFilePath.clear();
                                        // The check box map is refilled as rows bind again after
                                        // notifyDataSetChanged.
                                        mCheckBox.clear();
                                        // Sent after the lists are pruned, so the handler's
                                        // notifyDataSetChanged and refreshUI see the new urls.
                                        handler.sendEmptyMessage(0);
                                    }
                                });
                            }
                        }.start();
                        mTopEdit.setVisibility(View.GONE);
                        mBottomEdit.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Created when the activity is constructed on the main thread, so messages posted by the
     * worker run on the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The grid is refreshed for both outcomes, before the message code is checked.
            mAdapter.notifyDataSetChanged();
            if(msg.what == 0){
                DialogUtil.getInstance().cancelProgressDialog();
                refreshUI();
                Toast.makeText(EMMAlbumActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                // Selection is cleared after success or failure, since the positions it names no
                // longer line up with urls.
                deleteURLs.clear();
            }else if(msg.what == 1){
                DialogUtil.getInstance().cancelProgressDialog();
                Toast.makeText(EMMAlbumActivity.this, getString(R.string.delete_failure), Toast.LENGTH_SHORT).show();
                deleteURLs.clear();
            }
        }
    };

    private void refreshUI(){
        // An empty urls after deletion swaps back to the no-result layout.
        if(urls.size() == 0){
            mHavePicAndVid.setVisibility(View.GONE);
            mHaveNone.setVisibility(View.VISIBLE);
        }else{
            mHavePicAndVid.setVisibility(View.VISIBLE);
            mHaveNone.setVisibility(View.GONE);
        }
    }

    public void onBack(View view) {
        // Only the header's back icon closes the screen.
        if (view.getId() == R.id.emm_left_iv_desktop) {
            finish();
        }
    }

    private class MyRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //滚动停止
                assembleDataList();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is the first moment the grid has been laid out, so its global rect is captured
        // here before bounds are computed.
        if (times == 1 && hasFocus) {
            mRecyclerView.getGlobalVisibleRect(mRVBounds);
            assembleDataList();
        }
    }

    /**
     * Both passes start at the first completely visible item: forward covers it and everything
     * after, backward covers everything before, so every ThumbViewInfo gets bounds.
     */
    private void assembleDataList() {
        // item 进行计算
        computeBoundsForward(mGridLayoutManager.findFirstCompletelyVisibleItemPosition());
        computeBoundsBackward(mGridLayoutManager.findFirstCompletelyVisibleItemPosition());
    }

    private void computeBoundsForward(int firstCompletelyPosition) {
        Rect bounds;
        for (int i = firstCompletelyPosition; i < mThumbViewInfoList.size(); i++) {
            View child = mGridLayoutManager.findViewByPosition(i);
            bounds = new Rect();
            if (child != null) {
                ImageView imageView = (ImageView) child.findViewById(R.id.thumb_iv);
                // Items here are at or below the top of the grid, so their top-left corner is
                // intact even when a cell is clipped at the bottom; the size is added from the
                // measured cell.
                imageView.getGlobalVisibleRect(bounds);
                //当前控件宽高
                if (mSolidWidth * mSolidHeight == 0) {
                    mPadding[0] = imageView.getPaddingLeft();
                    mPadding[1] = imageView.getPaddingTop();
                    mPadding[2] = imageView.getPaddingRight();
                    mPadding[3] = imageView.getPaddingBottom();
                    mSolidWidth = bounds.width();
                    mSolidHeight = bounds.height();
                }
                bounds.left += mPadding[0];
                bounds.top += mPadding[1];
                bounds.right = bounds.left + mSolidWidth - mPadding[2];
                bounds.bottom = bounds.top + mSolidHeight - mPadding[3];

            } else {
                // Off-screen items below are placed in their column just under the grid, e.g.
                // index 7 with width 360 and zero padding gives left 360 and right 720.
                bounds.left = (i % 3) * mSolidWidth + mPadding[0];
                bounds.top = mRVBounds.bottom + mPadding[1];
                bounds.right = bounds.left + mSolidWidth - mPadding[2];
                bounds.bottom = bounds.top + mSolidHeight - mPadding[3];
            }
            // Global coordinates include the status bar, so each rect is shifted up by its height.
            bounds.offset(0, -mStatusBarHeight);
            mThumbViewInfoList.get(i).setBounds(bounds);
        }
    }

    private void computeBoundsBackward(int firstCompletelyPosition) {
        Rect bounds;
        for (int i = (firstCompletelyPosition - 1); i >= 0; i--) {
            View child = mGridLayoutManager.findViewByPosition(i);
            bounds = new Rect();
            if (child != null) {
                ImageView imageView = (ImageView) child.findViewById(R.id.thumb_iv);
                // Items above the first completely visible one may be clipped at the top, so the
                // rect is built up from the intact bottom edge.
                imageView.getGlobalVisibleRect(bounds);
                bounds.left += mPadding[0];
                bounds.bottom -= mPadding[3];
                bounds.right = bounds.left + mSolidWidth - mPadding[2];
                bounds.top = bounds.bottom - mSolidHeight + mPadding[1];

            } else {
                bounds.left = (i % 3) * mSolidWidth + mPadding[0];
                // Off-screen items above are placed in their column with their bottom on the
                // grid's top edge.
                bounds.bottom = mRVBounds.top - mPadding[3];
                bounds.right = bounds.left + mSolidWidth - mPadding[2];
                bounds.top = bounds.bottom - mSolidHeight + mPadding[1];
            }
            bounds.offset(0, -mStatusBarHeight);
            mThumbViewInfoList.get(i).setBounds(bounds);
        }
    }

    @Override
    public void onBackPressed() {
        // If the top child of the content view is the preview, Back plays its scale-down animation
        // instead of leaving the screen.
        if (mContentContainer.getChildAt(mContentContainer.getChildCount() - 1) instanceof PreviewLayout) {
            mPreviewLayout.startScaleDownAnimation();
        } else {
            super.onBackPressed();
        }
    }
}
