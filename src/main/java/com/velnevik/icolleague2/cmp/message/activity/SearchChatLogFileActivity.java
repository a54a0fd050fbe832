/*
 * Searches the file messages of one chat and opens the chosen file, downloading it when no
 * matching local copy exists. onCreate reads chatId and the heading text from the intent, wires
 * the views, then runs one search with the empty keyword. After that, every edit of the search box
 * re-queries the message database and swaps the adapter's list. A tap first tries the message's
 * stored file path, then the copy under the shared download folder, each accepted only when its
 * MD5 equals the message's; otherwise it starts a download. The screen observes that download
 * through ResourceMessageSubject, and notifyMessage closes the progress dialog and opens the file
 * on success.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.ui.util.JQBaseOpenFileUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.message.adapter.SearchChatLogFileAdapter;
import com.velnevik.icolleague2.cmp.message.service.resource.ICResourceControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文件搜索界面<br>
 */
public class SearchChatLogFileActivity extends ChatBaseActivity implements IResourceObserver {

    protected EditText searchEt;
    protected ImageView mClearIv;
    protected TextView mCancelTv;
    protected ListView mListView;
    protected TextView mEmptyTv;
    private List<MessageUiVo> mDatas;
    private SearchChatLogFileAdapter mAdapter;
    /**
     * Starts empty, so the first search from onCreate runs with an empty keyword and shows the
     * no-file message when nothing comes back.
     */
    protected String mKeyword = "";

    private int spannableStringColor;
    protected String chatId;
    protected String searchType;
    protected TextView mSearchTypeTv;


