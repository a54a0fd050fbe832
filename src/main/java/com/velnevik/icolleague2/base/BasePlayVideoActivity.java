/*
 * Full-screen player for one video attachment given as a BasePhotoBean under the "bean" extra.
 * initData builds the download and thumbnail URLs from the bean's attachId, wires the views and
 * starts playback at once. Pausing the activity swaps the video out for its thumbnail and play
 * button, and tapping play restarts playback. Playback completion, the back button and the system
 * back key all close the screen through onBackPressed with a fade-out.
 */
package com.velnevik.icolleague2.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.RoundProgressBar;
import com.velnevik.icolleague2.view.VideoImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class BasePlayVideoActivity extends BaseActivity {
    private PhotoView smallVedioImageView;
    private ImageView playImage;
    private VideoImageView mVideoView;
    private TextView mBackTv;
    private RoundProgressBar mRoundProgressBar;
    private BasePhotoBean mBasePhotoBean;
    /**
     * Exceptions from starting the activity or from casting the context to Activity are caught and
     * ignored; the transition is set to no animation.
     */
    public static void launch(Context con, BasePhotoBean photoBean) {
        try {
            Intent intent = new Intent(con, BasePlayVideoActivity.class);
            intent.putExtra("bean", photoBean);
            con.startActivity(intent);
            ((Activity) con).overridePendingTransition(0, 0);
        } catch (Exception e) {
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_play_video);
        initView();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mBackTv = (TextView) findViewById(R.id.back);
        smallVedioImageView = (PhotoView) findViewById(R.id.photo_view);
        playImage = (ImageView) findViewById(R.id.base_play_iv);
        mVideoView = (VideoImageView) findViewById(R.id.video_v);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if(getIntent().getSerializableExtra("bean")!=null){
            mBasePhotoBean=(BasePhotoBean) getIntent().getSerializableExtra("bean");
        }

        // Puts the video surface on top of the window so it draws over the thumbnail layers.
        mVideoView.setZOrderOnTop(true);
        smallVedioImageView.setZoomable(false);
        smallVedioImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Passes the progress bar, play button and thumbnail to the video view so it can control
        // them during loading.
        mVideoView.setRoundProgressBar(mRoundProgressBar,playImage,smallVedioImageView);
        // Tapping the background toggles the back button between shown and hidden.
        findViewById(R.id.bgTagView).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mBackTv.getVisibility() == View.VISIBLE) {
                    mBackTv.setVisibility(View.GONE);
                } else {
                    mBackTv.setVisibility(View.VISIBLE);
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
               onBackPressed();
            }
        });
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaying sets up the download manager again before hiding the thumbnail and
                // play button.
                mVideoView.initDownloadManager(BasePlayVideoActivity.this);
                playImage.setVisibility(View.GONE);
                smallVedioImageView.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.playVideo(mBasePhotoBean, false, false);

            }
        });
        // The thumbnail URL is filled from attachId only when empty, but the playback url is
        // always rebuilt from attachId.
        if (TextUtils.isEmpty(mBasePhotoBean.thumUrl)){
            mBasePhotoBean.thumUrl=ConfigUtil.getInst().getDownloadUrl(mBasePhotoBean.attachId, "scale");
        }
        mBasePhotoBean.url=ConfigUtil.getInst().getDownloadUrl(mBasePhotoBean.attachId);
        // The displayed thumbnail always uses the "scale" download URL, not thumUrl.
        ImageLoader.getInstance().displayImage( ConfigUtil.getInst().getDownloadUrl(mBasePhotoBean.attachId, "scale"), smallVedioImageView);

        mVideoView.initDownloadManager(this);
        mVideoView.playVideo(mBasePhotoBean, false,false);

    }
    @Override public void onPause() {
        super.onPause();
        pauseVideo();
    }
    /**
     * Resets the screen to the thumbnail and play button; if the view still reports playing after
     * pause(), the activity is closed.
     */
    public void pauseVideo() {
        mVideoView.pause();
        mVideoView.setVisibility(View.GONE);
        playImage.setVisibility(View.VISIBLE);
        smallVedioImageView.setVisibility(View.VISIBLE);
        if (mVideoView.isPlaying()) {
            onBackPressed();
        }
    }
    @Override
    public void onBackPressed() {
        // Finishes with a fade-out animation and no enter animation; completion and the back
        // button also reach this.
        this.finish();
        this.overridePendingTransition(R.anim.activity_face_out_anim, 0);
    }

    @Override
    protected void initTopLayoutStyle(Activity context, View mView) {
    }

    @Override
    protected void setNavBarStyle(Activity context) {
    }
}
