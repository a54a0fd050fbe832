/*
 * Shows a centered, non-cancelable dialog with a circular progress view and an "n/total" text for
 * picture uploads. onCreate builds the views from the stored fields, so setmMaxProgress,
 * setmCurrentProgress and setCancelListner only take effect if they are called before the dialog
 * is first shown. Later updates go through notifyProgress and notifyTextProgress. Both of these
 * move onto the UI thread, so they need the context to be an Activity and onCreate to have already
 * run.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;

/**  
 * <p>Title: UploadPictureProgressDialog.java</p>
 * <p>Description: 上传图片进度条dialog</p>     
 */

public class UploadPictureProgressDialog extends Dialog {

	//任务图片总量
	private int mMaxProgress = 100;
	//当前上传的图片数量
	private int mCurrentProgress = 0;
	private TextView mProgressTv;
	private CustomeCircleProgress mCustomeProgress;
	private TextView mCancelTv;
	private View.OnClickListener mListener;
	private Context mContext;
	private View view;
	
	public UploadPictureProgressDialog(Context context) {
		super(context, R.style.uploadDialogStyle);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setGravity(Gravity.CENTER);
		view = LayoutInflater.from(mContext).inflate(R.layout.upload_dialog, null);
		
		mProgressTv = (TextView)view.findViewById(R.id.wc_upload_picture_tv);
		mCustomeProgress = (CustomeCircleProgress) view.findViewById(R.id.wc_upload_picture_custome_progress);
		mCancelTv = (TextView) view.findViewById(R.id.wc_upload_picture_cancel_tv);
		//设置总的进度条刻度
		mCustomeProgress.setMaxProgress(100);
		// The listener is attached to the whole inflated view, not only the cancel text. It is
		// read only here, so a listener set after the dialog is created is not attached.
		view.setOnClickListener(mListener);
		mCustomeProgress.setProgress(mCurrentProgress);
		mProgressTv.setText( mCurrentProgress + "/" + mMaxProgress);
		mCancelTv.setVisibility(View.VISIBLE);
		
		// Neither the back key nor a tap outside the dialog dismisses it.
		setCancelable(false);
		
		setContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setmMaxProgress(int mMaxProgress) {
		this.mMaxProgress = mMaxProgress;
	}
	
	public void setmCurrentProgress(int mCurrentProgress) {
		this.mCurrentProgress = mCurrentProgress;
	}

	public void setCancelListner(View.OnClickListener listener) {
		this.mListener = listener;
	}
	
	//同步显示进度条
	public void notifyProgress() {
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The circle's maximum is fixed at 100, so the value is clamped to that scale. For
				// example, 130 is stored back as 100 before it is drawn.
				if (mCurrentProgress >= 100) {
					  mCurrentProgress = 100;
				}
				mCustomeProgress.setProgress(mCurrentProgress);
				
			}
		});
	}
	
	//同步显示图片数量
	public void notifyTextProgress(final int num, final int allNum) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mProgressTv.setText(num + "/" + allNum);
			}
		});
	}
}
