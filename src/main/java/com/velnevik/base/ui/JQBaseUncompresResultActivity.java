/*
 * Unpacks a zip or rar archive into a target folder on a background thread, then lets the user
 * browse the extracted tree in a list and open files or nested archives by tapping them. The
 * worker threads never touch views. They report through MyHandler, which runs on the thread that
 * created it in onCreate and turns each result code into a retry, a password prompt, a failure
 * toast or a folder listing. compressTimes, mPassWord, encode and mTargetFilePath are shared
 * between those threads and the handler, and they drive the retry sequence. mRootPathList holds
 * the visited folders so Back can step up the tree before closing the screen.
 */
package com.velnevik.base.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretia.filereader.listener.EMMFileUncompresCallback;
import com.lanretia.filereader.util.EMMFileUncompresUtil;
import com.velnevik.base.ui.adapter.JQBaseUncompresResultAdapter;
import com.velnevik.base.ui.listen.JQBaseMoreItemOperate;
import com.velnevik.base.ui.util.JQBaseOpenFileUtil;
import com.velnevik.base.ui.util.JQBaseUIUtil;
import com.velnevik.base.ui.util.JQModuleControlManager;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.base.ui.view.EMMDialog;
import com.velnevik.base.ui.view.JQBaseMoreMenuPopuwindow;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.sdktools.entity.JQSerializableMap;
import com.velnevik.sdktools.util.JQEMMSdkUtil;
import com.velnevik.sdktools.util.JQFileUtil;
import com.velnevik.sdktools.util.JQSoftInputUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;

import org.json.JSONObject;

public class JQBaseUncompresResultActivity extends JQBaseActivity {
    private ListView mUncompresLv;
    private TextView mBackTv, mTitleTv;
    private JQBaseUncompresResultAdapter mAdapter;
    private List<File> mDataList = new ArrayList<>();
    private List<String> mRootPathList;
    /**
     * encode is the charset used for zip entry names and handed to the adapter; it starts as GBK
     * and changes from the right-button menu. An empty mPassWord means no password has been
     * entered, which both the zip check and the final failure branch test.
     */
    private String mSrcFilePath, mTargetFilePath, mCurrentFile, encode = "GBK", mPassWord = "";
    private JQBaseMoreMenuPopuwindow jqBaseMoreMenuPopuwindow;
    private ArrayList<MoreMenuItemBean> mEncodeData = new ArrayList<MoreMenuItemBean>();
    /**
     * Message codes for MyHandler; START carries the attempt count in arg1, and SUCCESS carries
     * the extracted folder path in obj.
     */
    private static final int ONCOMPRESS_START_CODE = 1000, ONCOMPRESS_SUCCESS_CODE = 1001, ONCOMPRESS_NEED_PWD_CODE = 1002, ONCOMPRESS_FAIL_CODE = 1004, ONCOMPRESS_UNSURPOR_CODE = 1005;
    /**
     * 处理消息队列的handler
     */
    private MyHandler myHandler;
    /**
     * Attempt counter: each worker increments it when it runs, and every START message overwrites
     * it with arg1, so 0 means a fresh run that opens the progress dialog and 3 means the retries
     * are used up.
     */
    private int compressTimes = 0;
    private JQSerializableMap jqSerializableMap;
    /**
     * The optional map travels as an extra; when its jq_share_to_chat flag is true, initData adds
     * a share button.
     */
    public static void launcher(Context context, String path, JQSerializableMap jqSerializableMap) {
        Intent intent = new Intent(context, JQBaseUncompresResultActivity.class);
        intent.putExtra("jq_file_path", path);
        if (jqSerializableMap != null) {
            intent.putExtra("jq_serializable_map", jqSerializableMap);
        }
        context.startActivity(intent);
    }

    public static void launcher(Context context, String path) {
        Intent intent = new Intent(context, JQBaseUncompresResultActivity.class);
        intent.putExtra("jq_file_path", path);
        context.startActivity(intent);
    }

    /**
     * Variant that sets the extraction folder explicitly instead of using the default uncompress
     * path.
     */
    public static void launcher(Context context, String path, String outPath) {
        Intent intent = new Intent(context, JQBaseUncompresResultActivity.class);
        intent.putExtra("jq_file_path", path);
        intent.putExtra("jq_target_file_path", outPath);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jq_base_uncompres_result);
        initView();
        initData();
        initListener();
        showRightButton(encode);
        initEncodeDatas();
        // Created on the UI thread, so every result message is handled there; the START message
        // with arg1 0 then begins the first extraction attempt.
        myHandler = new MyHandler(this);

