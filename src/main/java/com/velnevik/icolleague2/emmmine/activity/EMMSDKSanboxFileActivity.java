/*
 * Lists the entries of one directory, whose path arrives as the "fileSystem" intent extra, in a
 * swipe list. From that list the user can open files in a reader, open subdirectories, create
 * folders, search by name, delete entries in bulk or one at a time, and share a copy of a file.
 * onCreate calls initView, initData and initListener in that order. mDataList is the master list
 * that every handler edits, while the adapter may show a name-filtered subset and owns a select
 * map of checked positions. Edit mode has no flag of its own: it is the visibility of
 * mOperatingLayout. Deletion, creation and sharing each work on the real files first and then
 * update mDataList and the adapter.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMEntity;
import com.lanretia.base.entity.EMMFileReaderSettings;
import com.lanretia.base.entity.EMMFileReaderType;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.util.AttachmentDataUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.util.EMMThirdAppOperateDataUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.tools.EMMRequest;
import com.lanretia.tools.EMMThirdAppOperateUploadUtil;
import com.lanretia.tools.callback.EMMCallback;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.lanretia.watermark.entity.Watermark;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMAppSanboxAdapter;
import com.velnevik.icolleague2.emmmine.adapter.EMMSanboxAdapter;
import com.velnevik.icolleague2.emmmine.util.CustomDialog;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMReaderUtil;
import com.velnevik.icolleague2.emmmine.util.EMMShareControlUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 描述：沙盒文件管理
 */

public class EMMSDKSanboxFileActivity extends BaseActivity implements EMMSanboxAdapter.AdapterOperatingListener {

    /**
     * Swipe list whose rows get the share and delete buttons built by the SwipeMenuCreator
     * installed in initView.
     */
    private SwipeMenuListView mListView;
    /**
     * Master list of the directory's entries: filled in initData, appended by createNewFolder, and
     * shrunk by onDelete. The search filter hands the adapter a separate list, so this one keeps
     * every entry that has not been deleted.
     */
    private List<Attachment> mDataList;
    private EMMAppSanboxAdapter mAppSanboxAdapter;
    /**
     * Only ever false in this class, so onDelete always persists the remaining list through
     * AttachmentDataUtil.
     */
    private boolean isEmailExtendApp = false;


    private LinearLayout mTopOperatingLayout;
    private LinearLayout mOperatingLayout;
    private TextView mSelectedTv;
    private TextView mEditTv;
    private TextView mAllSelectTv;
    private TextView mDeleteTv;
    private EditText mSearchEdit;
    private RelativeLayout mSearchLayout;
    //没有数据
    private TextView mEmptyDataTv;
    //创建文件夹
    private TextView mNewFolderTv;
    //根目录layout
    private LinearLayout mRootLayout;

    private int filePathType;
    /**
     * Trimmed directory path from the intent. It is both the directory that gets listed and the
     * parent that createNewFolder builds under.
     */
    private String mFileSystem;

    private TextView mAllDeleteTv;

    /**
     * Built once in initFileReadSetting and shared by every file open. onItemClick rewrites its
     * disable-sandbox flag before each open so no value carries over from the previous file.
     */
    private EMMFileReaderSettings mFileReaderSettings;

    String TAG = this.getClass().getCanonicalName();
    private Toolbar mToolbar;

