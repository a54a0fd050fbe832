/*
 * Lists the apps whose sandboxed files can be browsed or wiped, and lets the user open or delete
 * them. Each onResume rebuilds mDataList in initData: a fixed SD-card entry comes first, then apps
 * from AppStoreDataUtil chosen by publish type through a content-provider query, the cloud-disk
 * control, the document app code or stored attachments. Tapping a row opens a detail screen, or
 * toggles its checkbox in edit mode. Swipe, delete-selected and delete-all each hand a list to
 * onDeleteNotice, which confirms through a dialog before onDelete runs. The operating layout's
 * visibility serves as the edit-mode flag, and the adapter's selection map, keyed by list
 * position, is shared by selection, counting and deletion.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.util.EMMEmailDataUtil;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.util.AttachmentDataUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.util.EMMThirdAppOperateDataUtil;
import com.lanretia.tools.EMMThirdAppOperateUploadUtil;
import com.velnevik.base.ui.util.JQModuleControlManager;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMSanboxAdapter;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 加固中文件管理界面.
 */
public class EMMSanboxFileActivity extends BaseActivity implements EMMSanboxAdapter.AdapterOperatingListener {

    /**
     * Rows to show. initData clears and refills it, and onDelete prunes it. The position-based
     * click, selection and delete code indexes into it and assumes it lines up with the adapter's
     * rows.
     */
    private List<App> mDataList;
    private TextView mEmptyDataTv;
    private SwipeMenuListView mListView;
    private EMMSanboxAdapter mSanboxAdapter;

    /**
     * 编辑View.
     */
    private TextView mTitleEditTv;
    /**
     * Visible only in edit mode; isEditMode reads this visibility instead of keeping a separate
     * flag.
     */
    private LinearLayout mOperatingLayout;
    private TextView mEditTv;
    private TextView mAllSelectTv;
    private TextView mSelectedTv;

    private TextView mAllDeleteTv;
    private TextView mDeleteTv;

    String TAG = getClass().getCanonicalName();

