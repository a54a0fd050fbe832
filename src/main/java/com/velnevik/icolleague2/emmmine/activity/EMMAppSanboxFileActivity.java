/*
 * Lists the files kept in one app's sandbox and lets the user open, search, share and delete them,
 * keeping the saved attachment list in step with deletions. onCreate runs initView, initData and
 * initListener in that order. initView reads the publish type and builds the file-reader settings.
 * initData fills either mThirdList from the app's content provider or mDataList from a directory
 * or the saved attachment list, and initListener wires the swipe menu, item clicks, edit bar and
 * search box. Sharing copies the chosen file into an "emm" folder on external storage under policy
 * checks, then shows a share dialog; deletion goes through a confirmation dialog, removes files
 * from disk, updates mDataList by uuid and, when init settings ask for it, uploads a JSON record
 * of the deleted files.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.lanretia.base.util.EMMEmailDataUtil;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.entity.ThirdPartAttachment;
import com.lanretia.browser.util.AttachmentDataUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.util.EMMThirdAppOperateDataUtil;
import com.lanretia.sandbox.util.SecureKeyManagerUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.tools.EMMRequest;
import com.lanretia.tools.EMMThirdAppOperateUploadUtil;
import com.lanretia.tools.callback.EMMCallback;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.lanretia.watermark.entity.Watermark;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.base.ui.util.JQModuleControlManager;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMAppSanboxAdapter;
import com.velnevik.icolleague2.emmmine.adapter.EMMSanboxAdapter;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMReaderUtil;
import com.velnevik.icolleague2.emmmine.util.EMMShareControlUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Implements the adapter's operating listener so the local-list adapter can report selection
 * changes through onSelectChange.
 */
public class EMMAppSanboxFileActivity extends BaseActivity implements EMMSanboxAdapter.AdapterOperatingListener {

    /**
     * Intent extra key under which initData reads a whole serializable App object, from which the
     * app code is then taken.
     */
    public static final String SANBOX_FILE_APP_CODE_KEY = "sanbox_file_app_code_key";
    /**
     * Publish type string from the intent, read in initView so it is set before initData runs. "1"
     * and "7" select the content-provider source, other values the local source, and an empty or
     * missing value loads nothing.
     */
    private String mPublishType;
    public static final String SANBOX_FILE_APP_PUBLISH_TYPE_KEY = "sanbox_file_app_publishtype_key";

    private LinearLayout mRootLayout;
    private LinearLayout mTopOperatingLayout;
    private LinearLayout mOperatingLayout;

    private EditText mSearchEdit;
    private TextView mEditTv;
    private TextView mAllSelectTv;
    private TextView mSelectedTv;
    private TextView mDeleteTv;
    private TextView mAllDeleteTv;

    private TextView mEmptyDataTv;

    private SwipeMenuListView mListView;
    private RelativeLayout mSearchLayout;

    private EMMAppSanboxAdapter mAppSanboxAdapter;

    /**
     * Local-source items (directory listing or saved attachment list); searching, deletion,
     * selection and the empty view all work on this list.
     */
    private List<Attachment> mDataList;

    /**
     * Items parsed from the content provider's JSON for publish types "1" and "7"; stays empty for
     * other types.
     */
    private List<ThirdPartAttachment> mThirdList;

    /**
     * Taken from the App in initData; used as the provider authority prefix, the policy lookup key
     * and the secure-key lookup.
     */
    private String mAppCode = "";

    private String pkgName;
    /**
     * Set for apps whose App publish type is "6"; their items come from a directory listing, so
     * onDelete does not save them back through AttachmentDataUtil.
     */
    private boolean isEmailExtendApp = false;//是否是邮箱拓展插件应用？

