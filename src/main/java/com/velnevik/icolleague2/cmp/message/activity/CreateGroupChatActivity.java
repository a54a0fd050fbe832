/*
 * Screen for creating a group chat: it gathers a name, an introduction, an optional head image, a
 * pin flag and a member list, mostly by starting other screens for a result and storing what comes
 * back in fields. The create button sends all of this through MessageServiceUtil.createGroupChat.
 * The activity listens to MessageSubject for CreateChat_Response and receives the answer in
 * receive, which posts it to MyHandler. On success, MyHandler uploads the clipped head image under
 * the new chat id, opens ChatActivity and finishes; on failure it shows a toast. The observer is
 * registered in onCreate and removed in onDestroy, which also nulls the handler so late responses
 * are dropped.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.ClipImageActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.cmp.message.adapter.ChoseeMemberAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.TaskResult;
import com.velnevik.icolleague2.utils.UploadHeadImg;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.view.HorizontalListView;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 创建群聊
 */
public class CreateGroupChatActivity extends ChatBaseActivity implements IMessageObserver {
    //持有Activity的弱引用
    public static class MyHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a destroyed activity in memory; get()
         * returns null once the activity has been collected.
         */
        private final WeakReference<CreateGroupChatActivity> mActivity;

        public MyHandler(CreateGroupChatActivity activity) {
            mActivity = new WeakReference<CreateGroupChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message is dropped if the activity is already gone, so nothing below touches a
            // collected activity.
            if (mActivity.get() == null) {
                return;
            }
            // receive always puts an IcolleagueProtocol.Message in obj, so this cast matches what
            // it sends.
            IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
            // Only messages whose type number is 10 are acted on; any other message reaches this
            // handler and is silently ignored.
            if (message.getType().getNumber() == 10) {
                IcolleagueProtocol.Response response = message.getResponse();
                boolean success = response.getResultFlag();
                if (success) {
                    Intent intent = new Intent(mActivity.get(), ChatActivity.class);
                    // The chat id used from here on comes from the server response, not the random
                    // UUID generated when the button was pressed.
                    String newChatId = response.getCreateChat().getChat().getChatId();
                    intent.putExtra("chatId", newChatId);
                    intent.putExtra("isChatRoomExist", true);
                    // uploadImg does nothing when no image was clipped (filePath empty), so a
                    // group without a head image goes straight on to the chat screen.
                    mActivity.get().uploadImg(newChatId);
                    DialogUtil.getInstance().cancelProgressDialog();
                    mActivity.get().startActivity(intent);
                    DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_create_success));
                    // Finishing removes this screen, so Back from the new chat does not return to
                    // the creation form.
                    mActivity.get().finish();
                } else {
                    // On failure the form stays open with its values, so the user can press create
                    // again.
                    DialogUtil.getInstance().cancelProgressDialog();
                    DialogUtil.showCustomToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_create_fail),
                            Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Set to null in onDestroy, which is what stops receive from posting after the screen is gone.
     */
    private MyHandler mHandler;
    /**
     * Each of these values serves as both the request code and the MODEL_TYPE extra given to the
     * editor, so onActivityResult can tell the two edits apart.
     */
    protected static final int EDIT_GROUP_NAME = 0;
    protected static final int EDIT_GROUP_INTRODUCE = 1;
    /**
     * The literal codes 6 (camera), 7 (clip) and 20 (member picker) are also handled in
     * onActivityResult, so a new code must not reuse any of 0, 1, 2, 6, 7 or 20.
     */
    private static final int REQUEST_IMAGE = 2;

