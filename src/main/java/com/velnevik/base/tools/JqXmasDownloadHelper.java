/*
 * Copies an already opened input stream into a local file on a background task while a modal
 * dialog shows progress as a percentage or a byte count. The task constructor inflates and shows
 * that dialog at once, so the task must be created where UI can be shown. An existing destination
 * file counts as already downloaded, and its stream is just closed. On success the file is either
 * opened with JQFileOpenHelper or handed to the callback. If the copy does not complete, the file
 * is deleted.
 */
package com.velnevik.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnevik.base.xmasnet.JqXmasDownloadCallback;
import com.velnevik.base.xmasnet.ParallelAsyncTask;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载工具
 */
public class JqXmasDownloadHelper {

    public static void download(Context context, InputStream inputStream, long contentLength, File desc) {
        // Opens the file automatically and passes no callback.
        download(context, inputStream, contentLength, desc, true, null);
    }

    public static void download(Context context, InputStream inputStream, long contentLength, File desc, JqXmasDownloadCallback callback) {
        // Reports completion to the callback instead of opening the file.
        download(context, inputStream, contentLength, desc, false, callback);
    }

    public static void download(Context context, InputStream inputStream, long contentLength, File desc, boolean autoOpen, JqXmasDownloadCallback callback) {
        DownloadTask downloadTask = new DownloadTask(context, inputStream, contentLength, desc, autoOpen, callback);
        downloadTask.execute();
    }

    private static class DownloadTask extends ParallelAsyncTask<Void, Integer, Boolean>  implements DialogInterface.OnCancelListener {

        private Context context;

        private InputStream inputStream;

        private File desc;

        private boolean open;

        private long contentLength;

        private JqXmasDownloadCallback callback;

        public DownloadTask(Context context, InputStream inputStream, long contentLength, File desc, boolean open, JqXmasDownloadCallback callback) {
            this.context = context;
            this.inputStream = inputStream;
            this.contentLength = contentLength;
            this.desc = desc;
            this.open = open;
            this.callback = callback;

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_downloading_info, null);
            mProgressBar = (ProgressBar) view.findViewById(R.id.download_progressbar);
            mTextView = (TextView) view.findViewById(R.id.download_progressbar_result);
            view.findViewById(R.id.dialogSure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCancelDownloadAlert();
                }
            });

            mAlertDialog = new Dialog(context,R.style.customDialog);
            // A non-activity context has no window token, so the dialog uses a system window type
            // chosen by API level. That is the application overlay from O, toast from KitKat
            // through M, and phone otherwise.
            if(!(context instanceof Activity)){
                int windowParams = WindowManager.LayoutParams.TYPE_PHONE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowParams = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    windowParams = WindowManager.LayoutParams.TYPE_TOAST;
                }
                mAlertDialog.getWindow().setType(windowParams);
            }
            // Neither a touch outside nor the default back handling dismisses the dialog; the key
            // listener below handles back instead.
            mAlertDialog.setCancelable(false);
            mAlertDialog.setCanceledOnTouchOutside(false);

            mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back on key-up cancels the download at once, and returning true consumes
                    // every key, including back on key-down.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP){
                        showCancelDownloadAlert();
                    }
                    return true;
                }
            });

            // The content view is set on the dialog's window only after show().
            mAlertDialog.show();
            Window window = mAlertDialog.getWindow();
            window.setContentView(view);
        }

        private ProgressBar mProgressBar;

        private TextView mTextView;

        private Dialog mAlertDialog;

        private boolean isCancel;

        private void showCancelDownloadAlert() {
            // Cancels at once without asking: it sets isCancel, closes the dialog and cancels the
            // task with the interrupt flag set.
            isCancel = true;
            mAlertDialog.dismiss();
            this.cancel(true);
        }

        @Override
        protected void onCancelled(Boolean result) {
            // A false result means the copy did not finish, so the file is removed; true keeps a
            // finished or pre-existing file.
            if(!result) {
                if(desc.exists()) {
                    desc.delete();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The constructor has already shown the dialog; this shows it again only when a copy
            // is actually needed.
            if (!desc.exists()) {
                mAlertDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressBar.setProgress(values[0]);
            // A length of -1 means the size is unknown, so the raw byte count is shown instead of
            // a percentage.
            if(contentLength == -1)
                mTextView.setText(values[0]+"");
            else
                mTextView.setText(values[0]+"%");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ret = false;
            // An existing file is taken as complete: nothing is read and the stream is only
            // closed.
            if (desc.exists()) {
                ret = true;
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            } else {
                try {
                    File parent = desc.getParentFile();
                    parent.mkdirs();
                    desc.createNewFile();

                    BufferedOutputStream bfo = new BufferedOutputStream(new FileOutputStream(desc));    //缓冲输出流
                    try {
                        int len = 0;
                        byte[] data = new byte[1024];
                        int total = 0;  //已下载数据长度
                        // Reads 1024-byte chunks until read returns -1 or 0, and publishes
                        // progress after every chunk.
                        while ((len = inputStream.read(data, 0, data.length)) > 0) {   //循环取出数据
                            total += len;
                            // The percentage uses float division; for example, 512 of 2048 bytes
                            // gives 25.
                            if(contentLength==-1){
                                publishProgress(new Integer[]{total});
                            }else{
                                //计算附件数据的百分比
                                int result = (int) (((float) total / contentLength) * 100);
                                //更新进度
                                publishProgress(new Integer[]{result});
                            }
                            bfo.write(data, 0, len);    //将读取到的数据写入文件缓冲区
                            //刷新缓冲输出流
                            bfo.flush();
                        }
                        // Reached only when the loop ends without an IOException, so it marks
                        // success.
                        ret = true;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        JQIMLogUtil
                                .getInstance()
                                .errorLog(JqXmasDownloadHelper.class.getCanonicalName() + "  write file exception : " + ioe.getMessage());
                    } finally {
                        if (bfo != null) {
                            try {
                                bfo.close();
                            } catch (IOException e) {
                            }
                        }
                        if(inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } catch (IOException e) {
                    // Covers failures creating the folder, the file or the output stream, and ret
                    // stays false.
                    e.printStackTrace();
                    JQIMLogUtil
                            .getInstance()
                            .errorLog(
                                    JqXmasDownloadHelper.class.getCanonicalName() + "  write file exception : " + e.getMessage());
                } finally {
                    if(inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                } // end of try-catch-finally
            } // end of if-else
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mAlertDialog.dismiss();
            // Success either opens the file or calls the callback. On failure the file is only
            // deleted, and no callback is notified.
            if (result) {
                if (open) {
                    JQFileOpenHelper.open(context, desc);
                } else {
                    if (callback != null) { // 不自动打开，回调
                        callback.onDownloadCompleted(desc);
                    }
                }
            } else { // 下载失败，删除保存的文件
                if (desc.exists())
                    desc.delete();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancels the task with the interrupt flag set.
            cancel(true);
        }
    }
}