        Message msg = new Message();
        msg.what = ONCOMPRESS_START_CODE;
        msg.arg1 = 0;
        myHandler.sendMessage(msg);
    }

    private void initView() {
        mUncompresLv = (ListView) findViewById(R.id.emm_file_reader_uncompres_lv);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mDataList = new ArrayList<File>();
        mRootPathList = new ArrayList<String>();
        mBackTv.setVisibility(View.VISIBLE);
    }

    /**
     * Each entry's action value is the charset name that the menu callback assigns to encode.
     */
    private void initEncodeDatas() {
        mEncodeData.add(new MoreMenuItemBean("GBK", "GBK", "#666666", ""));
        mEncodeData.add(new MoreMenuItemBean("UTF-8", "UTF-8", "#666666", ""));
        mEncodeData.add(new MoreMenuItemBean("Big5", "Big5", "#666666", ""));
        mEncodeData.add(new MoreMenuItemBean("GB2312", "GB2312", "#666666", ""));
    }

    @Override
    protected void onClickRightButton() {
        super.onClickRightButton();
        if (jqBaseMoreMenuPopuwindow != null) {
            jqBaseMoreMenuPopuwindow.dismiss();
        }
        // A fresh popup is built on every tap, after any previous one is dismissed, and anchored
        // to the header's more view.
        jqBaseMoreMenuPopuwindow = new JQBaseMoreMenuPopuwindow(this, mEncodeData);
        jqBaseMoreMenuPopuwindow.setBaseMoreItemOperate(mBaseMoreItemOperate);
        jqBaseMoreMenuPopuwindow.show(findViewById(R.id.header_bar_tv_more));
    }

    @Override
    protected void onClickRightButton2() {
        super.onClickRightButton2();
        if (JQModuleControlManager.getInstance().getiChatControl() != null) {
            // When the share type is a file, the share content is rebuilt as JSON holding the
            // archive's name and path before the map goes to the chat module; other types are
            // passed on unchanged.
            if (TextUtils.equals((String)jqSerializableMap.getMap().get("jq_share_message_type"), "jq_share_message_type_file")) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fileName", JQFileUtil.getFileName(mSrcFilePath));
                    jsonObject.put("filePath", mSrcFilePath);
                    jqSerializableMap.getMap().put("jq_share_message_content", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JQModuleControlManager.getInstance().getiChatControl().shareExpandMessage(this, jqSerializableMap);
        }
    }

    private JQBaseMoreItemOperate mBaseMoreItemOperate = new JQBaseMoreItemOperate() {
        @Override
        public void baseMoreMenuItemOperate(String action) {
            // Choosing a charset restarts extraction from attempt zero, so the progress dialog
            // opens again and the archive is extracted anew with the new entry-name encoding; any
            // password already entered is kept.
            encode = action;
            showRightButton(encode);
            if (myHandler != null) {
                Message msg = new Message();
                msg.arg1 = 0;
                msg.what = ONCOMPRESS_START_CODE;
                myHandler.sendMessage(msg);
            }
            if (jqBaseMoreMenuPopuwindow != null) {
                jqBaseMoreMenuPopuwindow.dismiss();
            }
        }
    };

    private void initData() {
        try {
            mSrcFilePath = getIntent().getStringExtra("jq_file_path");
            mTargetFilePath = getIntent().getStringExtra("jq_target_file_path");
            // With no explicit target the default uncompress path is used, and unZipFile later
            // appends the archive's base name to it.
            if (TextUtils.isEmpty(mTargetFilePath)) {
                mTargetFilePath = JQEMMSdkUtil.getUnCompressPath();
            }
            mTitleTv.setText(JQFileUtil.getFileName(mSrcFilePath));
            mAdapter = new JQBaseUncompresResultAdapter(this, mDataList);
            mUncompresLv.setAdapter(mAdapter);
            if (getIntent().hasExtra("jq_serializable_map")) {
                jqSerializableMap = (JQSerializableMap) getIntent().getSerializableExtra("jq_serializable_map");
                if (jqSerializableMap != null) {
                    try {
                        if (jqSerializableMap.getMap().get("jq_share_to_chat") != null) {
                            if ((Boolean) jqSerializableMap.getMap().get("jq_share_to_chat")) {
                                // The label comes from jq_share_btn_text when that is a non-empty
                                // string, otherwise from the default share string.
                                showRightButton2((jqSerializableMap.getMap().get("jq_share_btn_text") != null && !TextUtils.isEmpty((String)jqSerializableMap.getMap().get("jq_share_btn_text"))) ? (String)jqSerializableMap.getMap().get("jq_share_btn_text") : getString(R.string.jq_base_label_share));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one extraction attempt on a new thread. compressTimes is still 0 at the check below on
     * a fresh run, because the thread increments it only after start, so only that run opens the
     * progress dialog; retries just rebind the dialog's cancel listener so cancelling interrupts
     * the current thread.
     */
    private void unZipFile() {
        final Thread mThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Counts this attempt; onFail reads the value to decide between retrying,
                    // asking for a password and failing.
                    compressTimes++;
                    // Runs before the archive name is appended, so the first attempt passes the
                    // base uncompress path and later attempts pass the per-archive folder.
                    JQFileUtil.deleteFiles(mTargetFilePath);
                    // Only the default folder gets a subfolder: for report.zip the target becomes
                    // the default path plus /report. After that the path no longer equals the
                    // default, so retries do not append again.
                    if (TextUtils.equals(mTargetFilePath, JQEMMSdkUtil.getUnCompressPath())) {
                        String fileName = JQFileUtil.getFileName(mSrcFilePath);
                        if (!TextUtils.isEmpty(fileName)) {
                            fileName = fileName.substring(0, fileName.lastIndexOf("."));
                        }
                        mTargetFilePath = mTargetFilePath + File.separator + fileName;
                    }
                    // The type is chosen by extension alone: zip goes through zip4j checks first,
                    // rar goes to compress7zFile, and anything else is reported as unsupported.
                    String tempFileName = JQFileUtil.getExtentionName(mSrcFilePath).toLowerCase();
                    if (TextUtils.equals(tempFileName, "zip")) {
                        // Without a password, zip4j opens the archive to check it first: an
                        // invalid file fails at once, and an encrypted one leads to the password
                        // prompt instead of an extraction attempt. Once a password is set, this
                        // check is skipped and extraction is tried directly.
                        if (TextUtils.isEmpty(mPassWord)) {
                            ZipFile srcZipFile = new ZipFile(mSrcFilePath);
                            // The charset is set before the checks so entry names are read with
                            // the chosen encoding.
                            srcZipFile.setFileNameCharset(encode);
                            if (srcZipFile.isValidZipFile()) {
                                if (srcZipFile.isEncrypted() && TextUtils.isEmpty(mPassWord)) {
                                    if (myHandler != null) {
                                        myHandler.sendEmptyMessage(ONCOMPRESS_NEED_PWD_CODE);
                                    }
                                    return;
                                }
                            } else {
                                if (myHandler != null) {
                                    myHandler.sendEmptyMessage(ONCOMPRESS_FAIL_CODE);
                                }
                                return;
                            }
                        }
                        // The outcome arrives through emmFileUncompresCallback, which posts
                        // SUCCESS or drives the retry sequence from onFail.
                        EMMFileUncompresUtil.onCompresZipFile(mSrcFilePath, mTargetFilePath, mPassWord, encode, emmFileUncompresCallback);
                    } else if (TextUtils.equals(tempFileName, "rar")) {
                        EMMFileUncompresUtil.compress7zFile(mSrcFilePath, mTargetFilePath, mPassWord, emmFileUncompresCallback);
                    } else {
                        if (myHandler != null) {
                            myHandler.sendEmptyMessage(ONCOMPRESS_UNSURPOR_CODE);
                        }
                    }
                } catch (Exception e) {
                    // An exception while preparing or checking ends this run with FAIL, which
                    // closes the screen; this path does not retry.
                    e.printStackTrace();
                    if (myHandler != null) {
                        myHandler.sendEmptyMessage(ONCOMPRESS_FAIL_CODE);
                    }
                }
            }
        };
        if (compressTimes == 0) {
            JQBaseUIUtil.showProgressDialog(this, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mThread.isAlive() && !mThread.isInterrupted()) {
                        mThread.interrupt();
                    }
                }
            });
        } else {
            JQBaseUIUtil.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mThread.isAlive() && !mThread.isInterrupted()) {
                        mThread.interrupt();
                    }
                }
            });
        }

        mThread.start();
    }

    /**
     * Lists only the direct children of resultPath; a blank, missing or unlistable path leaves the
     * list empty. The title shows the folder's name, and the adapter gets the current encoding.
     */
    private void onGetFileData(String resultPath) {
        mTitleTv.setText(JQFileUtil.getFileName(resultPath));
        mAdapter.setEncod(encode);
        mDataList.clear();
        if (!TextUtils.isEmpty(resultPath)) {
            File f = new File(resultPath);
            if (f.exists()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        mDataList.add(file);
                    }
                }
            }
        }
        // Moves mCurrentFile to the end of the stack, so listing the current folder again does not
        // push it twice.
        mRootPathList.remove(mCurrentFile);
        mAdapter.notifyDataSetChanged();
        mRootPathList.add(mCurrentFile);
    }

    private void initListener() {
        mUncompresLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // mCurrentFile is set for files as well as folders, but only folders reach
                    // onGetFileData and so the stack.
                    File itemFile = mDataList.get(position);
                    if (itemFile.exists()) {
                        mCurrentFile = itemFile.getAbsolutePath();
                        if (itemFile.isDirectory()) {
                            onGetFileData(itemFile.getAbsolutePath());
                        } else {
                            // The extension is everything after the last dot, lowercased:
                            // /x/Data.ZIP gives zip.
                            String entensionName = itemFile.getAbsolutePath().substring(itemFile.getAbsolutePath().lastIndexOf(".") + 1, itemFile.getAbsolutePath().length()).toLowerCase();
                            if (entensionName.equals("zip") || entensionName.equals("rar")) {
                                // A nested archive is passed to openFileByJQUncompress with a
                                // folder beside it named without the extension, e.g. /x/inner.zip
                                // with /x/inner.
                                String unZipPath = itemFile.getAbsolutePath().substring(0, itemFile.getAbsolutePath().lastIndexOf("."));
                                JQBaseOpenFileUtil.openFileByJQUncompress(JQBaseUncompresResultActivity.this, itemFile.getPath(), unZipPath);
                            } else {
                                JQBaseOpenFileUtil.openFileByJQReader(JQBaseUncompresResultActivity.this, itemFile.getPath(), itemFile.getName());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * mRootPathList is a stack of folders with the current one last. After success it is [root];
     * tapping folder D gives [root, D]; Back keeps the entries before the parent, makes root
     * current and relists it, which pushes root again to give [root]. With one entry or none, Back
     * closes the screen.
     */
    private void onBack() {
        if (mRootPathList.size() > 1) {
            String lastPath = mRootPathList.get(mRootPathList.size() - 2);
            List<String> list = mRootPathList.subList(0, mRootPathList.size() - 2);
            mRootPathList = list;
            mTitleTv.setText((TextUtils.isEmpty(lastPath) ? "" : JQFileUtil.getFileName(lastPath)));
            // the parent folder becomes the current one again
            mCurrentFile = lastPath;
            onGetFileData(lastPath);
        } else {
            finish();
        }
    }

    /**
     * The confirm listener casts its view to EditText, stores the text as the password and
     * restarts from attempt zero; the cancel button closes the screen.
     */
    private void showPwdDialog() {
        EMMDialog.showPassWorld(JQBaseUncompresResultActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JQSoftInputUtil.hideSoftInputMode(v.getContext(), v);
                Editable editable = ((EditText) v).getText();
                if (editable != null) {
                    mPassWord = editable.toString();
                }
                if (myHandler != null) {
                    Message msg = new Message();
                    msg.what = ONCOMPRESS_START_CODE;
                    msg.arg1 = 0;
                    myHandler.sendMessage(msg);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Each outcome is forwarded to the handler as a message instead of touching views here;
     * onStart needs no action.
     */
    private EMMFileUncompresCallback emmFileUncompresCallback = new EMMFileUncompresCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String data) {
            if (myHandler != null) {
                Message msg = new Message();
                msg.what = ONCOMPRESS_SUCCESS_CODE;
                msg.obj = data;
                myHandler.sendMessage(msg);
            }
        }

        @Override
        public void onFail(String errorMsg) {
            if (myHandler != null && !isFinishing()) {
                // Retry ladder: a failure after attempt 1 or 2 schedules another START 200 ms
                // later carrying the current count. After attempt 3, an empty password opens the
                // password prompt and a set one ends in failure; any other count also fails.
                // Nothing is sent once the screen is finishing.
                if (compressTimes == 1 || compressTimes == 2) {
                    Message msg = new Message();
                    msg.what = ONCOMPRESS_START_CODE;
                    msg.arg1 = compressTimes;
                    myHandler.sendMessageDelayed(msg, 200);
                } else {
                    if (compressTimes == 3) {
                        if (TextUtils.isEmpty(mPassWord)) {
                            myHandler.sendEmptyMessage(ONCOMPRESS_NEED_PWD_CODE);
                        } else {
                            myHandler.sendEmptyMessage(ONCOMPRESS_FAIL_CODE);
                        }
                    } else {
                        myHandler.sendEmptyMessage(ONCOMPRESS_FAIL_CODE);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 静态Handler内部类，接收消息
     * 避免内存泄漏，不使用非静态内部类
     */
    public static class MyHandler extends Handler {
        /**
         * Each message is ignored once this reference has been cleared.
         */
        private final WeakReference<JQBaseUncompresResultActivity> mActivity;

        public MyHandler(JQBaseUncompresResultActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) return;
            switch (msg.what) {
                case ONCOMPRESS_START_CODE:
                    // The count in arg1 replaces compressTimes, so a charset change or password
                    // entry, both sending 0, resets the ladder.
                    mActivity.get().compressTimes = msg.arg1;
                    // The third zip attempt skips unZipFile: it raises the count to 3 itself and
                    // calls the zip extractor directly with the current target path, without
                    // deleting or re-checking anything. Other archive types take the normal path,
                    // whose thread also brings the count to 3.
                    if (msg.arg1 == 2) {
                        String tempFileName = JQFileUtil.getExtentionName(mActivity.get().mSrcFilePath).toLowerCase();
                        if (TextUtils.equals(tempFileName, "zip")) {
                            final JQBaseUncompresResultActivity activity = mActivity.get();
                            activity.compressTimes++;
                            final Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    EMMFileUncompresUtil.onCompresZipFile(activity.mSrcFilePath, activity.mTargetFilePath, activity.mPassWord, activity.encode, activity.emmFileUncompresCallback);
                                }
                            };
                            JQBaseUIUtil.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (thread.isAlive() && !thread.isInterrupted()) {
                                        thread.interrupt();
                                    }
                                }
                            });
                            thread.start();
                        } else {
                            mActivity.get().unZipFile();
                        }
                    } else {
                        mActivity.get().unZipFile();
                    }
                    break;
                // The progress dialog is closed before prompting, since the worker has already
                // returned.
                case ONCOMPRESS_NEED_PWD_CODE:
                    DialogUtil.getInstance().cancelProgressDialog();
                    mActivity.get().showPwdDialog();
                    break;
                // A failure always shows a toast and closes the screen.
                case ONCOMPRESS_FAIL_CODE:
                    DialogUtil.getInstance().cancelProgressDialog();
                    JQBaseUIUtil.showToast(mActivity.get(), R.string.jq_base_toast_uncompress_file_fail);
                    mActivity.get().finish();
                    break;
                case ONCOMPRESS_SUCCESS_CODE:
                    // The extracted folder path becomes the current folder and, through
                    // onGetFileData, the root of the navigation stack.
                    JQBaseUIUtil.closeProgressDialog();
                    mActivity.get().mCurrentFile = (String) msg.obj;
                    mActivity.get().onGetFileData(mActivity.get().mCurrentFile);
                    break;
                // Unsupported types show a toast but leave the screen open.
                case ONCOMPRESS_UNSURPOR_CODE:
                    DialogUtil.getInstance().cancelProgressDialog();
                    JQBaseUIUtil.showToast(mActivity.get(), R.string.jq_base_toast_unsurport_file);
                    break;
            }
        }
    }

}
