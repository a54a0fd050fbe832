package com.velnevik.icolleague2.emmmine.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.DisplayUtil;

/**
 * 下载进度对话框：进度条和百分比，取消按钮通知 CancelDownloadInterface 取消下载
 */
public class DownloadProgressDialog extends Dialog {

    /** 用户取消下载 */
    public interface CancelDownloadInterface {
        void cancelDownload();
    }

    private final ProgressBar mProgressBar;
    private final TextView mPercentTv;
    private CancelDownloadInterface mCancelDownloadInterface;

    public DownloadProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        int padding = DisplayUtil.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding / 2);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        layout.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mPercentTv = new TextView(context);
        mPercentTv.setText("0%");
        layout.addView(mPercentTv);

        Button cancelBtn = new Button(context);
        cancelBtn.setText(android.R.string.cancel);
        cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                cancel();
            }
        });
        layout.addView(cancelBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCancelDownloadInterface != null) {
                    mCancelDownloadInterface.cancelDownload();
                }
            }
        });
    }

    public void setCancelDownloadInterface(CancelDownloadInterface cancelDownloadInterface) {
        this.mCancelDownloadInterface = cancelDownloadInterface;
    }

    /**
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        mPercentTv.setText(progress + "%");
    }
}