    /**
     * Email file path type read in initData; onDelete reads the type again rather than using this
     * value.
     */
    private int filePathType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_sanbox_file);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate refreshes the list after returning from a detail
        // screen where files may have been removed.
        initData();
    }

    private void initView() {
        mOperatingLayout = (LinearLayout) findViewById(R.id.emm_sanbox_file_operating_layout);
        mTitleEditTv = (TextView) findViewById(R.id.header_bar_tv_more);
        mTitleEditTv.setVisibility(View.VISIBLE);
        mTitleEditTv.setText(getResources().getString(R.string.edit));

        setTitle(this.getResources().getString(R.string.emm_sanbox_file_title));
        showBackButton();
        //隐藏编辑布局
        findViewById(R.id.emm_sanbox_edit_layout).setVisibility(View.GONE);
        findViewById(R.id.emm_message_selecttype_layout).setVisibility(View.GONE);

        mEditTv = (TextView) findViewById(R.id.emm_message_edit_tv);
        mAllSelectTv = (TextView) findViewById(R.id.emm_message_toview_tv);
        mSelectedTv = (TextView) findViewById(R.id.emm_message_selectumber_tv);

        mAllDeleteTv = (TextView) findViewById(R.id.emm_sanbox_file_deleteall_tv);
        mDeleteTv = (TextView) findViewById(R.id.emm_sanbox_file_delete_tv);

        mListView = (SwipeMenuListView) findViewById(R.id.emm_sanbox_file_list_lv);
        mEmptyDataTv = (TextView) findViewById(R.id.emm_data_empty_list_tv);

        mDataList = new ArrayList<>();
        // Each row gets a single swipe action, so the menu click listener treats index 0 as
        // delete. Its width is 80dp converted to pixels for the screen.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DisplayUtil.dip2px(EMMSanboxFileActivity.this, 80));
                deleteItem.setTitle(EMMSanboxFileActivity.this.getString(R.string.delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        mSanboxAdapter = new EMMSanboxAdapter(this, mDataList, this);
        mListView.setAdapter(mSanboxAdapter);
    }

    private void initData() {
        mDataList.clear();
        // A bare App with only a name stands for the SD-card folder. Later code recognises it by
        // comparing the app name with this localized string, never by code or type.
        App sdcardFileApp = new App();
        sdcardFileApp.setAppname(getResources().getString(R.string.emm_sv_sdcard_system_folder));
        mDataList.add(sdcardFileApp);

        // 查找存在沙箱文件的应用
        filePathType = EMMEmailDataUtil.getInstance(getApplicationContext()).getEmailFilePathType();
        List<App> appList = AppStoreDataUtil.getAllAppLight(this, true);
        if (appList != null && !appList.isEmpty()) {
            for (App app : appList) {
                if (app == null) {
                    continue;
                }
                //处理第三方APP沙箱文件
                if ("1".equals(app.getPublishtype()) || "7".equals(app.getPublishtype())) {

                    if (!TextUtils.isEmpty(app.getAppcode())) {
                        try {
                            Uri uri = Uri.parse("content://" + app.getAppcode() + ".contentprovider.EMMSandboxContentProvider");
                            Bundle extra = getContentResolver().call(uri, "getAppFiles", "", null);
                            String fileStr = "";
                            if (extra != null) {
                                fileStr = extra.getString("getAppFiles");
                            }
                            // 获取第三方沙箱文件
                            if (!TextUtils.isEmpty(fileStr)) {
                                mDataList.add(app);
                            }
                        } catch (Exception e) {
                            // If the call throws, for example because no provider answers the URI,
                            // the error is only logged and the app is left out.
                            DebugLogger.log(3, "EMMSanboxFileActivity", e.getMessage());
                        }
                    }
                } else if (TextUtils.equals(app.getPublishtype(), "6")) {
                    // 网盘应用
                    // 先判断是否是网盘应用
                    if (TextUtils.isEmpty(app.getDownloadurl())) {
                        continue;
                    }
                    // Only type-6 apps whose download URL contains CustomerCloudDisk are
                    // considered. They are listed only when the cloud-disk control exists and
                    // reports sandbox files.
                    if (!app.getDownloadurl().contains("CustomerCloudDisk")) {
                        continue;
                    }
                    if (JQModuleControlManager.getInstance().getIemmCloudDiskControl() != null) {
                        if (JQModuleControlManager.getInstance().getIemmCloudDiskControl().hasSandboxFile(this)) {
                            mDataList.add(app);
                        }
                    }
                } else if ("com.lanretia.files".equals(app.getAppcode())) {
                    //公文文件
                    app.setAppname(getResources().getString(R.string.emm_sv_file_manager_folder));
                    // The rename to the file-manager label lets the click and swipe handlers
                    // recognise this entry by name. It is listed whether or not it holds files.
                    mDataList.add(app);
                } else {
                    // Any other app counts as holding files when its stored attachment list is
                    // non-empty. onDelete saves an emptied list, which drops the app here on the
                    // next refresh.
                    List<Attachment> attachmentList = AttachmentDataUtil.getAttachmentList(this, app.getAppcode());
                    if (attachmentList == null || attachmentList.isEmpty()) {
                        continue;
                    }
                    mDataList.add(app);
                }
            }
        }
        // mDataList holds at least the SD-card entry at this point, so setEmpty hides the empty
        // views after each refresh.
        mSanboxAdapter.setDataList(mDataList);
        setEmpty();
    }

    private void initListener() {

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only swipe item, delete. Position -1 is rejected before the
                // adapter is indexed.
                if (index == 0) {
                    if (position == -1) {
                        return false;
                    }
                    if (mDataList.size() > position) {
                        List<App> apps = new ArrayList<>();
                        App app = mSanboxAdapter.getItem(position);
                        // Third-party (type 1 or 7), SD-card and file-manager entries cannot be
                        // swiped away. Each shows its own toast, and no dialog opens.
                        if ("1".equals(app.getPublishtype()) || "7".equals(app.getPublishtype())) {
                            Toast.makeText(EMMSanboxFileActivity.this, getString(R.string.emm_third_part_sanbox_file_cannot_delete), Toast.LENGTH_SHORT).show();
                            return false;
                        } else if (app.getAppname().equals(getResources().getString(R.string.emm_sv_sdcard_system_folder))) {
                            Toast.makeText(EMMSanboxFileActivity.this, getResources().getString(R.string.emm_sv_sdcard_system_folder_delete), Toast.LENGTH_SHORT).show();
                            return false;
                        } else if (app.getAppname().equals(getResources().getString(R.string.emm_sv_file_manager_folder))) {
                            Toast.makeText(EMMSanboxFileActivity.this, getResources().getString(R.string.emm_sv_emm_publish_folder_delete), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        // A fresh one-element list is passed, so the entries onDelete removes from
                        // it do not touch mDataList directly.
                        apps.add(app);
                        onDeleteNotice(apps);
                    }
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == -1) {
                    return;
                }
                if (mDataList.size() > position) {
                    // In edit mode a tap only flips the row's checkbox; this handler does not
                    // touch the selection map.
                    if (isEditMode()) {
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.emm_sanbox_file_select_cb);
                        if (checkBox != null) {
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    } else {
                        App app = mSanboxAdapter.getItem(position);
                        Intent intent;
                        // Routing is by name. The SD-card entry opens the SDK file browser at the
                        // virtual storage root, and the file-manager entry opens the document
                        // manager. Every other app opens the per-app screen with the App and its
                        // publish type as extras.
                        if (app.getAppname().equals(getResources().getString(R.string.emm_sv_sdcard_system_folder))) {
                            intent = new Intent(EMMSanboxFileActivity.this, EMMSDKSanboxFileActivity.class);
                            intent.putExtra("fileSystem", VirtualAppContants.VP_STORAGE_ROOT_PATH);
                        } else if (app.getAppname().equals(getResources().getString(R.string.emm_sv_file_manager_folder))) {//公文文件
                            intent = new Intent(EMMSanboxFileActivity.this, EMMPublishDocumentManageActivity.class);
                        } else {
                            intent = new Intent(EMMSanboxFileActivity.this, EMMAppSanboxFileActivity.class);
                            intent.putExtra("sanbox_file_app_code_key", app);
                            intent.putExtra("sanbox_file_app_publishtype_key", app.getPublishtype());
                        }
                        startActivity(intent);
                    }
                }
            }
        });

        mTitleEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEdit();
            }
        });

        // The header edit button and this in-layout edit/cancel button both call onEdit, which
        // toggles between the two modes.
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

        mAllDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the whole list, SD-card entry included. onDelete drops that entry, and
                // the equal sizes make onDeleteNotice show the delete-all wording.
                List<App> apps = new ArrayList<>();
                apps.addAll(mDataList);
                onDeleteNotice(apps);
            }
        });
        mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is built from the selection map's keys at the moment of the tap.
                onDeleteNotice(getDeleteAttachment());
            }
        });
    }

    /**
     * Validates a candidate list and asks for confirmation. The delete runs only from the dialog's
     * confirm button, on the same list instance.
     */
    private void onDeleteNotice(final List<App> temp) {
        if (temp == null || temp.isEmpty()) {
            Toast.makeText(EMMSanboxFileActivity.this, getResources().getString(R.string.emm_sanbox_file_select_delete), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // A single type 1 or 7 app anywhere in the list blocks the whole request, so
            // delete-all is refused whenever a third-party app is listed.
            for (App app : temp) {
                if ("1".equals(app.getPublishtype()) || "7".equals(app.getPublishtype())) {
                    Toast.makeText(EMMSanboxFileActivity.this, getResources().getString(R.string.emm_third_part_sanbox_file_cannot_delete), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } catch (Exception e) {
            // An exception inside the check, such as one from a null entry, is only logged, and
            // the dialog still opens.
            DebugLogger.log(3,"EMMSanboxFileActivity",e.getMessage());
        }
        String noticeStr;
        // The wording depends only on counts. A list as long as mDataList, e.g. 4 of 4 rows, gets
        // the delete-all notice, while 2 of 4 gets the normal one.
        if (temp.size() == mDataList.size()) {
            noticeStr = getResources().getString(R.string.emm_secure_sanbox_delete_all_notice);
        } else {
            noticeStr = getResources().getString(R.string.emm_secure_sanbox_delete_notice);
        }
        EMMDialog.showActionDialog(this,
                noticeStr,
                getString(R.string.cancel),
                getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onDelete(temp);
                    }
                });
    }


    private void setEmpty() {
        // The layout and the text view toggle together, so the placeholder follows mDataList after
        // each refresh or delete.
        if (mDataList.isEmpty()) {
            findViewById(R.id.emm_sanbox_empty_layout).setVisibility(View.VISIBLE);
            mEmptyDataTv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.emm_sanbox_empty_layout).setVisibility(View.GONE);
            mEmptyDataTv.setVisibility(View.GONE);
        }
    }

    private boolean isEditMode() {
        return mOperatingLayout.getVisibility() == View.VISIBLE ? true : false;
    }

    private void onEdit() {
        // Entering edit mode shows the operating bar and edit layout, turns the edit button into
        // cancel, and hides the header button. Leaving clears the selection map so stale positions
        // are not reused by a later delete or count.
        if (mOperatingLayout.getVisibility() == View.GONE) {
            mOperatingLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.emm_sanbox_edit_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.emm_top_divider_line).setVisibility(View.VISIBLE);
            mEditTv.setText(getResources().getString(R.string.cancel));
            mEditTv.setTextColor(getResources().getColor(R.color.message_selecttext_color));
            mTitleEditTv.setVisibility(View.GONE);
            mAllSelectTv.setText(getResources().getString(R.string.emm_message_select_all));
            mAllSelectTv.setTextColor(getResources().getColor(R.color.blue_color));
            mAllSelectTv.setVisibility(View.VISIBLE);
            mSelectedTv.setVisibility(View.VISIBLE);
            mSelectedTv.setText(getResources().getString(R.string.emm_message_selected));

            if (mSanboxAdapter != null) {
                mSanboxAdapter.setEditMode(true);
            }
        } else {
            mOperatingLayout.setVisibility(View.GONE);
            findViewById(R.id.emm_sanbox_edit_layout).setVisibility(View.GONE);
            findViewById(R.id.emm_top_divider_line).setVisibility(View.GONE);
            mTitleEditTv.setVisibility(View.VISIBLE);

            if (mSanboxAdapter != null && mSanboxAdapter.getSelectMap() != null) {
                mSanboxAdapter.getSelectMap().clear();
            }

            mAllSelectTv.setVisibility(View.GONE);
            mSelectedTv.setVisibility(View.GONE);

            if (mSanboxAdapter != null) {
                mSanboxAdapter.setEditMode(false);
            }
        }
    }

    /**
     * Puts an entry for each position 0..size-1, e.g. 3 rows give keys 0, 1 and 2. It then redraws
     * the list so the checkboxes match.
     */
    private void setAllSelect(boolean isSelect) {
        if (mSanboxAdapter != null && mSanboxAdapter.getSelectMap() != null) {
            if (mDataList != null && mDataList.size() > 0) {
                for (int position = 0; position < mDataList.size(); position++) {
                    mSanboxAdapter.getSelectMap().put(position, isSelect);
                }
            }
            mSanboxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Treats every key in the selection map as a position into mDataList, skipping keys past its
     * end and null entries. The map's Boolean values are not read.
     */
    private List<App> getDeleteAttachment() {
        List<App> delAppList = new ArrayList<>();
        if (mSanboxAdapter != null && mSanboxAdapter.getSelectMap() != null && mSanboxAdapter.getSelectMap().size() > 0) {
            for (Integer pos : mSanboxAdapter.getSelectMap().keySet()) {
                if (mDataList.size() > pos) {
                    App app = mDataList.get(pos);
                    if (app != null) {
                        delAppList.add(app);
                    }
                }
            }
        }
        return delAppList;
    }

    /**
     * Deletes the files behind each App, then removes those rows. It walks temp backwards so
     * entries dropped from temp do not shift indexes still to be visited. temp itself loses its
     * null and SD-card entries.
     */
    private void onDelete(List<App> temp) {
        if (temp == null || temp.isEmpty()) {
            Toast.makeText(EMMSanboxFileActivity.this, getResources().getString(R.string.emm_sanbox_file_select_delete), Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuffer fileJsonStr = new StringBuffer();
        String appCode = "";
        for (int i = temp.size() - 1; i > -1; i--) {
            App app = temp.get(i);
            // The SD-card entry is never deleted. Dropping it from temp also keeps it in
            // mDataList, since only apps left in temp are removed afterwards.
            if (app == null || app.getAppname().equals(getResources().getString(R.string.emm_sv_sdcard_system_folder))) {
                temp.remove(i);
                continue;
            }
            if (TextUtils.equals(app.getPublishtype(), "6")) {
                // 如果是网盘应用
                if (!TextUtils.isEmpty(app.getDownloadurl())){
                    // Cloud-disk apps are wiped through the control's deleteAllSandBoxFile, with
                    // no attachment handling.
                    if (app.getDownloadurl().contains("CustomerCloudDisk")){
                        // 直接删除网盘沙箱中文件即可
                        if(JQModuleControlManager.getInstance().getIemmCloudDiskControl() != null){
                            //NOTE:删除网盘APP文件
                            JQModuleControlManager.getInstance().getIemmCloudDiskControl().deleteAllSandBoxFile(this);
                        }
                        continue;
                    }
                    // Other type-6 apps that AppStoreDataUtil marks as email extensions hand
                    // deletion to the email control. The control gets the current file path type
                    // and, when sandbox audit upload is on, the flag "1" and the shared buffer.
                    if (AppStoreDataUtil.isEmailExtendApp(app)) {
                        // 邮箱文件要区分，发送给Email进行删除并且上报
                        boolean isNeedUploadSanboxAudit = EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit();
                        if (EMMModuleControlManager.getInstance().getEmailControl() != null) {
                            EMMModuleControlManager.getInstance().getEmailControl().deleteAllFile(this, EMMEmailDataUtil.getInstance(getApplicationContext()).getEmailFilePathType(),
                                    isNeedUploadSanboxAudit ? "1" : "", isNeedUploadSanboxAudit ? fileJsonStr : null);
                        }
                    }
                }
            }else{
                // Every other app has its stored attachments deleted one by one. When audit upload
                // is on, they are also described in a JSON array that is uploaded per app.
                appCode = app.getAppcode();
                List<Attachment> attachmentList = AttachmentDataUtil.getAttachmentList(this, appCode);
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    boolean isNeedUploadSanboxAudit = EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit();
                    if (isNeedUploadSanboxAudit) {
                        fileJsonStr.append("[");
                    }
                    for (Attachment attachment : attachmentList) {
                        File file = new File(attachment.getPath());
                        // An audit entry is written only for files that exist, before they are
                        // deleted. The virtual-storage copy, at the attachment path plus the file
                        // name, is removed either way.
                        if (file.exists()) {
                            if (isNeedUploadSanboxAudit) {
                                EMMThirdAppOperateDataUtil.file2JsonStr(fileJsonStr, file, "1", true);
                            }
                            file.delete();
                        }
                        if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
                            String vPath = VirtualAppContants.VP_STORAGE_ATTACHMENT_PATH + File.separator + attachment.getFileName();
                            EMMModuleControlManager.getInstance().getAppVirtualControl().removeFile(vPath);
                        }
                    }
                    if (isNeedUploadSanboxAudit) {
                        // Drops the buffer's last character and appends "]". A buffer holding only
                        // "[" because no file existed has length 1 and yields an empty string,
                        // which is still passed to the upload.
                        String jsonStr = fileJsonStr.toString().length() > 1 ? fileJsonStr.toString().substring(0, fileJsonStr.toString().length() - 1) : "";
                        if (!TextUtils.isEmpty(jsonStr)) {
                            jsonStr = jsonStr + "]";
                        }
                        EMMThirdAppOperateUploadUtil.onUploadFileOperateBehavior(this, jsonStr, "1", app.getAppname(), app.getAppcode());
                        // Reset so the next app starts its own array.
                        fileJsonStr.setLength(0);
                    }
                }
                // Saving an empty list records that the app has no attachments left, so initData
                // stops listing it.
                if (attachmentList != null) {
                    attachmentList.clear();
                    AttachmentDataUtil.saveAttachmentList(this, attachmentList, app.getAppcode());
                }
            }
        }

        // 从列表中移除已删除的应用
        for (int i = temp.size() - 1; i > -1; i--) {
            // Rows are matched by app code, and only the first match from the end is removed for
            // each deleted app. The backward walk keeps removals from shifting indexes not yet
            // checked.
            for (int j = mDataList.size() - 1; j >= 0; j--) {
                if(TextUtils.equals(temp.get(i).getAppcode(), mDataList.get(j).getAppcode())){
                    mDataList.remove(j);
                    break;
                }
            }
        }

        // Positions shift after removal, so old selections are cleared rather than kept.
        if (mSanboxAdapter != null && mSanboxAdapter.getSelectMap() != null) {
            //清除选择索引
            mSanboxAdapter.getSelectMap().clear();
        }
        mSanboxAdapter.notifyDataSetChanged();
        setEmpty();
        // With the map just cleared, the label shows the selected text followed by 0.
        setSelectedNumber();
    }

    private void setSelectedNumber() {
        // The count is the number of keys in the selection map, appended to the localized selected
        // label.
        int number = (mSanboxAdapter != null && mSanboxAdapter.getSelectMap() != null) ? mSanboxAdapter.getSelectMap().size() : 0;
        if (mSelectedTv != null) {
            mSelectedTv.setText(getResources().getString(R.string.emm_message_selected) + number);
        }
    }

    /**
     * Callback from the adapter through AdapterOperatingListener; it only refreshes the count
     * label.
     */
    @Override
    public void onSelectChange() {
        // 设置选择项数量
        setSelectedNumber();
    }

    /**
     * Entry point that starts this screen from any Context with a title extra.
     */
    public static void launch(Context context, String title) {
        Intent intent = new Intent(context, EMMSanboxFileActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