    public final String TAG = EMMAppSanboxFileActivity.class.getName();
    /**
     * Built once in initFileReadSetting and reused for every opened file; onItemClick changes only
     * its disable-sandbox flag before each open.
     */
    private EMMFileReaderSettings mFileReaderSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.emm_activity_app_sanbox_file);
        // initView must run before initData: it reads mPublishType and creates the lists and
        // reader settings that initData and the listeners use.
        initView();
        initData();
        initListener();
    }

    private void initView(){
        mRootLayout = (LinearLayout)findViewById(R.id.emm_app_sanbox_file_root_layout);
        mTopOperatingLayout = (LinearLayout)findViewById(R.id.emm_top_operating);
        mOperatingLayout = (LinearLayout)findViewById(R.id.emm_app_sanbox_file_operating_layout);
        mSearchEdit = (EditText)findViewById(R.id.emm_message_edit_et);
        mEditTv = (TextView)findViewById(R.id.emm_message_edit_tv);
        mAllSelectTv = (TextView)findViewById(R.id.emm_message_toview_tv);
        mSelectedTv = (TextView)findViewById(R.id.emm_message_selectumber_tv);
        mAllDeleteTv = (TextView)findViewById(R.id.emm_sanbox_file_deleteall_tv);
        mDeleteTv = (TextView)findViewById(R.id.emm_sanbox_file_delete_tv);
        mListView = (SwipeMenuListView)findViewById(R.id.emm_app_sanbox_file_list_lv);
        mSearchLayout = (RelativeLayout)findViewById(R.id.emm_message_search_layout);
        mEmptyDataTv = (TextView)findViewById(R.id.emm_data_empty_list_tv);
        // Both lists start empty rather than null, so the size checks in the listeners work even
        // when initData loads nothing.
        mDataList = new ArrayList<Attachment>();
        mThirdList = new ArrayList<>();
        mPublishType = getIntent().getStringExtra(SANBOX_FILE_APP_PUBLISH_TYPE_KEY);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The share item is added only when policy check 1 allows. The delete item
                // therefore sits at index 0 when sharing is off and at index 1 when it is on, and
                // the menu handler in initListener repeats the same check to tell the two cases
                // apart.
                if(EMMPolicyUtil.isCanShare(mAppCode, 1,EMMAppSanboxFileActivity.this,null)){
                    SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                    openItem.setBackground(new ColorDrawable(Color.rgb(0xF5, 0xF7, 0xF8)));
                    openItem.setWidth(DisplayUtil.dip2px(EMMAppSanboxFileActivity.this, 60));
                    openItem.setTitle(getString(R.string.share));
                    openItem.setTitleSize(15);
                    openItem.setTitleColor(Color.RED);
                    menu.addMenuItem(openItem);
                }
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DisplayUtil.dip2px(EMMAppSanboxFileActivity.this, 60));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(15);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        showBackButton();
        setTitle(getResources().getString(R.string.emm_sanbox_file_title));
        mSearchLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.emm_message_selecttype_layout).setVisibility(View.GONE);
        mAllSelectTv.setVisibility(View.GONE);
        findViewById(R.id.emm_top_divider_line).setVisibility(View.VISIBLE);
        // Reader settings are prepared here so they exist before any item click can use them.
        initFileReadSetting();
    }

    private void initFileReadSetting(){
        mFileReaderSettings = new EMMFileReaderSettings();
        // The watermark policy is looked up for a fixed package name rather than for mAppCode, so
        // every file opened from this screen gets the same watermark settings.
        Watermark watermark = EMMPolicyUtil.getInstance(this).getWatermark("com.kingsoft.moffice_pro",  PolicyType.WATERWARK.getValue());
        if(watermark != null){
            try {
                int iWatermarkTransparent = watermark.getiWatermarkTransparent();
                double alphaVlaue = iWatermarkTransparent;
                // Transparency is a percentage turned into an alpha byte: 30 gives (1 - 30/100) *
                // 255 = 178.5, truncated to 178 by intValue; 0 gives fully opaque 255 and 100
                // gives 0.
                double alpha = (1 - alphaVlaue/100) * 255;
                String text = EMMWatermarkUtil.getInstance().formatWatermarkText(this,watermark.getStrContentPattern());

                // The colour is expected as three comma-separated decimal components, such as
                // "255,0,0". Fewer parts or non-numbers throw, and the catch then leaves the
                // settings with no watermark colour or text.
                String[] strRgb = watermark.getStrColor().split(",");
                Double doubleValue = new Double(alpha);
                int alp = doubleValue.intValue();
                int color = Color.argb(alp,Integer.valueOf(strRgb[0]), Integer.valueOf(strRgb[1]), Integer.valueOf(strRgb[2]));
                mFileReaderSettings.setWatermarkColor(color);
                mFileReaderSettings.setWatermarkText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The reader type is set whether or not the watermark parse succeeded.
        mFileReaderSettings.setType(EMMFileReaderType.WPS);
    }

    private void initData(){
        // The activity needs an App extra under this key; without it app is null and the next line
        // cannot read a code.
        App app = (App)getIntent().getSerializableExtra(SANBOX_FILE_APP_CODE_KEY);
        mAppCode = app.getAppcode();
        // When either the app code or the publish type is empty, nothing is loaded and no adapter
        // is set; only the empty view is updated below.
        if (!TextUtils.isEmpty(mAppCode) && !TextUtils.isEmpty(mPublishType)) {
            if (TextUtils.equals(mPublishType, "1") || TextUtils.equals(mPublishType, "7")) {
                mTopOperatingLayout.setVisibility(View.GONE);
                String providerPath = "content://" + mAppCode + ".contentprovider.EMMSandboxContentProvider";
                Uri uri = Uri.parse(providerPath);
                ContentResolver resolver = getContentResolver();
                Bundle bundle = resolver.call(uri, "getAppFiles", "", null);
                String metaData = "";
                if (bundle != null) {
                    // A null Bundle or a missing key leaves metaData empty, so no adapter is
                    // created and the list stays blank.
                    metaData = bundle.getString("getAppFiles");
                }
                if (!TextUtils.isEmpty(metaData)) {
                    try {
                        Gson gson = new Gson();
                        // Gson builds the list from the JSON; malformed JSON is caught before the
                        // assignment, leaving mThirdList empty and no adapter.
                        mThirdList = gson.fromJson(metaData, new TypeToken<List<ThirdPartAttachment>>() {
                        }.getType());
                        mAppSanboxAdapter = new EMMAppSanboxAdapter(this, mThirdList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (TextUtils.equals(app.getPublishtype(), "6")) {
                isEmailExtendApp = true;
                String emailExtendAppStoragePath = "";
                // The storage directory comes from the cloud-disk control when the download URL
                // contains "CustomerCloudDisk", otherwise from the email control for email-extend
                // apps; if neither applies or the control is absent, the path stays empty.
                if (app.getDownloadurl().contains("CustomerCloudDisk")) {
                    if (JQModuleControlManager.getInstance().getIemmCloudDiskControl() != null) {
                        String sandboxFileRootPath = JQModuleControlManager.getInstance().getIemmCloudDiskControl().getSandboxFileRootPath(EMMAppSanboxFileActivity.this);
                        emailExtendAppStoragePath = sandboxFileRootPath;
                    }
                } else if (AppStoreDataUtil.isEmailExtendApp(app)) {
                    if (EMMModuleControlManager.getInstance().getEmailControl() != null) {
                        String filePath = EMMModuleControlManager.getInstance().getEmailControl().getFilePath(EMMAppSanboxFileActivity.this,
                                EMMEmailDataUtil.getInstance(getApplicationContext()).getEmailFilePathType());
                        emailExtendAppStoragePath = filePath;
                    }
                }
                File file = null;
                try {
                    file = new File(emailExtendAppStoragePath);

                    // listFiles returns null for an empty path or a non-directory, so files.length
                    // throws and the catch leaves mDataList empty.
                    File[] files = file.listFiles();

                    if (mDataList == null) {
                        mDataList = new ArrayList<>();
                    }
                    if (files.length > 0) {
                        for (File f : files) {
                            // Only regular files are listed; subdirectories are skipped and not
                            // descended into.
                            if (f.isFile()) {
                                Attachment attachment = new Attachment();
                                String fileName = f.getName();
                                attachment.setFileName(fileName);
                                long fileSize = f.length();
                                attachment.setSize(fileSize);
                                long modified = f.lastModified();
                                attachment.setTimestamp(modified);
                                String filePath = f.getAbsolutePath();
                                attachment.setPath(filePath);
                                // Status 1 makes the item openable in onItemClick. The fresh
                                // random uuid per load is what onDelete later uses to match items
                                // in mDataList.
                                attachment.setStatus(1);
                                attachment.setUuid(UUID.randomUUID().toString());

                                mDataList.add(attachment);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!TextUtils.isEmpty(mAppCode)) {
                    // Other publish types read the attachment list saved for this app code, the
                    // same list onDelete writes back.
                    mDataList = AttachmentDataUtil.getAttachmentList(this, mAppCode);
                }
            }
            // Local sources get an adapter that reports selection changes back through
            // onSelectChange; provider items got their adapter above without that listener.
            if (!TextUtils.equals(mPublishType, "1") && !TextUtils.equals(mPublishType, "7")) {
                mAppSanboxAdapter = new EMMAppSanboxAdapter(this, mDataList, this);
            }
        }
        if (mAppSanboxAdapter != null) {
            mListView.setAdapter(mAppSanboxAdapter);
        }
        // The empty view is decided from mDataList alone.
        setEmpty();

    }

    private void initListener(){
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index meaning depends on the menu built in initView: with sharing allowed, 0 is
                // share and 1 is delete; without it, 0 is the only item and means delete.
                switch (index) {
                    case 0:
                        // Sharing is off, so index 0 is the delete item and takes the delete path.
                        if(!EMMPolicyUtil.isCanShare(mAppCode, 1,EMMAppSanboxFileActivity.this,null)){
                            if (position != -1 && mDataList.size() > 0) {
                                List<Attachment> files = new ArrayList<Attachment>();
                                files.add((Attachment) mAppSanboxAdapter.getItem(position));
                                onDeleteNotice(files);
                            }
                        }else{
                            // Sharing needs a non-empty list from either source; position -1 is
                            // ignored.
                            if (position != -1 && (mDataList.size() > 0 || mThirdList.size() > 0)) {
                                String filePath = "";
                                String name = "";
                                Attachment attachment = null;
                                ThirdPartAttachment att = null;
                                // Provider items are ThirdPartAttachment and local items are
                                // Attachment. Either way the export copy is named after the file
                                // name, inside an "emm" folder at the external storage root.
                                if (mPublishType.equals("1") || mPublishType.equals("7")) {
                                    att = (ThirdPartAttachment) mAppSanboxAdapter.getItem(position);
                                    filePath = Environment.getExternalStorageDirectory() + File.separator + "emm" + File.separator + att.getFileName();
                                    name = att.getFileName();
                                } else {
                                    attachment = (Attachment) mAppSanboxAdapter.getItem(position);
                                    filePath = Environment.getExternalStorageDirectory() + File.separator + "emm" + File.separator + attachment.getFileName();
                                    name = attachment.getFileName();
                                }
                                File targetFile = new File(filePath);
                                File exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "emm");
                                // Canonical-path check: a file name such as "../x" resolves
                                // outside the emm folder, and the click is dropped before anything
                                // is written.
                                if (!isInsideDirectory(exportDir, targetFile)) {
                                    return false;
                                }
                                // Creates the emm folder on the first export.
                                if (!targetFile.getParentFile().exists()) {
                                    targetFile.getParentFile().mkdirs();
                                }
                                if (!EMMPolicyUtil.isCanShare(mAppCode, 1, EMMAppSanboxFileActivity.this, null)) {
                                    createHookIntent();
                                    return false;
                                }
                                // The result of check 3 is read once here. For provider-backed
                                // files it decides whether the stream is written as it is or first
                                // passed through getBytesByKey with the app's secure key.
                                boolean isFileExportPlainTouser = EMMPolicyUtil.isCanShare(mAppCode, 3,EMMAppSanboxFileActivity.this,null);
                                // Images are detected by suffix regardless of case, so ".JPG"
                                // or ".Png" also takes the image branch.
                                String lowerName = name.toLowerCase(Locale.ROOT);
                                if (lowerName.endsWith(".bmp") || lowerName.endsWith(".jpeg") || lowerName.endsWith(".jpg") || lowerName.endsWith(".wbmp") || lowerName.endsWith(".gif") || lowerName.endsWith(".png")) {
                                    // Images also need check 2; if it is refused, the hook tips
                                    // screen is shown instead of exporting.
                                    if (!EMMPolicyUtil.isCanShare(mAppCode, 2,EMMAppSanboxFileActivity.this,null)) {
                                        createHookIntent();
                                        return false;
                                    }
                                    if (mPublishType.equals("1") || mPublishType.equals("7")) {
                                        InputStream openInputStream = null;
                                        try {
                                            openInputStream = getContentResolver().openInputStream(Uri.parse("content://" + mAppCode + ".contentprovider.EMMSandboxContentProvider" + "/" + att.getFilePath()));
                                            // When check 4 allows, the bytes from getBytesByKey
                                            // are written and a watermark looked up for this host
                                            // package is drawn onto the exported image; check 4 is
                                            // tested before check 3, so it wins when both allow.
                                            if(EMMPolicyUtil.isCanShare(mAppCode, 4,EMMAppSanboxFileActivity.this,null)){
                                                byte[] bytesByKey = EMMSandboxUtil.getFileContainer(EMMAppSanboxFileActivity.this).getBytesByKey(openInputStream, SecureKeyManagerUtil.getSecureKey(EMMAppSanboxFileActivity.this,mAppCode));
                                                EMMShareControlUtil.createFileWithByte(bytesByKey, filePath);
                                                EMMShareControlUtil.addWaterMarkToPhoto(EMMAppSanboxFileActivity.this, filePath, EMMPolicyUtil.getInstance(EMMAppSanboxFileActivity.this).getWatermark(getPackageName(), PolicyType.WATERWARK.getValue()));
                                            }else if(isFileExportPlainTouser) {
                                                EMMShareControlUtil.writeIuputStreamToLocal(filePath,openInputStream);
                                            } else {
                                                byte[] bytesByKey = EMMSandboxUtil.getFileContainer(EMMAppSanboxFileActivity.this).getBytesByKey(openInputStream, SecureKeyManagerUtil.getSecureKey(EMMAppSanboxFileActivity.this,mAppCode));
                                                EMMShareControlUtil.createFileWithByte(bytesByKey, filePath);
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // Local images follow the same rule: with check 4 the
                                        // sandbox helper copies the file and the host watermark is
                                        // added; otherwise the file is copied unchanged.
                                        if (EMMPolicyUtil.isCanShare(mAppCode, 4,EMMAppSanboxFileActivity.this,null)) {
                                            EMMShareControlUtil.copyFileFromSandbox(EMMAppSanboxFileActivity.this, attachment.getPath(), filePath, false);
                                            EMMShareControlUtil.addWaterMarkToPhoto(EMMAppSanboxFileActivity.this, filePath, EMMPolicyUtil.getInstance(EMMAppSanboxFileActivity.this).getWatermark(getPackageName(), PolicyType.WATERWARK.getValue()));
                                        } else {
                                            JQFileUtil.copyFile(attachment.getPath(), filePath);
                                        }
                                    }
                                } else {
                                    if (mPublishType.equals("1") || mPublishType.equals("7")) {
                                        InputStream openInputStream;
                                        try {
                                            // Any failure while opening or writing the provider
                                            // stream is only logged, and shareFile is still called
                                            // with the target path afterwards.
                                            openInputStream = getContentResolver().openInputStream(Uri.parse("content://" + mAppCode + ".contentprovider.EMMSandboxContentProvider" + "/" + att.getFilePath()));
                                            if(isFileExportPlainTouser){
                                                EMMShareControlUtil.writeIuputStreamToLocal(filePath,openInputStream);
                                            }else {
                                                byte[] bytesByKey = EMMSandboxUtil.getFileContainer(EMMAppSanboxFileActivity.this).getBytesByKey(openInputStream, SecureKeyManagerUtil.getSecureKey(EMMAppSanboxFileActivity.this,mAppCode));
                                                EMMShareControlUtil.createFileWithByte(bytesByKey, filePath);
                                            }
                                        } catch (Exception e) {
                                            DebugLogger.log(Log.DEBUG, "InputStream Exception", e.getMessage());
                                        }

                                    } else {
                                        // Local non-image files are copied unchanged, with no key
                                        // or watermark step.
                                        JQFileUtil.copyFile(attachment.getPath(), filePath);
                                    }
                                }
                                String finalTime = "";
                                // The audit time is the provider's modification-date string. For
                                // local items it is the stored timestamp formatted as "yyyy-MM-dd
                                // HH:mm:ss" in the device's default time zone.
                                if (mPublishType.equals("1") || mPublishType.equals("7")) {
                                    finalTime = att.getFileModificationDate();
                                } else {
                                    final SimpleDateFormat sdf = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss");
                                    finalTime = sdf.format(new Date(attachment.getTimestamp()));
                                    if (TextUtils.isEmpty(finalTime)) {
                                        finalTime = "";
                                    }
                                }
                                shareFile(filePath, finalTime);
                            }
                        }
                        break;
                    case 1:
                        // Reached only when sharing is allowed. The single item is wrapped in a
                        // list so it goes through the same confirmation and delete path as bulk
                        // deletes.
                        if (position != -1 && mDataList.size() > 0) {
                            List<Attachment> files = new ArrayList<Attachment>();
                            files.add((Attachment) mAppSanboxAdapter.getItem(position));
                            onDeleteNotice(files);
                        }
                        break;
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound is checked against mDataList. In edit mode a click toggles the row's
                // checkbox instead of opening the file.
                if (position != -1 && mDataList.size() > position ) {
                    if(isEditMode()){
                        CheckBox selectCb = (CheckBox)view.findViewById(R.id.emm_sanbox_file_select_cb);
                        if(selectCb != null){
                            selectCb.setChecked(!selectCb.isChecked());
                        }
                    }else{
                        Attachment attachment = (Attachment) mAppSanboxAdapter.getItem(position);
                        // Only items with status 1 open; any other item is ignored without a
                        // message.
                        if (attachment.getStatus() != 1) {
                            return;
                        }

                        // Files under the virtual-app storage root are opened with the sandbox
                        // disabled. The flag on the shared settings object is set on every click,
                        // so one file's choice does not carry over to the next.
                        if(attachment.getPath().contains(VirtualAppContants.VP_STORAGE_ROOT_PATH)){
                            mFileReaderSettings.setDisableSandbox(true);
                        }else{
                            mFileReaderSettings.setDisableSandbox(false);
                        }

                        // A non-empty name with no dot at all, such as "README", shows a toast and
                        // is not opened; "a.txt" and ".hidden" pass this check.
                        if(!TextUtils.isEmpty(attachment.getFileName()) && attachment.getFileName().lastIndexOf(".") == -1){
                            Toast.makeText(EMMAppSanboxFileActivity.this,R.string.emm_sv_sdcard_system_file_check,Toast.LENGTH_SHORT).show();
                            return;
                        }

                        EMMReaderUtil.openFileByEMMReader(EMMAppSanboxFileActivity.this,attachment,mAppCode,mFileReaderSettings);

                    }
                }
            }
        });

        mEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEdit();
            }
        });

        mAllSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllSelect(true);
            }
        });
        // Delete-all passes a copy of mDataList, so onDelete can remove entries from mDataList
        // while walking its own list.
        mAllDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Attachment> deleteList = new ArrayList<Attachment>();
                deleteList.addAll(mDataList);

                onDeleteNotice(deleteList);
            }
        });
        mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the items marked in the adapter's select map, resolved to attachments by
                // getDeleteAttachment.
                onDeleteNotice(getDeleteAttachment());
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
                // Every edit re-filters the list; clearing the box restores the full list.
                fitSanboxFile(s.toString());
            }
        });

    }


    private void shareFile(final String targetPath, final String finalTime) {
        // The two dialog choices differ only in the flag passed to shareSandboxFile. Each one,
        // after the share call, uploads an audit record when check 5 allows.
        EMMDialog.showShareTypeChooseDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMMShareControlUtil.shareSandboxFile(EMMAppSanboxFileActivity.this, new File(targetPath), true);
                if (EMMPolicyUtil.isCanShare(mAppCode, 5,EMMAppSanboxFileActivity.this,null)) {
                    uploadShareFileAudit(EMMAppSanboxFileActivity.this, mAppCode, new File(targetPath), finalTime);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMMShareControlUtil.shareSandboxFile(EMMAppSanboxFileActivity.this, new File(targetPath), false);
                if (EMMPolicyUtil.isCanShare(mAppCode, 5,EMMAppSanboxFileActivity.this,null)) {
                    uploadShareFileAudit(EMMAppSanboxFileActivity.this, mAppCode, new File(targetPath), finalTime);
                }
            }
        });
    }


    private boolean isInsideDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator keeps a sibling such as ".../emm2/a" from matching the base
            // ".../emm", and makes the base directory itself fail. An IOException while resolving
            // also counts as outside.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void createHookIntent() {
        Intent intent = new Intent();
        intent.setClass(this, EMMHookTipsActivity.class);
        // NEW_TASK is set on the intent. Callers return right after starting the tips screen, so
        // nothing is exported.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void uploadShareFileAudit(Context context, final String pkg, final File file, final String finalTime) {
        //上传沙盒分享外发文件审计信息
        EMMRequest.uploadAppFileShareAudit(context, pkg, file, finalTime, new EMMCallback() {

            @Override
            public void onSuccess(EMMEntity result) {
                DebugLogger.log(Log.DEBUG, "uploadShareFileAudit", "上传外发分享审计文件成功！");
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                DebugLogger.log(Log.DEBUG, "uploadShareFileAudit", "上传外发分享审计文件失败！");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String errormsg) {
                DebugLogger.log(Log.DEBUG, "uploadShareFileAudit", "上传外发分享审计文件失败！");
            }
        });

    }


    /**
     * 确定附件类型
     *
     * @param file
     * @return
     */
    private String getExtension(File file) {
        // 文件扩展名
        String ext = "";
        String filePath = file.getName();
        // Takes the text after the last dot: "a.tar.gz" gives "gz", while "README" and ".hidden"
        // (dot at index 0) give an empty string.
        int i = filePath.lastIndexOf(".");
        if (i > 0) {
            ext = filePath.substring(i + 1);
        }
        return ext;
    }

    /**
     * 删除通知
     */
    private void onDeleteNotice(final List<Attachment> temp) {
        // An empty selection shows the same prompt toast as onDelete and opens no dialog.
        if (temp == null || temp.isEmpty()) {
            Toast.makeText(EMMAppSanboxFileActivity.this, getResources().getString(R.string.emm_sanbox_file_select_delete), Toast.LENGTH_SHORT).show();
            return;
        }
        String contentTips = "";
        // The delete-all wording is chosen by size alone: any route that passes 3 items while
        // mDataList holds 3 shows it.
        if (temp.size() == mDataList.size()) {
            contentTips = getResources().getString(R.string.emm_secure_sanbox_delete_all_notice);
        } else {
            contentTips = getResources().getString(R.string.emm_secure_sanbox_delete_notice);
        }

        EMMDialog.showActionDialog(this, contentTips, getString(R.string.cancel), getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming dismisses the dialog first and then deletes on the UI thread.
                dialog.dismiss();
                onDelete(temp);
            }
        });
    }

    /**
     * 过滤文件
     *
     * @param fileName
     */
    private void fitSanboxFile(String fileName) {
        // An empty query hands the adapter the full mDataList again.
        if (TextUtils.isEmpty(fileName)) {
            mAppSanboxAdapter.setDataList(mDataList);
            return;
        }
        List<Attachment> attachments = new ArrayList<Attachment>();
        for (Attachment attachment : mDataList) {
            // Matching is a case-sensitive substring test: "rep" matches "report.pdf" but not
            // "Report.pdf". The filtered result is a new list, so mDataList is unchanged, and
            // select-map positions then refer to the filtered list.
            if (attachment.getFileName().contains(fileName)) {
                attachments.add(attachment);
            }
        }
        mAppSanboxAdapter.setDataList(attachments);
    }

    /**
     * 设置空布局
     */
    private void setEmpty() {
        // The message text and the empty layout are shown or hidden together, decided from
        // mDataList alone.
        if (mDataList.isEmpty()) {
            mEmptyDataTv.setVisibility(View.VISIBLE);
            findViewById(R.id.emm_app_sanbox_empty_layout).setVisibility(View.VISIBLE);
        } else {
            mEmptyDataTv.setVisibility(View.GONE);
            findViewById(R.id.emm_app_sanbox_empty_layout).setVisibility(View.GONE);
        }
    }

    /**
     * 当前是否是编辑模式
     *
     * @return
     */
    private boolean isEditMode() {
        // Edit mode has no separate flag. The operating layout's visibility is the state, and
        // onEdit is what switches it.
        if (mOperatingLayout.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 编辑操作
     */
    private void onEdit() {
        // Entering edit mode hides the search box and switches the adapter to selection. Leaving
        // clears the select map before the adapter leaves edit mode, so earlier picks do not carry
        // into the next session.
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
     * 全选或者全不选
     *
     * @param isAll
     */
    private void setAllSelect(boolean isAll) {
        if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null) {
            if (mDataList != null && mDataList.size() > 0) {
                int len = mDataList.size();
                for (int i = 0; i < len; i++) {
                    if (isAll) {
                        // Keys are positions 0 to size-1 of mDataList; with 4 items the map gets
                        // keys 0 to 3.
                        mAppSanboxAdapter.getSelectMap().put(i, true);
                    } else {
                        mAppSanboxAdapter.getSelectMap().put(i, false);
                    }

                }
            }
            mAppSanboxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取要删除的附件
     */
    private List<Attachment> getDeleteAttachment() {
        List<Attachment> deleteList = new ArrayList<Attachment>();
        // Every key present in the select map counts as selected, and its Boolean value is not
        // read. setSelectedNumber counts keys the same way. Keys are positions in the adapter's
        // list, which is filtered while searching; keys at or past its end are skipped.
        if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null && mAppSanboxAdapter.getSelectMap().size() > 0) {
            Set<Integer> keySet = mAppSanboxAdapter.getSelectMap().keySet();
            for (Integer key : keySet) {
                if (mAppSanboxAdapter.getCount() > key) {
                    Attachment attachment = (Attachment) mAppSanboxAdapter.getItem(key);
                    if (attachment != null) {
                        deleteList.add(attachment);
                    }
                }
            }
        }
        return deleteList;
    }

    /**
     * 删除附件
     */
    private void onDelete(List<Attachment> deleteList) {
        if (deleteList == null || deleteList.isEmpty()) {
            Toast.makeText(EMMAppSanboxFileActivity.this, getResources().getString(R.string.emm_sanbox_file_select_delete), Toast.LENGTH_SHORT).show();
            return;
        }
        int mLen = deleteList.size();
        int count = mLen;
        StringBuffer deleteBuffer = new StringBuffer();
        String appCode = "";
        // With sandbox audit enabled, the buffer starts with "[" and gets a record for each file
        // that still exists when it is deleted; a missing file adds no record.
        if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
            deleteBuffer.append("[");
        }
        DebugLogger.log(1, "EMMAppSanboxFileActivity", "删除mDataList size :" + mDataList.size() + ",delete size :" + deleteList.size() + ",count:" + count);
        for (int i = 0; i < mLen; i++) {
            int len = mDataList.size();
            Attachment attachment = deleteList.get(i);
            if(attachment.getPath().contains(VirtualAppContants.VP_STORAGE_ROOT_PATH)){
                File file = new File(attachment.getPath());
                if (file.exists()) {
                    if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
                        EMMThirdAppOperateDataUtil.file2JsonStr(deleteBuffer, file, "1", true);
                    }
                    // The result of delete is not checked; the item is removed from mDataList
                    // below either way.
                    file.delete();
                }
            }else{
                File file = new File(attachment.getPath());
                if (file.exists()) {
                    if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
                        EMMThirdAppOperateDataUtil.file2JsonStr(deleteBuffer, file, "1", true);
                    }
                    file.delete();
                }
            }

            // When the virtual-app module is present, the file with the same name under its
            // attachment path is removed as well.
            if(EMMModuleControlManager.getInstance().getAppVirtualControl() != null){
                String virtualPath = VirtualAppContants.VP_STORAGE_ATTACHMENT_PATH + File.separator + attachment.getFileName();
                EMMModuleControlManager.getInstance().getAppVirtualControl().removeFile(virtualPath);
            }
            // appCode ends as the last deleted item's app code; it keys the saved list and the
            // audit upload below.
            appCode = attachment.getAppCode();
        }

        // Items are matched by uuid, and each item to delete removes at most one entry from
        // mDataList; deleting 2 of 5 items leaves 3.
        for (int i = deleteList.size() - 1; i > -1; i--) {
            for (int j = mDataList.size() - 1; j >= 0; j--) {
                Attachment a = mDataList.get(j);
                if (TextUtils.equals(deleteList.get(i).getUuid(), a.getUuid())) {
                    mDataList.remove(j);
                    break;
                }
            }
        }
        // Select-map positions no longer match after removal, so the map is cleared before the
        // rows are redrawn.
        if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null) {
            mAppSanboxAdapter.getSelectMap().clear();
        }
        mAppSanboxAdapter.notifyDataSetChanged();
        // Email-extend items come from a directory listing, so only the other sources save the
        // shortened list back under appCode.
        if (!isEmailExtendApp) {
            AttachmentDataUtil.saveAttachmentList(this, mDataList, appCode);
        }
        setEmpty();
        setSelectedNumber();
        if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
            String json = "";
            // The buffer's last character is dropped and "]" is appended, so a 10-character buffer
            // keeps its first 9. A buffer holding only "[" gives an empty json string, which is
            // still passed to the upload.
            if (deleteBuffer.toString().length() > 1) {
                json = deleteBuffer.toString().substring(0, deleteBuffer.toString().length() - 1);
            }
            if (!TextUtils.isEmpty(json)) {
                json += "]";
            }
            // The app name for the upload is looked up by appCode; an unknown code sends an empty
            // name.
            App app = AppStoreDataUtil.getAppByAppCode(this, appCode);
            EMMThirdAppOperateUploadUtil.onUploadFileOperateBehavior(this, json, "1", (app != null) ? app.getAppname() : "", appCode);
        }
    }

    /**
     * 设置选中数量
     */
    private void setSelectedNumber() {
        int selectedNumber = 0;
        if (mAppSanboxAdapter != null && mAppSanboxAdapter.getSelectMap() != null) {
            selectedNumber = mAppSanboxAdapter.getSelectMap().size();
        }
        if (mSelectedTv != null) {
            // The label is followed by the number of keys in the select map; with 2 keys the label
            // ends in "2".
            mSelectedTv.setText(getResources().getString(R.string.emm_message_selected) + selectedNumber);
        }
    }

    @Override
    public void onSelectChange() {
        // Called by the adapter created with this listener in initData, so the count label follows
        // each selection change.
        setSelectedNumber();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