    /**
     * The order matters: initView must find mListView and mEmptyDataTv before initData attaches
     * the adapter and calls setEmpty, and initListener wires handlers that read the adapter and
     * list initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_app_sanbox_file);

        initView();
        initData();
        initListener();
    }


    /**
     * Finds the views and reuses the header's "more" text as the create-folder button. It also
     * hides the select-type row and the select-all button, which only appear in edit mode,
     * installs the swipe menu creator and finally builds the reader settings.
     */
    private void initView() {
        mRootLayout = (LinearLayout) findViewById(R.id.emm_app_sanbox_file_root_layout);
        mTopOperatingLayout = (LinearLayout) findViewById(R.id.emm_top_operating);
        mOperatingLayout = (LinearLayout) findViewById(R.id.emm_app_sanbox_file_operating_layout);
        mSearchEdit = (EditText) findViewById(R.id.emm_message_edit_et);
        mEditTv = (TextView) findViewById(R.id.emm_message_edit_tv);
        mAllSelectTv = (TextView) findViewById(R.id.emm_message_toview_tv);
        mSelectedTv = (TextView) findViewById(R.id.emm_message_selectumber_tv);
        mAllDeleteTv = (TextView) findViewById(R.id.emm_sanbox_file_deleteall_tv);
        mDeleteTv = (TextView) findViewById(R.id.emm_sanbox_file_delete_tv);
        mListView = (SwipeMenuListView) findViewById(R.id.emm_app_sanbox_file_list_lv);
        mSearchLayout = (RelativeLayout) findViewById(R.id.emm_message_search_layout);
        mEmptyDataTv = (TextView) findViewById(R.id.emm_data_empty_list_tv);
        mNewFolderTv = (TextView) findViewById(R.id.header_bar_tv_more);
        mNewFolderTv.setText(R.string.emm_sandbox_title_create);
        mNewFolderTv.setVisibility(View.VISIBLE);

        // Created here so the list exists before initData adds to it. initData checks for null
        // again, so either order works.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        // The creator builds each row's menu. The share button is added first, and only if policy
        // checks 1 and 7 both pass; delete is added last every time. Delete therefore sits at
        // index 0 when sharing is blocked and at index 1 when it is allowed, which is the mapping
        // onMenuItemClick relies on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "share" item
                if (EMMPolicyUtil.isCanShare(mAppCode, 1, EMMSDKSanboxFileActivity.this, null) &&
                        EMMPolicyUtil.isCanShare(mAppCode, 7, EMMSDKSanboxFileActivity.this, null)) {
                    // Share button: light grey background, red title, and a width of 60 dp
                    // converted to pixels for the current screen density.
                    SwipeMenuItem editItem = new SwipeMenuItem(
                            getApplicationContext());
                    editItem.setBackground(new ColorDrawable(Color.rgb(245, 247, 248)));
                    // set item width
                    editItem.setWidth(DisplayUtil.dip2px(EMMSDKSanboxFileActivity.this, 60));
                    // set item title
                    editItem.setTitle(getString(R.string.share));
                    // set item title fontsize
                    editItem.setTitleSize(15);
                    // set item title font color
                    editItem.setTitleColor(Color.RED);
                    // add to menu
                    menu.addMenuItem(editItem);
                }
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // Delete button, added unconditionally so every row can be deleted by swiping.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(DisplayUtil.dip2px(EMMSDKSanboxFileActivity.this, 60));
                // set item title
                deleteItem.setTitle(getString(R.string.delete));
                // set item title fontsize
                deleteItem.setTitleSize(15);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        showBackButton();
        setTitle(getResources().getString(R.string.emm_sv_sdcard_system_folder));
        mSearchLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.emm_message_selecttype_layout).setVisibility(View.GONE);
        mAllSelectTv.setVisibility(View.GONE);
        findViewById(R.id.emm_top_divider_line).setVisibility(View.VISIBLE);
        // Must run before any file is opened, because onItemClick writes into mFileReaderSettings
        // without checking it for null.
        initFileReadSetting();
    }

    /**
     * 初始化文件阅读器参数
     */
    private void initFileReadSetting() {
        // Sets the reader type and, when the watermark policy returns a watermark for the fixed
        // reader package name, also sets the watermark colour and text.
        mFileReaderSettings = new EMMFileReaderSettings();
        Watermark watermark = EMMPolicyUtil.getInstance(this).getWatermark("com.kingsoft.moffice_pro", PolicyType.WATERWARK.getValue());
        if (watermark != null) {
            try {
                int iWatermarkTransparent = watermark.getiWatermarkTransparent();
                double dvalue = (double) iWatermarkTransparent;
                // Converts a transparency percentage into an alpha channel value. For example, 40
                // gives 255 - 0.4 * 255 = 153, 0 gives 255 (opaque) and 100 gives 0 (invisible).
                double v1 = 255 - dvalue / 100 * 255;
                String watermarkText = EMMWatermarkUtil.getInstance().formatWatermarkText(this, watermark.getStrContentPattern());
                String text = watermark.getStrColor();
                // The colour string is read as "r,g,b". If it has fewer than three parts or a part
                // is not an integer, an exception is thrown and caught below, so neither the
                // colour nor the text is set, because the text is set after the colour.
                String[] s = text.split(",");
                // intValue truncates the alpha toward zero, so 153.0 becomes 153. With
                // transparency 40 and colour "0,0,0" the result is argb(153, 0, 0, 0).
                int argb = Color.argb(new Double(v1).intValue(), Integer.valueOf(s[0]), Integer.valueOf(s[1]), Integer.valueOf(s[2]));
                mFileReaderSettings.setWatermarkColor(argb);
                mFileReaderSettings.setWatermarkText(watermarkText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The reader type is set whether or not a watermark was found or parsed.
        mFileReaderSettings.setType(EMMFileReaderType.WPS);
    }

    /**
     * Replaced with this app's package name at the start of initData, before the adapter is
     * attached. The swipe menu creator and every share policy check use it as the app code.
     */
    private String mAppCode = "";

    /**
     * Reads the directory named by the intent extra and turns each entry into an Attachment. If
     * the path is empty it returns early, leaving no adapter and skipping setEmpty.
     */
    private void initData() {
        mAppCode = getPackageName();
        mFileSystem = getIntent().getStringExtra("fileSystem").trim();
        if (TextUtils.isEmpty(mFileSystem)) {
            if (mDataList == null) {
                mDataList = new ArrayList<>();
            }
            return;
        } else {
            try {
                EMMSandboxUtil.getFileContainer(this).getFileBasePath().length();
                File mFile = new File(mFileSystem);
                mFile.list();
                // listFiles returns null when the path is not a directory or cannot be read, and
                // in that case the list stays empty.
                File[] realFiles = mFile.listFiles();
                if (mDataList == null) {
                    mDataList = new ArrayList<>();
                }
                if (realFiles != null && realFiles.length > 0) {
                    // Each entry gets status 1, which onItemClick requires before it will open a
                    // file, and a random uuid, which onDelete uses to find the entry in mDataList.
                    // The isFile flag decides between opening the entry and navigating into it.
                    // The order follows listFiles, which the File API does not sort.
                    for (File it : realFiles) {
                        Attachment mAttachment = new Attachment();
                        mAttachment.setFileName(it.getName());
                        mAttachment.setSize(it.length());
                        mAttachment.setTimestamp(it.lastModified());
                        mAttachment.setPath(it.getAbsolutePath());
                        mAttachment.setStatus(1);
                        mAttachment.setUuid(UUID.randomUUID().toString());
                        mAttachment.setFile(it.isFile());
                        mDataList.add(mAttachment);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mAppSanboxAdapter = new EMMAppSanboxAdapter(this, mDataList, this);
        if (mAppSanboxAdapter != null) {
            mListView.setAdapter(mAppSanboxAdapter);
        }
        // Shows the empty-state views when nothing was listed.
        setEmpty();
    }

    /**
     * Wires the swipe menu, row taps, the edit, select-all and delete buttons, the search box and
     * the create-folder button.
     */
    private void initListener() {
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Policy checks 1 and 7 are repeated at click time. With both allowed, index 0 is
                // share and index 1 is delete. Otherwise the only item, delete, is index 0, so
                // index 0 falls through to deleteFile.
                switch (index) {
                    case 0:
                        if (EMMPolicyUtil.isCanShare(mAppCode, 1, EMMSDKSanboxFileActivity.this, null) &&
                                EMMPolicyUtil.isCanShare(mAppCode, 7, EMMSDKSanboxFileActivity.this, null)) {
                            Log.e(TAG, "onMenuItemClick: 272 点击分享按钮");
                            // 分享
                            shareFile(position, menu, index);
                        } else {
                            // 删除
                            deleteFile(position);
                        }

                        break;
                    case 1:
                        deleteFile(position);
                        break;
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps whose position is -1 or at or past the end of mDataList.
                if (position == -1 || mDataList.size() <= position) return;
                // In edit mode a tap flips the row's checkbox instead of opening the entry.
                if (isEditMode()) {
                    CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.emm_sanbox_file_select_cb);
                    if (mCheckBox != null)
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                } else {
                    // The item comes from the adapter, so while a search filter is active the
                    // position is read against the filtered list.
                    Attachment attachment = (Attachment) mAppSanboxAdapter.getItem(position);
                    final String pathName = attachment.getPath();
                    File mFile = new File(pathName);
                    // A file opens only when its status is 1, which initData and createNewFolder
                    // assign to every entry. A directory starts another instance of this activity
                    // with the directory's path, so each level of browsing adds one screen to the
                    // back stack.
                    if (attachment.isFile() == true) {
                        if (attachment.getStatus() == 1) {
                            // Files under the virtual app storage root are opened with the sandbox
                            // disabled; all other files get it enabled again.
                            if (attachment.getPath().contains(VirtualAppContants.VP_STORAGE_ROOT_PATH)) {
                                mFileReaderSettings.setDisableSandbox(true);
                            } else {
                                mFileReaderSettings.setDisableSandbox(false);
                            }
                            // A name with no dot at all is refused with a toast: "README" is
                            // refused, while "a.txt" and even ".profile" are opened.
                            if (!TextUtils.isEmpty(attachment.getFileName())
                                    && attachment.getFileName().lastIndexOf(".") == -1) {
                                Log.e(TAG, "onItemClick: 312 文件不支持");
                                Toast.makeText(EMMSDKSanboxFileActivity.this,
                                        R.string.emm_sv_sdcard_system_file_check,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                EMMReaderUtil.openFileByEMMReader(EMMSDKSanboxFileActivity.this, attachment, mAppCode,mFileReaderSettings);
                            }
                        }

                    } else {
                        Intent intent = new Intent(EMMSDKSanboxFileActivity.this, EMMSDKSanboxFileActivity.class);
                        intent.putExtra("fileSystem", attachment.getPath());
                        startActivity(intent);
                    }
                }
            }
        });
        // Toggles edit mode; see onEdit.
        mEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEdit();
            }
        });

        // Marks every position in mDataList as selected.
        mAllSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAllSelect(true);
            }
        });

        // Deletes every loaded entry. It passes a copy because onDelete removes items from
        // mDataList while walking its argument, and walking the same list it shrinks would skip
        // entries. Since the sizes match, the dialog shows the delete-all wording.
        mAllDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Attachment> temp = new ArrayList<>();
                temp.addAll(mDataList);
                onDeleteNotice(temp);
            }
        });

        // Deletes the entries whose positions are in the adapter's select map; an empty selection
        // produces a toast instead of the dialog.
        mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Attachment> temp = getDeleteAttachment();
                onDeleteNotice(temp);
            }
        });


        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-filters the list on every change to the search text.
                fitSanboxFile(s.toString());
            }
        });
        // Opens a dialog with an editable field for the new folder's name. Confirming with a
        // non-empty name creates the folder, while an empty name or cancel does nothing.
        mNewFolderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog.Builder builder = new CustomDialog.Builder(EMMSDKSanboxFileActivity.this);
                builder.setEditable(true);
                builder.setTitle(R.string.emm_sandbox_create_folder);
                builder.setMessage("");
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String text = builder.getEditText().getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            createNewFolder(text);
                        }

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialog = builder.create();
                final EditText et = builder.getEditText();
                // Clears any hint or text left on the builder's field and gives it a white
                // background before the dialog is shown.
                et.setHint(null);
                et.setText("");
                et.setBackgroundResource(R.color.white);
                dialog.show();

                // 弹出软键盘
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et, 0);
                    }
                }, 100);


            }
        });

    }

    /**
     * Creates mFileSystem/folderName and, if the path did not already exist, appends a directory
     * entry for it to mDataList. For example, "/x/docs" plus "a" makes "/x/docs/a". A name
     * containing separators, such as "a/b", makes nested folders, and the entry is named "b". The
     * full list is then pushed to the adapter, which replaces any active search filter. An
     * existing path produces a toast instead.
     */
    private void createNewFolder(String folderName) {
        if (!TextUtils.isEmpty(mFileSystem)) {
            File mFile = new File(mFileSystem + File.separator + folderName + File.separator);
            if (!mFile.exists()) {
                mFile.mkdirs();
                EMMSandboxUtil.getFileContainer(EMMSDKSanboxFileActivity.this).getFileBasePath().length();
                Attachment mAttachment = new Attachment();
                mAttachment.setFileName(mFile.getName());
                mAttachment.setSize(mFile.length());
                mAttachment.setTimestamp(mFile.lastModified());
                mAttachment.setPath(mFile.getAbsolutePath());
                mAttachment.setStatus(1);
                mAttachment.setUuid(UUID.randomUUID().toString());
                mAttachment.setFile(mFile.isFile());
                mDataList.add(mAttachment);
                mAppSanboxAdapter.setDataList(mDataList);
            } else {
                Toast.makeText(EMMSDKSanboxFileActivity.this, R.string.emm_sandbox_folder_exits, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //删除文件
    private void deleteFile(int position) {
        // Only checks that the list is non-empty, then wraps the tapped adapter item in a one-item
        // list so it goes through the same confirmation and delete path as bulk deletes.
        if (position == -1 || mDataList.size() <= 0) return;
        List<Attachment> temp = new ArrayList<>();
        temp.add((Attachment) mAppSanboxAdapter.getItem(position));
        onDeleteNotice(temp);
    }

    /**
     * Opens the hook tips screen in a new task. shareFile calls it when a later policy check
     * blocks sharing.
     */
    public void createHookIntent() {
        Intent intent = new Intent();
        intent.setClass(this, EMMHookTipsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Sends the shared file, app code and formatted time to the share-audit endpoint. The
     * callbacks only log success or failure, and nothing is retried.
     */
    private void uploadShareFileAudit(final Context context, String appCode, File file, String finalTime) {
        EMMRequest.uploadAppFileShareAudit(context, appCode, file, finalTime, new EMMCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(EMMEntity entry) {
                DebugLogger.log(Log.DEBUG, "uploadShareFileAudit", "上传外发分享审计文件成功！");
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                DebugLogger.log(Log.DEBUG, "uploadShareFileAudit", "上传外发分享审计文件失败！");
            }

            @Override
            public void onError(String errorMsg) {
                DebugLogger.log(Log.DEBUG, "uploadShareFileAudit", "上传外发分享审计文件失败！");
            }
        });
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot is the first
     * character. For example, "a.tar.gz" gives "gz" and ".nomedia" gives "".
     */
    private String getExtension(File mFile) {
        String fileName = mFile.getName();
        int index = fileName.lastIndexOf(".");
        if (index > 0) {
            return fileName.substring(index + 1);
        }
        return "";
    }


    /**
     * 删除文件前的确认提示
     */
    private void onDeleteNotice(final List<Attachment> temp) {
        // A null or empty list shows the "select files to delete" toast and skips the dialog.
        if (temp == null || temp.isEmpty()) {
            Toast.makeText(EMMSDKSanboxFileActivity.this,
                    getResources()
                            .getString(
                                    R.string.emm_sanbox_file_select_delete),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Chooses the delete-all wording whenever the list's size equals mDataList's size.
        // Selecting all three of three entries therefore gets the same wording as the delete-all
        // button.
        EMMDialog.showActionDialog(
                EMMSDKSanboxFileActivity.this,
                temp.size() == mDataList.size() ? getResources()
                        .getString(
                                R.string.emm_secure_sanbox_delete_all_notice)
                        : getResources()
                        .getString(
                                R.string.emm_secure_sanbox_delete_notice),
                getString(R.string.cancel),
                getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletion runs only after the user confirms.
                        onDelete(temp);
                    }
                });
    }


    /**
     * Plain, case-sensitive substring match on file names: "Rep" matches "Report.doc" but not
     * "report.doc". An empty keyword restores the full list. mDataList itself is never filtered.
     */
    private void fitSanboxFile(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            mAppSanboxAdapter.setDataList(mDataList);
        } else {
            List<Attachment> newsList = new ArrayList<>();
            for (Attachment temp : mDataList) {
                if (temp.getFileName().contains(keyWord)) {
                    newsList.add(temp);
                }
            }
            mAppSanboxAdapter.setDataList(newsList);
        }
    }

    /**
     * Judged on mDataList, not on the filtered list, so a search with no matches does not show the
     * empty state.
     */
    private void setEmpty() {
        if (mDataList.isEmpty()) {
            mEmptyDataTv.setVisibility(View.VISIBLE);
            findViewById(R.id.emm_app_sanbox_empty_layout).setVisibility(View.VISIBLE);
        } else {
            mEmptyDataTv.setVisibility(View.GONE);
            findViewById(R.id.emm_app_sanbox_empty_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Edit mode is read from the operating bar's visibility, so onEdit must keep that visibility
     * and the adapter's edit flag in step.
     */
    private boolean isEditMode() {
        return mOperatingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Toggles edit mode. Entering it shows the operating bar, select-all and the selected label,
     * and hides search. Leaving it clears the select map so old positions are not kept into the
     * next edit session, then restores search.
     */
    private void onEdit() {
        if (mOperatingLayout.getVisibility() == View.GONE) {
            mOperatingLayout.setVisibility(View.VISIBLE);
            mEditTv.setText(getResources().getString(R.string.cancel));
            mEditTv.setTextColor(getResources().getColor(R.color.message_selecttext_color));
            mAllSelectTv.setText(getResources().getString(R.string.emm_message_select_all));
            mAllSelectTv.setTextColor(getResources().getColor(R.color.blue_color));
            mAllSelectTv.setVisibility(View.VISIBLE);
            mSelectedTv.setVisibility(View.VISIBLE);
            mSelectedTv.setText(getResources().getString(R.string.emm_message_selected));
            mSearchLayout.setVisibility(View.GONE);
            if (mAppSanboxAdapter != null) {
                mAppSanboxAdapter.setEditMode(true);
            }
        } else {
            mOperatingLayout.setVisibility(View.GONE);
            mEditTv.setText(getResources().getString(R.string.edit));
            mEditTv.setTextColor(getResources().getColor(R.color.blue_color));
            if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null) {
                mAppSanboxAdapter.getSelectMap().clear();
            }
            mAllSelectTv.setVisibility(View.GONE);
            mSelectedTv.setVisibility(View.GONE);
            mSearchLayout.setVisibility(View.VISIBLE);
            if (mAppSanboxAdapter != null) {
                mAppSanboxAdapter.setEditMode(false);
            }
        }
    }

    /**
     * Puts every index from 0 to mDataList.size() - 1 into the adapter's select map with the given
     * value, then redraws. Keys are row positions, not uuids.
     */
    private void setAllSelect(boolean isAllSelect) {
        if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null) {
            if (mDataList != null && mDataList.size() > 0) {
                for (int i = 0; i < mDataList.size(); i++) {
                    mAppSanboxAdapter.getSelectMap().put(i, isAllSelect);
                }
            }
            mAppSanboxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts each key in the select map into the adapter item at that position, skipping keys at
     * or past the adapter's count. With a filter active, the positions refer to the filtered rows.
     */
    private List<Attachment> getDeleteAttachment() {
        List<Attachment> temp = new ArrayList<>();
        if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null
                && mAppSanboxAdapter.getSelectMap().size() > 0) {
            Attachment target;
            for (Integer key : mAppSanboxAdapter.getSelectMap().keySet()) {
                if (mAppSanboxAdapter.getCount() > key && (target = (Attachment) mAppSanboxAdapter.getItem(key)) != null) {
                    temp.add(target);
                }
            }
        }
        return temp;
    }

    /**
     * Deletes each listed entry from disk and from mDataList, then persists the remaining list
     * and, if enabled, uploads one audit record covering every file actually deleted.
     */
    private void onDelete(List<Attachment> temp) {
        if (temp == null || temp.isEmpty()) {
            Toast.makeText(EMMSDKSanboxFileActivity.this,
                    getResources()
                            .getString(
                                    R.string.emm_sanbox_file_select_delete),
                    Toast.LENGTH_SHORT).show();
        } else {
            int size = temp.size();
            Attachment mAttachment = null;
            StringBuffer jsonAppName = new StringBuffer();
            // The audit JSON array is opened only when sandbox auditing is enabled; the same flag
            // gates each append and the final upload.
            if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
                jsonAppName.append("[");
            }
            DebugLogger.log(1, "EMMAppSanboxFileActivity", "删除mDataList size :" + mDataList.size() + ",delete size :" + temp.size() + ",count:" + size);
            String appName = "";
            String appCode = "";
            for (int i = 0; i < size; i++) {
                // Records the list size and JSON length before each item: the size is where the
                // backward uuid search starts, and the length is where the audit text is rolled
                // back to.
                int index = mDataList.size();
                int jsonLength = jsonAppName.length();
                mAttachment = temp.get(i);
                File file = new File(mAttachment.getPath());
                // An item whose file no longer exists skips the audit and the delete but is still
                // removed from the list and reported to the virtual app control.
                if (file.exists()) {
                    //拼接json
                    if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
                        EMMThirdAppOperateDataUtil.file2JsonStr(jsonAppName, file, "1", true);
                    }
                    // When the delete fails, the JSON just appended for this file is cut off and
                    // the item stays in the list, so failed deletes are neither audited nor
                    // hidden.
                    if (!file.delete()) {
                        jsonAppName.setLength(jsonLength);
                        continue;
                    }
                }
                //通知虚拟应用控制移除该文件
                if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
                    // Tells the virtual app control, when one is registered, to drop the deleted
                    // path.
                    EMMModuleControlManager.getInstance().getAppVirtualControl().removeFile(mAttachment.getPath());
                }
                // Overwritten on each pass, so the app code used for saving and for the audit
                // comes from the last item processed.
                appCode = mAttachment.getAppCode();
                // Searches from the end of mDataList and removes only the first entry whose uuid
                // matches. Uuids are random per entry, so this finds the same object the adapter
                // showed.
                for (int j = index - 1; j >= 0; j--) {
                    Attachment attachment = mDataList.get(j);
                    if (TextUtils.equals(mAttachment.getUuid(), attachment.getUuid())) {
                        mDataList.remove(j);
                        break;
                    }
                }
            }
            // Positions in the select map no longer match the shrunken list, so they are cleared
            // before the redraw.
            if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null) {
                mAppSanboxAdapter.getSelectMap().clear();
            }
            mAppSanboxAdapter.notifyDataSetChanged();
            DebugLogger.log(1, "EMMAppSanboxFileActivity", "删除完mDataList size :" + mDataList.size() + ",delete size :" + temp.size());
            if (!isEmailExtendApp)
                AttachmentDataUtil.saveAttachmentList(EMMSDKSanboxFileActivity.this, mDataList, appCode);
            setEmpty();
            setSelectedNumber();
            if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
                // Drops the buffer's last character and adds a closing bracket. If nothing was
                // appended, the buffer is just "[" of length 1, so the result is "" and no bracket
                // is added.
                String athOperateJson = jsonAppName.toString().length() > 1 ? jsonAppName.toString().substring(0, jsonAppName.toString().length() - 1) : "";
                if (!TextUtils.isEmpty(athOperateJson)) {
                    athOperateJson = athOperateJson + "]";
                }
                App app = AppStoreDataUtil.getAppByAppCode(EMMSDKSanboxFileActivity.this, appCode);
                if (app != null)
                    appName = app.getAppname();
                // The upload is made even when the JSON string is empty, that is, when no file was
                // deleted.
                EMMThirdAppOperateUploadUtil.onUploadFileOperateBehavior(EMMSDKSanboxFileActivity.this, athOperateJson, "1", appName, appCode);
            }
        }
    }

    /**
     * Shows the selected label followed by the number of keys in the adapter's select map, for
     * example the label plus 2. It counts keys, whatever boolean value each holds.
     */
    private void setSelectedNumber() {
        int number = 0;
        if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null) {
            number = mAppSanboxAdapter.getSelectMap().size();
        }
        if (mSelectedTv != null) {
            mSelectedTv.setText(getResources().getString(R.string.emm_message_selected) + number);
        }
    }

    @Override
    public void onSelectChange() {
        setSelectedNumber();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 侧滑分享文件
     */
    private void shareFile(int position,
                           SwipeMenu menu, int index) {
        // Folders cannot be shared and get a toast. If policy 1 blocks sharing, the tap becomes a
        // delete request. Otherwise, with policies 1 and 7 allowed, the file is copied to shared
        // storage and the share-type dialog is shown.
        File mFile = new File(((Attachment) mAppSanboxAdapter.getItem(position)).getPath());
        if (!mFile.isFile()) {
            Toast.makeText(EMMSDKSanboxFileActivity.this, getResources().getString(R.string.emm_sv_sdcard_system_folder_shar), Toast.LENGTH_SHORT).show();
        } else {
            if (!EMMPolicyUtil.isCanShare(mAppCode, 1, EMMSDKSanboxFileActivity.this, null)) {
                // 删除
                if (position == -1 || mDataList.size() <= 0) return;
                List<Attachment> temp = new ArrayList<>();
                temp.add((Attachment) mAppSanboxAdapter.getItem(position));
                onDeleteNotice(temp);
            } else {
                if (EMMPolicyUtil.isCanShare(mAppCode, 1, EMMSDKSanboxFileActivity.this, null)
                        && EMMPolicyUtil.isCanShare(mAppCode, 7, EMMSDKSanboxFileActivity.this, null)) {
                    if (position == -1 || mDataList.size() <= 0) return;
                    Attachment mAttachment = (Attachment) mAppSanboxAdapter.getItem(position);
                    String targetPath = Environment.getExternalStorageDirectory() + File.separator + "emm"
                            + File.separator + mAttachment.getFileName();
                    final String attchmentPath = mAttachment.getPath();
                    File mFile2 = new File(targetPath);
                    if (!mFile2.getParentFile().exists()) {
                        mFile2.getParentFile().mkdirs();
                    }
                    if (!EMMPolicyUtil.isCanShare(mAppCode, 1, EMMSDKSanboxFileActivity.this, null)) {
                        createHookIntent();
                        return;
                    }
                    EMMPolicyUtil.isCanShare(mAppCode, 3, EMMSDKSanboxFileActivity.this, null);
                    // The image check is case-insensitive: "PHOTO.JPG" counts as an image.
                    String lowerPath = attchmentPath.toLowerCase(Locale.ROOT);
                    if (lowerPath.endsWith(".bmp") ||
                            lowerPath.endsWith(".jpeg") ||
                            lowerPath.endsWith(".jpg") ||
                            lowerPath.endsWith(".wbmp") ||
                            lowerPath.endsWith(".gif") ||
                            lowerPath.endsWith(".png")) {
                        // Images also need policy 2, or the hook tips screen is shown and nothing
                        // is shared. With policy 4 allowed, the image is copied and the package's
                        // watermark is drawn onto the copy; otherwise it is copied unchanged.
                        if (!EMMPolicyUtil.isCanShare(mAppCode, 2, EMMSDKSanboxFileActivity.this, null)) {
                            createHookIntent();
                            return;
                        }
                        if (EMMPolicyUtil.isCanShare(mAppCode, 4, EMMSDKSanboxFileActivity.this, null)) {
                            copyFunc(mAttachment.getPath(), targetPath);
                            EMMShareControlUtil.addWaterMarkToPhoto(EMMSDKSanboxFileActivity.this,
                                    targetPath,
                                    EMMPolicyUtil.getInstance(EMMSDKSanboxFileActivity.this).getWatermark(
                                            EMMSDKSanboxFileActivity.this.getPackageName(), PolicyType.WATERWARK.getValue()));
                        } else {
                            JQFileUtil.copyFile(mAttachment.getPath(), targetPath);
                        }
                    } else {
                        JQFileUtil.copyFile(mAttachment.getPath(), targetPath);
                    }
                    // The audit time is the file's last-modified time, formatted with the default
                    // locale and time zone; the current time is used if the formatted text is
                    // empty.
                    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String tempTime = format.format(new Date(mAttachment.getTimestamp()));
                    final String finalTime = TextUtils.isEmpty(tempTime) ? format.format(new Date()) : tempTime;
                    shareFile(targetPath, finalTime);
                }
            }
        }

    }

    /**
     * path1下的文件拷贝到path2
     */
    public void copyFunc(String path1, String path2) {
        // Copies path1 to path2 in 1024-byte chunks, flushing after each chunk, and truncates any
        // existing file at path2. Both streams are opened before the existence check, so a missing
        // source throws, the exception is printed, and nothing is copied.
        try {
            // 操作路径1下的文件
            File file1 = new File(path1);
            File file2 = new File(path2);
            FileInputStream inputStream = new FileInputStream(file1);
            FileOutputStream outputStream = new FileOutputStream(file2);
            if (file1.exists()) { // 文件存在时
                byte[] buffer = new byte[1024];
                int byteread;
                while ((byteread = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, byteread);
                    outputStream.flush();
                }
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers two share types whose handlers differ only in the boolean passed to shareSandboxFile.
     * After either one, if policy 5 allows it, the copy at targetPath is sent for audit under this
     * app's package name with the given time.
     */
    private void shareFile(final String targetPath, final String finalTime) {
        EMMDialog.showShareTypeChooseDialog(EMMSDKSanboxFileActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMMShareControlUtil.shareSandboxFile(EMMSDKSanboxFileActivity.this,
                        new File(targetPath), true);
                if (EMMPolicyUtil.isCanShare(mAppCode, 5, EMMSDKSanboxFileActivity.this, null)) {
                    uploadShareFileAudit(EMMSDKSanboxFileActivity.this,
                            EMMSDKSanboxFileActivity.this.getPackageName(),
                            new File(targetPath), finalTime);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMMShareControlUtil.shareSandboxFile(EMMSDKSanboxFileActivity.this,
                        new File(targetPath), false);
                if (EMMPolicyUtil.isCanShare(mAppCode, 5, EMMSDKSanboxFileActivity.this, null)) {
                    uploadShareFileAudit(EMMSDKSanboxFileActivity.this,
                            EMMSDKSanboxFileActivity.this.getPackageName(),
                            new File(targetPath), finalTime);
                }
            }
        });

    }

}