    @Override
    protected void setNavBarStyle(Activity context) {
        ICViewUtil.setStatusBarTranslucentFullScreen(context, findViewById(R.id.status_layout), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_log_file);
        findViews();
        initData();
        showBackButton();
        search();
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.listview);
        mEmptyTv = (TextView) findViewById(R.id.empty_view);
        searchEt = (EditText) findViewById(R.id.search_et);
        mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mSearchTypeTv = (TextView) findViewById(R.id.searchTypeTv);
    }

    private void initData() {
        spannableStringColor = getResources().getColor(R.color.text_high_color);
        chatId = getIntent().getStringExtra("chatId");
        searchType = getIntent().getStringExtra("searchType");
        if (!TextUtils.isEmpty(searchType)) {
            mSearchTypeTv.setText(searchType);
        }
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Unlike the chat search, the clear button is always shown here, and every change,
        // including clearing the box to empty, re-runs the query.
        mClearIv.setVisibility(View.VISIBLE);
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEt.setText("");
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text goes straight to the database query. Clearing the box searches
                // again with the empty keyword instead of emptying the list.
                mKeyword = searchEt.getText().toString().trim();
                search();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mDatas = new ArrayList<>();

        mAdapter = new SearchChatLogFileAdapter(this, mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads mDatas, which search() also passed to the adapter, so the tapped position
                // indexes the same list the row was drawn from.
                MessageUiVo vo = mDatas.get(position);
                downloadFile(vo.getMessageId(), vo.getChatId(), vo.getAttachId(), vo.getFileName(), vo.getFilePath(), vo.getMd5());
            }
        });
    }

    /**
     * 根据关键字搜索
     */
    private void search() {
        // Each call replaces mDatas with a fresh query result and hands that list to the adapter,
        // so the click handler and the adapter keep sharing one instance.
        mDatas = MessageDBUtil.getInstance().queryMessagesLogFileByKeyWord(mKeyword, chatId);
        mAdapter.setMessageUiVos(mDatas);
        mAdapter.notifyDataSetChanged();

        if (mDatas.size() > 0) {
            mEmptyTv.setVisibility(View.GONE);
        } else {
            String str = "";
            // No keyword gives the plain no-file text; otherwise the keyword is formatted into the
            // no-match text.
            if (TextUtils.isEmpty(mKeyword)) {
                str = getString(R.string.message_text_no_file);
            } else {
                str = getString(R.string.message_text_no_match_key_file, mKeyword);
            }
            SpannableString spannable = new SpannableString(str);
            // With an empty keyword, lastIndexOf returns the string's length, so the span is
            // zero-width at the end and nothing is coloured. Otherwise the keyword's last
            // occurrence is highlighted.
            spannable.setSpan(new ForegroundColorSpan(spannableStringColor), str.lastIndexOf(mKeyword), str.lastIndexOf(mKeyword) + mKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEmptyTv.setText(spannable);
            mEmptyTv.setVisibility(View.VISIBLE);
        }
    }

    private void downloadFile(String messageId, String chatId, String attachId, String fileName, String filePath, String md5) {
        File file = null;
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }

        // The path stored with the message is used only if that file still exists and its MD5
        // matches the message's, so a changed or partly written file is not opened.
        if (file != null && file.exists() && TextUtils.equals(MD5Util.getFileMD5(file), md5)) {
            JQBaseOpenFileUtil.openFileByJQReader(this, file.getAbsolutePath(), JQFileUtil.getFileName(file.getAbsolutePath()),true);
        } else {
            // fileName is appended to the download folder. If the resulting path resolves outside
            // that folder, for example with a name like ../a.txt, the tap does nothing.
            if (!isInFolder(FilePathUtil.getInstance().getFilePath(), FilePathUtil.getInstance().getFilePath() + fileName)) {
                return;
            }
            File savefile = new File(FilePathUtil.getInstance().getFilePath() + fileName);
            // The second option is a copy already saved in the download folder, again accepted
            // only on an MD5 match.
            if (savefile.exists() && TextUtils.equals(MD5Util.getFileMD5(savefile), md5)) {
                JQBaseOpenFileUtil.openFileByJQReader(this, savefile.getAbsolutePath(), JQFileUtil.getFileName(savefile.getAbsolutePath()),true);
            } else {
                if (NetWorkUtil.isNetworkConnected(this)) {
                    // sourceFilePath is where the download will be saved. It is the same path
                    // checked above, so a later tap finds the file there.
                    ResourceTask mTransferTask = new ResourceTask();
                    mTransferTask.setAdded(new Date());
                    mTransferTask.setMessageId(messageId);
                    mTransferTask.setChatId(chatId);
                    mTransferTask.setTempAttachId(attachId);
                    mTransferTask.setSourceFilePath(FilePathUtil.getInstance().getFilePath() + fileName);
                    mTransferTask.setMethod(ResourceTaskMethod.DOWNLOAD);
                    mTransferTask.setUrl(ConfigUtil.getInst().getDownloadUrl(attachId));
                    mTransferTask.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
                    // The observer is registered before the download starts, so its result cannot
                    // arrive unobserved. Cancelling the progress dialog unregisters it for this
                    // attachId and messageId.
                    ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
                    DialogUtil.getInstance().showProgressDialog(this);
                    DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ResourceMessageSubject.getInstance().removeObserver(attachId, messageId, SearchChatLogFileActivity.this);
                        }
                    });
                    ICResourceControl.getInstance().download(chatId, mTransferTask);
                } else {
                    Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check. A
     * separator is appended to the base so that a sibling with a longer name does not pass; for
     * example, base /data/files and target /data/files2/a give false. A null folder is treated as
     * the empty path, which resolves to the working directory. Any IOException gives false.
     */
    private static boolean isInFolder(String folder, String path) {
        try {
            String base = new File(folder == null ? "" : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void notifyMessage(ResourceMessage msg) {
        ResourceTaskMethod mResourceTaskMethod = msg.getMethod();
        if (msg.isSuccess()) {
            String messageId = msg.getMessageId();
            String tempAttachId = msg.getTempAttachId();
            // Only download results are acted on; other successful methods are ignored here.
            if (mResourceTaskMethod.equals(ResourceTaskMethod.DOWNLOAD)) {
                ResourceMessageSubject.getInstance().removeObserver(tempAttachId, messageId);
                // The cancel listener is cleared before the dialog is closed. Closing it then
                // cannot also run the listener's removeObserver call, even if the close counts as
                // a cancel.
                DialogUtil.getInstance().setOnCancelListener(null);
                DialogUtil.getInstance().cancelProgressDialog();
                // The task's sourceFilePath is the saved file, so it is opened straight from
                // there.
                File file = new File(msg.getSourceFilePath());
                JQBaseOpenFileUtil.openFileByJQReader(this, file.getAbsolutePath(),JQFileUtil.getFileName(file.getAbsolutePath()),true);

            }
        } else {
            // A failed transfer only closes the dialog; nothing is opened.
            DialogUtil.getInstance().setOnCancelListener(null);
            DialogUtil.getInstance().cancelProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