    private TextView groupNameTv;
    private RoundedImageView groupHeadImg;
    private TextView groupIntroduceTv;
    private TextView groupMemberNum;
    private CheckBox setTopTogglebtn;
    private Button createGroupBtn;
    private TextView headerBarTvTitle;
    /**
     * Name of the camera photo file inside the image temp path; it is also saved to CacheUtil by
     * takePicture.
     */
    private String picName;
    /**
     * Path of the clipped head image from result 7; it stays null or empty until an image is
     * clipped, and uploadImg skips the upload in that case.
     */
    private String filePath;
    private HorizontalListView horizontalListView;
    private ChoseeMemberAdapter memberAdapter;
    /**
     * Stays null until the member picker returns; it is passed unchanged to createGroupChat and
     * back to the picker as the current selection.
     */
    private ArrayList<ContactVo> contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        // The handler is created before the observer is registered, so receive always has a
        // handler to post to.
        mHandler = new MyHandler(this);
        // The same message type is removed in onDestroy; the two calls must stay paired.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        // findViews must run before initData and initListener, which both use the view fields.
        findViews();
        initData();
        initListener();
        showBackButton();
    }

    private void initData() {
        headerBarTvTitle.setText(R.string.message_title_create_group);
        memberAdapter = new ChoseeMemberAdapter(this);
        horizontalListView.setAdapter(memberAdapter);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    contactList.remove(i);
                    memberAdapter.setData(contactList);
                    memberAdapter.notifyDataSetChanged();
                    // Selecting the position equal to the size scrolls the strip toward its end
                    // after the removal.
                    horizontalListView.setSelection(contactList.size());
                    if (contactList.size() > 0) {
                        groupMemberNum.setText(getString(R.string.message_label_person_num, contactList.size() + ""));
                    } else {
                        // When the last member is removed, the count label is cleared instead of
                        // showing zero.
                        groupMemberNum.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.groupMemberLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is found by an action built from the package name and receives the
                // current list, so it opens with the existing selection. Its answer arrives under
                // request code 20, and an ActivityNotFoundException is caught here.
                try {
                    Intent intent = new Intent();
                    intent.setAction(getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
                    intent.putExtra("Mode", 35);
                    intent.putExtra("list", contactList);
                    startActivityForResult(intent, 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens the same picker as the member row, so taps on the strip's background behave the
        // same way.
        horizontalListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
                    intent.putExtra("Mode", 35);
                    intent.putExtra("list", contactList);
                    startActivityForResult(intent, 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void findViews() {
        groupNameTv = (TextView) findViewById(R.id.group_name_tv);
        groupHeadImg = (RoundedImageView) findViewById(R.id.group_head_img);
        groupIntroduceTv = (TextView) findViewById(R.id.group_introduce_tv);
        groupMemberNum = (TextView) findViewById(R.id.group_member_num);
        createGroupBtn = (Button) findViewById(R.id.create_group_btn);
        horizontalListView = (HorizontalListView) findViewById(R.id.hlv_selected);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        setTopTogglebtn = (CheckBox) findViewById(R.id.set_top_cb);
    }

    private void initListener() {
        createGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean setTop = setTopTogglebtn.isChecked();
                String groupName = groupNameTv.getText().toString();
                String groupIntroduce = groupIntroduceTv.getText().toString();
                // A new random id is generated on every press, so pressing again after a failure
                // sends a different id.
                String chatId = UUIDBuilder.getInstance().getRandomUUID();

                // Without a network, no request is sent and no progress dialog is shown; only a
                // toast appears.
                if (NetWorkUtil.isNetworkConnected(CreateGroupChatActivity.this)) {
                    // The progress dialog stays up until MyHandler handles the response or
                    // onDestroy cancels it.
                    DialogUtil.getInstance().showProgressDialog(CreateGroupChatActivity.this);
                    MessageServiceUtil.createGroupChat(groupName, 1, setTop, groupIntroduce, chatId, contactList);
                } else {
                    Toast.makeText(CreateGroupChatActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 编辑群聊名称
        groupNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String groupName = groupNameTv.getText().toString();
                // The current text is passed in so the editor starts from it; IS_CREATE marks that
                // the chat does not exist yet.
                Intent intent = new Intent(CreateGroupChatActivity.this, EditGroupNameIntroduceActivity.class);
                intent.putExtra("MODEL_TYPE", EDIT_GROUP_NAME);
                intent.putExtra("CONTENT", groupName);
                intent.putExtra("chatType", ChatType.COLLEAGUE.getVlaue());
                intent.putExtra("IS_CREATE", true);
                startActivityForResult(intent, EDIT_GROUP_NAME);
            }
        });
        // 编辑群聊头像
        groupHeadImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDialog();
            }
        });

        // 编辑群聊简介
        groupIntroduceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String groupIntroduce = groupIntroduceTv.getText().toString();
                Intent intent = new Intent(CreateGroupChatActivity.this, EditGroupNameIntroduceActivity.class);
                intent.putExtra("CONTENT", groupIntroduce);
                intent.putExtra("chatType", ChatType.COLLEAGUE.getVlaue());
                intent.putExtra("IS_CREATE", true);
                intent.putExtra("MODEL_TYPE", EDIT_GROUP_INTRODUCE);
                startActivityForResult(intent, EDIT_GROUP_INTRODUCE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled camera or picker, is ignored and
        // leaves the fields as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case EDIT_GROUP_NAME:
                    if (data != null) {
                        CharSequence groupName = data.getCharSequenceExtra("GROUP_NAME");
                        // An empty or missing result keeps the previous name rather than blanking
                        // it.
                        if (groupName != null && !TextUtils.isEmpty(groupName)) {
                            String groupNameText = data.getCharSequenceExtra("GROUP_NAME").toString();
                            groupNameTv.setText(groupNameText);
                        }
                    }
                    break;
                case EDIT_GROUP_INTRODUCE:
                    if (data != null) {
                        CharSequence introduce = data.getCharSequenceExtra("GROUP_INTRODUCE");
                        // Like the name, an empty introduction is ignored, so this screen cannot
                        // clear it once set.
                        if (introduce != null && !TextUtils.isEmpty(introduce)) {
                            String introduceText = data.getCharSequenceExtra("GROUP_INTRODUCE").toString();
                            groupIntroduceTv.setText(introduceText);
                        }
                    }
                    break;
                case 6:
                    // The photo name is read back from CacheUtil, where takePicture saved it,
                    // rather than taken from the field. The camera does not return the path; it
                    // wrote the file to the path given in EXTRA_OUTPUT.
                    picName = CacheUtil.getInstance().getPicName();
                    // The cropper is launched with code 7, so its result arrives in the case
                    // below.
                    ClipImageActivity.launch(CreateGroupChatActivity.this,
                            FilePathUtil.getInstance().getImageTempPath() + picName, 7);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 7:
                    if (data != null) {
                        // Only this case sets filePath, which controls whether uploadImg runs; the
                        // decoded bitmap is shown as the preview.
                        filePath = data.getStringExtra("path");
                        if (!TextUtils.isEmpty(filePath)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            this.groupHeadImg.setImageBitmap(bitmap);
                        }
                    }
                    break;
                case REQUEST_IMAGE:
                    if (data != null) {
                        ArrayList<String> arrayList = data.getStringArrayListExtra("select_result");
                        // The gallery is limited to one image, so only the first entry is used; a
                        // missing list throws here and is not caught.
                        if (!TextUtils.isEmpty(arrayList.get(0))) {
                            // Gallery images go through the same cropper with code 7 as camera
                            // photos, so both paths end in the same case.
                            ClipImageActivity.launch(this, arrayList.get(0), 7);
                        }

                    }
                    break;
                case 20:
                    try {
                        // The returned list replaces the whole selection; if data is null, the
                        // exception is caught and the old list stays.
                        contactList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                        if (contactList != null) {
                            // A null result leaves the label and adapter as they were, but
                            // contactList is now null.
                            groupMemberNum.setText(getString(R.string.message_label_person_num, contactList.size() + ""));
                            memberAdapter.setData(contactList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void uploadImg(String chatId) {
        // Returns early when there is no clipped image or no chat id, so the handler can call it
        // after every successful create.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(chatId)) {
            DialogUtil.getInstance().showProgressDialog(this);
            // The upload runs on a separate thread. The success callback closes the progress
            // dialog whatever errorCode it gets, and the failure callback only shows a toast.
            UploadHeadImg img = new UploadHeadImg(chatId, filePath, UploadHeadImg.ReqType.CHAT);
            img.setTaskResult(new TaskResult() {
                @Override
                public void taskResult(String data, int errorCode, String errorMsg) {
                    DialogUtil.getInstance().cancelProgressDialog();
                }

                @Override
                public void taskResultFail(Exception e) {
                    DialogUtil.showCustomToast(CreateGroupChatActivity.this, getString(R.string.message_toast_upload_image_fail), Gravity.CENTER);
                }
            });

            new Thread(img).start();
        }
    }

    protected void showDialog() {
        final Dialog dlg = new Dialog(this, R.style.MMTheme_DataSheet);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chat_chose_headimg_dialog,
                null);
        // A minimum width far larger than any screen makes the sheet as wide as the dialog window.
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        Button takePhotoBtn = (Button) layout.findViewById(R.id.dialog_btn_take);
        Button pickPhotoBtn = (Button) layout.findViewById(R.id.dialog_btn_pick);
        Button cancelBtn = (Button) layout.findViewById(R.id.dialog_btn_cancel);
        takePhotoBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Without camera permission, a request is made with code 1001 and the photo is
                // taken later in onRequestPermissionsResult; with the permission, the camera opens
                // at once.
                if (!PermissionUtil.hasPermission(CreateGroupChatActivity.this, PermissionUtil.CAMERA)) {
                    PermissionUtil.requestPermission(CreateGroupChatActivity.this, PermissionUtil.CAMERA, 1001);
                } else {
                    takePicture();
                }
                // The sheet is dismissed in both branches, before the permission dialog or the
                // camera is shown.
                dlg.dismiss();
            }
        });
        pickPhotoBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent(CreateGroupChatActivity.this,MultiImageSelectorActivity.class);
                // The selector is asked for one image in single mode without a camera tile; its
                // result arrives as REQUEST_IMAGE.
                intent.putExtra("show_camera", false);
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent,REQUEST_IMAGE);
                dlg.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        // With BOTTOM gravity, the large negative y offset pushes the sheet toward the bottom edge
        // of the screen.
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        // The changed attributes only take effect once passed to the window here, before the
        // content is set and shown.
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    private void takePicture() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The name is the current time in milliseconds plus ".jpg", so each photo gets a new
            // file name.
            picName = System.currentTimeMillis() + ".jpg";
            //把拍照后的照片名字保存
            CacheUtil.getInstance().savePicName(picName);
            // The camera writes the full-size photo straight to this temp file, which case 6 reads
            // back by name.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(FilePathUtil.getInstance().getImageTempPath() + picName)));
            startActivityForResult(intent, 6);
            ConfigUtil.getInst().isUncheckPin = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001:
                try {
                    // Only the first result is checked, since a single permission was requested;
                    // an empty array (an interrupted request) throws here and is caught.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //用户同意
                        takePicture();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void receive(IcolleagueProtocol.Message obj) {
        // After onDestroy the handler is null, so a response that arrives late is dropped instead
        // of being posted.
        if (mHandler != null) {
            Message msg = new Message();
            // Posting to the handler, created in onCreate, moves the handling onto the main
            // thread's looper, where the views and activity launches are used.
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        //dismiss progress dialog
        DialogUtil.getInstance().cancelProgressDialog();
        // The observer is removed before the fields are nulled, so no new response is delivered
        // into a half-cleared activity.
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        mHandler = null;
        groupNameTv = null;
        groupHeadImg = null;
        groupIntroduceTv = null;
        groupMemberNum = null;
        setTopTogglebtn = null;
        createGroupBtn = null;
        headerBarTvTitle = null;
        picName = null;
        filePath = null;
        horizontalListView = null;
        memberAdapter = null;
        contactList = null;
        super.onDestroy();
    }
}
