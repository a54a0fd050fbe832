/*
 * Shows a bottom-anchored dialog for writing either a comment on a message (type 1) or a reply to
 * a comment (type 2), with text, emoji, @-mentions and up to MAX_SELECT_PINCTURE_NUMBER image or
 * video attachments. Pickers and the member chooser are launched through the host's
 * WCAdapterItemOperate callback with distinct request codes, and the results come back through the
 * public addImageList, addVideo and setAtPerson methods. On send, attachments whose attachId is
 * empty are queued in mLinkedList and uploaded one after another, each completion writing the
 * returned id back into attachBeanList before the next item is popped. Once the queue drains, the
 * comment JSON is posted, and a "1000" response is broadcast locally as a WCMsgCommentBean before
 * the dialog closes. dataList and attachBeanList are kept index-aligned, and both removal and the
 * upload write-back depend on that.
 */
package com.velnevik.icolleague2.wc.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.emotion.FaceViewPagerManager;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.core.AttachmmentType;
import com.velnevik.icolleague2.utils.core.UploadResponseBean;
import com.velnevik.icolleague2.utils.core.UploadV1ResponseBean;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadFileProgressRequest;
import com.velnevik.icolleague2.utils.net.listen.UIProgressListener;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.HorizontalListView;
import com.velnevik.icolleague2.view.UploadPictureProgressDialog;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.activity.WCMemberChoiceActivity;
import com.velnevik.icolleague2.wc.adapter.WCCommentImageListAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.util.WCUtil;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgCommentBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.AddCommentForCommentRequest;
import com.velnevik.icolleague2.wcservice.request.AddCommentForMsgRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.bean.Image;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  评论
 */
public class WCCommentActionSheet extends Dialog implements NetWorkCallback {

    private EditText mSendContentEdit;
    private TextView mSubmitTv;
    /**
     * mInputIv and mFaceIv are never visible together: one switches to the keyboard and the other
     * to the emoji panel, and each click swaps them.
     */
    private ImageView mInputIv, mFaceIv, mAtIv, mPicIv,mVideoIv;
    private LinearLayout mFaceLayout;
    private HorizontalListView mListView;
    private RelativeLayout mImageLayout;

    /**
     * The message being commented on; its msgId goes into every request and the broadcast, and its
     * wcId decides which member chooser the @ button opens.
     */
    private WCMsgBean mWCMsgBean;
    //评论对象
    private WCMsgCommentBean bean;
    /**
     * Host callback used to start every external activity, called as operate(0, 19, mWCMsgBean,
     * intent, requestCode) with request codes 25 to 29 telling the launches apart.
     */
    protected WCAdapterItemOperate wcAdapterItemOperate;
    protected WCCommentImageListAdapter mAdapter;
    /**
     * Queue of attachments still to upload, rebuilt at each send; its remaining size, together
     * with attachBeanList's size, gives the index of the attachment currently being uploaded.
     */
    protected LinkedList<AttachBean> mLinkedList;
    protected UploadPictureProgressDialog mProgress;
    private Context mContext;

    private FaceViewPagerManager facePagerManager;

    /**
     * Thumbnails shown by mAdapter; entry i describes the same attachment as attachBeanList entry
     * i, so both lists are always added to and removed from together.
     */
    protected List<Image> dataList = new ArrayList<>();
    protected ArrayList<AttachBean> attachBeanList = new ArrayList<>();
    protected List<UserBean> auserList = new ArrayList<>();

    /**
     * Cap on images and videos combined; it is checked before opening pickers and before each item
     * that addImageList or addVideo would add.
     */
    public final int MAX_SELECT_PINCTURE_NUMBER = 4;
    /**
     * 1 posts an AddCommentForMsgRequest and 2 an AddCommentForCommentRequest; with any other
     * value onSendDataToService builds the JSON but sends nothing.
     */
    private int type;
    private int mCommentId;
    /**
     * commentUserId and mCommentUserName go into the request only when type is 2, but they are
     * copied onto the broadcast bean for every type.
     */
    private int commentUserId;
    private String mCommentUserName;

    /**
     * Only stores its arguments; the views, adapter and listeners are created in onCreate, so the
     * add methods work only after the dialog has been shown.
     */
    public WCCommentActionSheet(Context context, WCMsgBean wcMsgBean, int type, int commentId, int commentUserId, String commentUserName
            , WCAdapterItemOperate wcAdapterItemOperate){
        super(context, R.style.ActionSheetDialog);
        mContext = context;
        mWCMsgBean = wcMsgBean;
        this.wcAdapterItemOperate = wcAdapterItemOperate;
        this.type = type;
        this.mCommentId = commentId;
        this.commentUserId = commentUserId;
        this.mCommentUserName = commentUserName;
    }

    /**
     * 添加图片到集合中
     * @param imgPaths
     * @param unCompressImage
     */
    public void addImageList(List<String> imgPaths, boolean unCompressImage){

        // Paths are handled in order. Once the cap is reached, a single toast appears and the
        // remaining paths are dropped; for example, with 3 attached and 3 paths given, the first
        // is added and the second triggers the toast and the break.
        for(String path: imgPaths){
            if(dataList.size() >= MAX_SELECT_PINCTURE_NUMBER){
                String message = mContext.getString(R.string.wc_label_file_max_limit,MAX_SELECT_PINCTURE_NUMBER);
                DialogUtil.showCustomToast(mContext,message, Gravity.CENTER);
                break;
            }
            // Skips a path already in the strip by exact string match; onAddPicture repeats this
            // check for its other callers.
            boolean sCheck = false;
            for(int j = 0; j < dataList.size(); j++){
                if(path.equals(dataList.get(j).path)){
                    sCheck = true;
                    break;
                }
            }
            if(sCheck == false){
                // Type "1" marks an image; onAddPicture and onUpload branch on this string.
                onAddPicture(path, null, "1", unCompressImage);
            }
        }

    }

    /**
     * 添加视频
     * @param videoPath
     */
    public void addVideo(String videoPath){
        // A video counts toward the same cap as images.
        if(dataList.size() >= MAX_SELECT_PINCTURE_NUMBER){
            String message = mContext.getString(R.string.wc_label_file_max_limit,MAX_SELECT_PINCTURE_NUMBER);
            DialogUtil.showCustomToast(mContext,message, Gravity.CENTER);
            return;
        }

        boolean sCheck = false;
        for(int j = 0; j < dataList.size(); j++){
            if(videoPath.equals(dataList.get(j).path)){
                sCheck = true;
                break;
            }
        }

        if(!sCheck){
            File videoFile = new File(videoPath);
            long videoSize = FileUtil.getFileSize(videoFile);
            // 50 * 1024 * 1024 = 52,428,800 bytes; any larger file is rejected with a toast and
            // never added.
            long maxSize = 50 * 1024 * 1024;
            if(videoSize > maxSize){
                Toast.makeText(mContext, R.string.base_toast_file_too_largest, Toast.LENGTH_SHORT).show();
                return;
            }
            // Videos are flagged unCompressImage true; onUpload skips compression for type "2" in
            // any case.
            onAddPicture(videoPath, null, "2", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog sits at the bottom of the screen, and its content width is set to the
        // display's full pixel width.
        getWindow().setGravity(Gravity.BOTTOM);
        DisplayMetrics metrics =  new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.wc_popuwindow_comment, null);
        setContentView(contentView, new ViewGroup.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        mSendContentEdit = (EditText) contentView.findViewById(R.id.content_et);
        mSubmitTv = (TextView) contentView.findViewById(R.id.submit_tv);

        mInputIv = (ImageView) contentView.findViewById(R.id.wc_input_iv);
        mFaceIv = (ImageView) contentView.findViewById(R.id.wc_face_iv);
        mAtIv = (ImageView) contentView.findViewById(R.id.wc_at_iv);
        mPicIv = (ImageView) contentView.findViewById(R.id.wc_pic_iv);
        mVideoIv = (ImageView) contentView.findViewById(R.id.wc_video_iv);
        mFaceLayout = (LinearLayout) contentView.findViewById(R.id.face_ll);
        mListView = (HorizontalListView) contentView.findViewById(R.id.listView);
        mImageLayout = (RelativeLayout) contentView.findViewById(R.id.imageLayout);

        // Caps the text at 10000 characters and hooks the tap that closes the emoji panel.
        setTextChangeListen(mSendContentEdit);

        // Connects the emoji panel to the edit text, so picked emoji are written into
        // mSendContentEdit.
        facePagerManager = new FaceViewPagerManager(mContext, mFaceLayout, mSendContentEdit);
        facePagerManager.init();

        // Thumbnails are 56dp; the strip sizing below allows 68dp per item.
        mAdapter = new WCCommentImageListAdapter(mContext, dataList, DisplayUtil.dip2px(mContext,56));
        mListView.setAdapter(mAdapter);

        // The adapter reports a removal with the item's index in opeType; removing that index from
        // both lists keeps them aligned, and the strip is then resized exactly as in onAddPicture.
        mAdapter.setICWCImageOperationListener(new WCAdapterItemOperate() {
            @Override
            public void operate(int opeType, Object... args) {
                attachBeanList.remove(opeType) ;
                dataList.remove(opeType) ;
                mAdapter.notifyDataSetChanged();
                if (dataList.size() > 0) {
                    mImageLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageLayout.getLayoutParams();
                    // The width is n * 68dp + 8dp, so two items give 144dp. The variable
                    // paddingRight is passed as the left margin: 80dp for 1 item, 70dp for 2, 52dp
                    // for 3 and 20dp otherwise, with a fixed 40dp on the right.
                    params.width = dataList.size() * DisplayUtil.dip2px(mContext, 68) + DisplayUtil.dip2px(mContext, 8);
                    int paddingRight = DisplayUtil.dip2px(mContext, 20);
                    int imagePicSize = dataList.size();
                    switch (imagePicSize) {
                        case 1:
                            paddingRight = DisplayUtil.dip2px(mContext, 80);
                            break;
                        case 2:
                            paddingRight = DisplayUtil.dip2px(mContext, 70);
                            break;
                        case 3:
                            paddingRight = DisplayUtil.dip2px(mContext, 52);
                            break;
                        default:
                            break;
                    }

                    params.setMargins(paddingRight, 0, DisplayUtil.dip2px(mContext, 40), 0);
                    mImageLayout.setLayoutParams(params);
                }else {
                    // When the last attachment is removed, the strip is hidden and no sizing is
                    // applied.
                    mImageLayout.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 显示软键盘
         */
        mInputIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyboard mode: the emoji panel is hidden and the face icon offered, then focus
                // returns to the editor and the soft keyboard is shown.
                mInputIv.setVisibility(View.GONE);
                mFaceIv.setVisibility(View.VISIBLE);
                mFaceLayout.setVisibility(View.GONE);
                mSendContentEdit.requestFocus();
                SoftInputUtil.showSoftInputMode(mContext, mSendContentEdit);
            }
        });

        /**
         * 显示表情
         */
        mFaceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emoji mode: the keyboard is hidden first so the panel can take its place, then
                // the keyboard icon is offered for switching back.
                mSendContentEdit.setFocusable(true);
                SoftInputUtil.hideSoftInputMode(mContext, mSendContentEdit);

                mFaceLayout.setVisibility(View.VISIBLE);
                mInputIv.setVisibility(View.VISIBLE);
                mFaceIv.setVisibility(View.GONE);
            }
        });

        /**
         * 跳转到@页面
         */
        mAtIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = null;
                    // A wcId of 0 opens the generic contact chooser through a package-prefixed
                    // action with Mode 35 and CREATE_DISCUSS; any other wcId opens
                    // WCMemberChoiceActivity limited to that wcId. Both are launched with request
                    // code 29.
                    if (TextUtils.equals("" + mWCMsgBean.wcId, "0")) {
                        intent = new Intent();
                        intent.setAction(mContext.getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
                        intent.putExtra("Mode", 35);
                        intent.putExtra("CREATE_DISCUSS", true);
                    } else {
                        intent = new Intent(mContext, WCMemberChoiceActivity.class);
                        intent.putExtra("wcId", mWCMsgBean.wcId);
                    }
                    wcAdapterItemOperate.operate(0, 19, mWCMsgBean, intent, 29);

                } catch (Exception e) {
                    // Any failure in building or launching the intent is only logged, and the
                    // dialog stays as it was.
                    e.printStackTrace();
                }
            }
        });

        /**
         * 选择图片
         */
        mPicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTakeOrSelectPicture();
            }
        });

        /**
         * 选择视频
         */
        mVideoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShootOrSelectVideo();
            }
        });

        /**
         * 发送
         */
        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it is also closed when onSend
                // rejects the input.
                SoftInputUtil.hideSoftInputMode(mContext, mSendContentEdit);
                onSend();
            }
        });

        //键盘弹出
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSendContentEdit.setFocusable(true);
                mSendContentEdit.setFocusableInTouchMode(true);
                mSendContentEdit.requestFocus();
                mSendContentEdit.findFocus();
                //使输入法弹出
                InputMethodManager inputManager = (InputMethodManager)
                        mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mSendContentEdit, 0);
            }

        }, 100);
    }

    /**
     * 发送内容监听
     * @param editText
     */
    protected void setTextChangeListen(final EditText editText){
        // A null editor gets neither the watcher nor the click handler.
        if(editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text over 10000 characters is cut to its first 10000, the cursor is moved to
                    // the end, and a toast is shown. The setText call fires this watcher again,
                    // but the new length is exactly 10000, so the branch does not repeat; a
                    // 10500-character paste, for example, keeps 10000.
                    String kw = editText.getText().toString();
                    int len = 10000;
                    if(kw.length() > len) {
                        editText.setText(kw.substring(0,len));
                        editText.setSelection(len);
                        Toast.makeText(mContext, mContext.getString(R.string.base_toast_over_max_count_num,
                                mContext.getString(R.string.wc_toast_content),len), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // A tap on the editor does something only while the emoji panel is open, when it
            // switches back to keyboard mode the same way mInputIv does.
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFaceLayout.getVisibility() == View.VISIBLE) {
                        mInputIv.setVisibility(View.GONE);
                        mFaceIv.setVisibility(View.VISIBLE);
                        mFaceLayout.setVisibility(View.GONE);
                        mSendContentEdit.requestFocus();
                        SoftInputUtil.showSoftInputMode(mContext, mSendContentEdit);
                    }
                }
            });
        }
    }

    /**
     * 添加图片、视频或文件附件，并刷新附件列表布局
     * @param imagePath
     * @param base64ImagePath
     */
    protected void onAddPicture(String imagePath, String base64ImagePath, final String type, boolean unCompressImage) {
        // Every exception here, including one from the layout code, is swallowed, leaving whatever
        // state had already changed.
        try {
            Image image = null;
            // Type "2" builds a 60dp video thumbnail, "1" a photo entry, and any other value a
            // generic file entry. Both callers in this class pass null for base64ImagePath.
            if ("2".equals(type)) {
                image = WCUtil.onAddVideoPictureShow(imagePath, DisplayUtil.dip2px(mContext, 60));
            } else if ("1".equals(type)) {
                image = WCUtil.onAddPhotoPictureShow(imagePath, base64ImagePath);
            } else {
                image = WCUtil.onAddFileShow(imagePath, "file");
            }
            // The thumbnail and the AttachBean are added only when both were built, which keeps
            // dataList and attachBeanList the same length.
            AttachBean attachBean = WCUtil.addAttachList(imagePath, type);
            if (attachBean != null && image != null) {
                // The path is checked again here, so a direct call cannot add a duplicate.
                boolean sCheck = false;
                for (int i = 0; i < dataList.size(); i++) {
                    if (TextUtils.equals(dataList.get(i).path, imagePath)) {
                        sCheck = true;
                        break;
                    }
                }
                if (!sCheck) {
                    // The compression flag is copied to both objects; onUpload reads the one on
                    // the AttachBean.
                    image.setUnCompressImage(unCompressImage);
                    attachBean.unCompressImage = unCompressImage;
                    dataList.add(image);
                    attachBeanList.add(attachBean);
                }
            }

        // The strip is refreshed and resized even when nothing was added, for example on a
        // duplicate path.
        mAdapter.notifyDataSetChanged();
        if (dataList.size() > 0) {
            mImageLayout.setVisibility(View.VISIBLE);
        }else {
            mImageLayout.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageLayout.getLayoutParams();
        // Same sizing as the removal listener: 3 items give a width of 212dp and a left margin of
        // 52dp, and 4 items give 280dp with a left margin of 20dp.
        params.width = dataList.size() * DisplayUtil.dip2px(mContext, 68) + DisplayUtil.dip2px(mContext, 8);
        int paddingRight = DisplayUtil.dip2px(mContext, 20);
        int imagePicSize = dataList.size();
        switch (imagePicSize) {
            case 1:
                paddingRight = DisplayUtil.dip2px(mContext, 80);
                break;
            case 2:
                paddingRight = DisplayUtil.dip2px(mContext, 70);
                break;
            case 3:
                paddingRight = DisplayUtil.dip2px(mContext, 52);
                break;
            default:
                break;
        }

        params.setMargins(paddingRight, 0, DisplayUtil.dip2px(mContext, 40), 0);

        mImageLayout.setLayoutParams(params);
        }catch (Exception e){}
    }

    /**
     * 设置@人名
     * @param contacts
     */
    public void setAtPerson(ArrayList<ContactVo> contacts){

        // A null list is ignored and the text is left untouched.
        if(contacts != null){
            int size = contacts.size();
            final StringBuffer atValue = new StringBuffer();
            for(int i = 0; i < size; i++){
                ContactVo ContactVo = contacts.get(i);
                UserBean aUserBean = new UserBean();
                // Each contact becomes a UserBean in auserList, and picking the same contact twice
                // adds two entries.
                aUserBean.auserId = Integer.valueOf(ContactVo.getContactId());
                aUserBean.auserName = ContactVo.getContactName();
                auserList.add(aUserBean);
                // Each name is written as " @name " with a space on both sides, which is the exact
                // form onSendDataToService looks for when it decides whether to keep a mention.
                atValue.append(" @");
                atValue.append(ContactVo.getContactName());
                atValue.append(" ");
            }
            onAddEitContent(atValue.toString());
        }
    }

    /**
     * 在光标位置插入内容，并转换其中的表情
     * @param value
     */
    private void onAddEitContent(String value){
        try {
            // The whole text is rebuilt as a plain string with the value inserted at the cursor,
            // so any existing emoji spans must be recreated by the conversion below.
            int start = mSendContentEdit.getSelectionStart();
            StringBuffer contentHeads = new StringBuffer(mSendContentEdit.getText().toString());
            contentHeads.insert(start, value);

            SpannableString spanString = new SpannableString(contentHeads.toString());
            // Emoji conversion runs only if both '[' and ']' appear anywhere in the resulting
            // text.
            if(contentHeads.toString().contains("[") && contentHeads.toString().contains("]")){
                spanString = EmotionUtil.getInstance().convertSpannableStringToEmotion(mContext,
                        spanString, EmotionType.CHAT_LIST);
            }
            mSendContentEdit.setText(spanString);
            // The cursor moves to just after the inserted text; with the cursor at 5 and " @Ann "
            // (6 characters) inserted, it ends up at 11.
            mSendContentEdit.setSelection(start + value.length());
            mSendContentEdit.requestFocus();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * 拍照或者从相册中选择图片
     */
    protected void onTakeOrSelectPicture(){
        // With the strip already full, neither option is offered.
        if (dataList.size() >= MAX_SELECT_PINCTURE_NUMBER) {
            String message = mContext.getString(R.string.wc_label_file_max_limit, MAX_SELECT_PINCTURE_NUMBER);
            DialogUtil.showCustomToast(mContext, message, Gravity.CENTER);
            return;
        }
        SoftInputUtil.hideSoftInputMode(mContext, mSendContentEdit);

        ActionSheet actionSheet = new ActionSheet(mContext);
        actionSheet.addMenuItem(R.string.base_label_take_a_picture, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the call only asks for it with request code 1001, and
                // the user has to tap again after granting it.
                boolean hasPermission = PermissionUtil.hasPermission(mContext, PermissionUtil.CAMERA);
                if (!hasPermission) {
                    PermissionUtil.requestPermission((Activity)mContext, PermissionUtil.CAMERA, 1001);
                } else {
                    // The millisecond-based file name is saved through CacheUtil.savePicName and
                    // is also the camera's output file under FilePathUtil's image path.
                    String name = System.currentTimeMillis() + ".jpg";
                    CacheUtil.getInstance().savePicName(name);
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera is launched (request code 26) only if an app handles
                    // ACTION_IMAGE_CAPTURE and a host callback exists; otherwise the camera toast
                    // is shown.
                    if (intent.resolveActivity(mContext.getPackageManager()) != null && wcAdapterItemOperate != null) {
                        File file = new File(FilePathUtil.getInstance().getImagePath(), name);
                        Uri uri = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        wcAdapterItemOperate.operate(0, 19, mWCMsgBean, intent, 26);
                        ConfigUtil.getInst().isUncheckPin = true;
                    } else {
                        DialogUtil.showCustomToast(mContext, mContext.getString(R.string.base_toast_camara_forbidden), Gravity.CENTER);
                    }
                }
            }
        });
        actionSheet.addMenuItem(R.string.base_label_media_libary, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wcAdapterItemOperate != null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MultiImageSelectorActivity.class);
                    // The gallery limit is the number of free slots, so with 1 attachment already
                    // present the picker allows up to 3.
                    intent.putExtra("show_camera", true);
                    intent.putExtra("select_count_mode", 1);
                    intent.putExtra("max_select_count", MAX_SELECT_PINCTURE_NUMBER - dataList.size());
                    wcAdapterItemOperate.operate(0, 19, mWCMsgBean, intent, 25);
                }
            }
        });
        actionSheet.show();
    }

    /**
     * 拍视频或者从相册中选择视频
     */
    protected void onShootOrSelectVideo(){
        // The video picker follows the same cap and keyboard handling as the image picker.
        if (dataList.size() >= MAX_SELECT_PINCTURE_NUMBER) {
            String message = mContext.getString(R.string.wc_label_file_max_limit, MAX_SELECT_PINCTURE_NUMBER);
            DialogUtil.showCustomToast(mContext, message, Gravity.CENTER);
            return;
        }
        SoftInputUtil.hideSoftInputMode(mContext, mSendContentEdit);

        ActionSheet actionSheet = new ActionSheet(mContext);
        actionSheet.addMenuItem(R.string.base_label_camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without recording permission the call only asks for it with request code 1007;
                // otherwise a package-prefixed video capture action is launched with code 28.
                boolean hasPermission = PermissionUtil.hasPermission(mContext, PermissionUtil.RECORD_VEDIO);
                if (!hasPermission) {
                    PermissionUtil.requestPermission((Activity)mContext, PermissionUtil.RECORD_VEDIO, 1007);
                } else {
                    if(wcAdapterItemOperate != null){
                        try {
                            Intent intent = new Intent();
                            intent.setAction(mContext.getPackageName() + ".action.IC_VIDEO_ACTION");
                            wcAdapterItemOperate.operate(0, 19, mWCMsgBean, intent, 28);
                        }catch (Exception e){ e.printStackTrace(); }
                    }
                }
            }
        });
        actionSheet.addMenuItem(R.string.base_label_media_libary, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wcAdapterItemOperate != null) {
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    wcAdapterItemOperate.operate(0, 19, mWCMsgBean, intent, 27);
                }
            }
        });
        actionSheet.show();
    }

    /**
     * 点击发送
     */
    protected void onSend() {
        // Empty-looking input is judged on the trimmed text, so blank text is accepted when at
        // least one attachment is present.
        String content = mSendContentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content) && attachBeanList.size() == 0) {
            DialogUtil.showCustomToast(mContext, mContext.getString(R.string.wc_hint_restore_content), Gravity.CENTER);
            return;
        }
        // The length check is on the trimmed text and uses the same 10000 limit as the watcher.
        int len = 10000;
        if(content.length() > len){
            Toast.makeText(mContext, mContext.getString(R.string.base_toast_over_max_count_num,
                    mContext.getString(R.string.wc_toast_content),len), Toast.LENGTH_SHORT).show();
            return;
        }
        onSureSend();
    }

    /**
     * 上传图片，并发送消息
     */
    protected void onSureSend() {

        // With no attachments the comment is posted directly, skipping the upload dialog.
        if (attachBeanList.size() > 0) {
            try {
                if (mLinkedList == null) {
                    mLinkedList = new LinkedList<>();
                }
                mLinkedList.clear();
                // Only attachments with an empty attachId are queued. Once notifyUploadFinished
                // fills in the id, a later send after a failed batch re-uploads only the
                // attachments that did not finish.
                for (int i = 0, size = attachBeanList.size(); i < size; i++) {
                    AttachBean chatAttach = attachBeanList.get(i);
                    //如果是网络图片即不是本地选择的图片就不再重新上传了
                    if (TextUtils.isEmpty(chatAttach.attachId)) {
                        mLinkedList.add(chatAttach);
                    }
                }

                // If every attachment already has an id, nothing is uploaded and the comment is
                // posted right away.
                if (mLinkedList.isEmpty()) {
                    onSendDataToService();
                } else {
                    // Network is checked before the progress dialog appears, so an offline send
                    // shows only a toast.
                    boolean isConnect = NetWorkUtil.isNetworkConnected(mContext);
                    if (!isConnect) {
                        DialogUtil.showCustomToast(mContext, mContext.getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
                        return;
                    }
                    onShowUploadDialog();
                    // The first queued item is taken off before it is uploaded, so the queue holds
                    // only items not yet started; onUpload and notifyUploadFinished compute
                    // indices from that.
                    final AttachBean chatAttach = mLinkedList.pop();
                    onUpload(chatAttach);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            onSendDataToService();
        }
    }

    /**
     * 发送消息到服务器端
     */
    protected void onSendDataToService() {

        // Network is checked again because this is also reached after uploads that may take time.
        boolean isConnect = NetWorkUtil.isNetworkConnected(mContext);
        if (!isConnect) {
            DialogUtil.showCustomToast(mContext, mContext.getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
            return;
        } else {
            bean = new WCMsgCommentBean();

            // The raw editor text is normalized in two steps: runs of two or more newlines become
            // one, then runs of 11 or more whitespace characters become ten spaces. For example,
            // "a\n\n\nb" becomes "a\nb".
            final String inContent = mSendContentEdit.getText().toString();
            //过滤多个换行转义符号
            String sendContent = DataUtil.getFormatByKey(inContent,"\\n{2,}","\n");
            //11个及以上的连续空白字符替换为10个空格
            sendContent = DataUtil.getFormatByKey(sendContent,"\\s{11,}","          ");

            JSONObject fullObject = new JSONObject();

            try {
                // The top-level fields identify the author from the local caches and the target
                // message by msgId.
                fullObject.put("creator", CacheUtil.getInstance().getChineseName());
                fullObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
                fullObject.put("msgId", mWCMsgBean.msgId);

                JSONObject data = new JSONObject();
                //@人
                if (auserList.size() > 0) {
                    JSONArray auserArray = new JSONArray();
                    // The loop runs backwards so that remove(j) does not shift entries it has not
                    // yet checked. A mention is kept only if " @name " with both spaces is still
                    // in the text.
                    for (int j = auserList.size() - 1; j >= 0; j--) {
                        if (!sendContent.contains(" @" + auserList.get(j).auserName + " ")) {
                            //如果内容中不包含@人的名字，就不把它传到服务器端了
                            auserList.remove(j);
                        }
                    }
                    for (UserBean aUser : auserList) {
                        JSONObject auserObject = new JSONObject();
                        auserObject.put("auserId", Integer.valueOf(aUser.auserId));
                        auserObject.put("auserName", aUser.auserName);
                        auserArray.put(auserObject);
                    }
                    // The auserList key is added only when at least one mention survives.
                    if (auserArray.length() > 0) {
                        data.put("auserList", auserArray);
                    }
                }

                if (attachBeanList.size() > 0) {
                    JSONArray attachArray = new JSONArray();
                    // The attachment type string is sent as an integer. After upload, url holds
                    // the server id written back by notifyUploadFinished; name is sent only when
                    // set, and size is always sent.
                    for (AttachBean chatAttach : attachBeanList) {
                        JSONObject attach = new JSONObject();
                        attach.put("type", Integer.valueOf(chatAttach.type));
                        if (!TextUtils.isEmpty(chatAttach.url)) {
                            attach.put("url", chatAttach.url);
                        }
                        if (!TextUtils.isEmpty(chatAttach.name)) {
                            attach.put("name", chatAttach.name);
                        }
                        attach.put("size", chatAttach.size);
                        attachArray.put(attach);
                    }
                    data.put("attachList", attachArray);
                }

                // The data object is always included, even when it has neither mentions nor
                // attachments.
                fullObject.put("data", data);

                // Each " @name" in the text is replaced with markup carrying the user id;
                // String.replace changes every occurrence, so " @Ann " with id 7 becomes "
                // @{userId=7,userName=Ann} ". This runs after the surviving mentions have already
                // gone into data.
                for(int j = 0, size = auserList.size(); j < size; j++){
                    UserBean aUser = auserList.get(j);
                    String atUser = " @" + aUser.auserName;
                    if(sendContent.contains(atUser)){
                        sendContent = sendContent.replace(
                                atUser, " @{userId=" + aUser.auserId + ",userName=" + aUser.auserName + "}");
                    }
                }
                bean.content = sendContent;
                fullObject.put("content", sendContent);
                // This spinner is cancelled in both success and fail, on the UI thread.
                DialogUtil.getInstance().showProgressDialog(mContext);
                if(type == 1){
                    ICWCNetWork.getInstance().sendRequest(new AddCommentForMsgRequest(fullObject.toString()), WCCommentActionSheet.this);
                }else if(type == 2){
                    // A reply also carries the target comment's id, author id and author name.
                    fullObject.put("commentId", mCommentId);
                    fullObject.put("commentUserId", commentUserId);
                    fullObject.put("commentUserName", mCommentUserName);
                    ICWCNetWork.getInstance().sendRequest(new AddCommentForCommentRequest(fullObject.toString()), WCCommentActionSheet.this);
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * 显示上传图片对话框
     */
    protected void onShowUploadDialog() {
        // The dialog is created once and reused for later sends; its cancel listener and progress
        // are reset each time.
        if (mProgress == null) {
            mProgress = new UploadPictureProgressDialog(mContext);
        }
        // Cancel closes the dialog and cancels requests made to the upload URL through
        // ICHttpClient.
        mProgress.setCancelListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgress.dismiss();
                String fileUploadUrl = ConfigUtil.getInst().getFileUploadUrl();
                ICHttpClient.getInstance().cancelRequestByUrl(fileUploadUrl);
            }
        });
        // Progress runs from 0 to 100 and is reset to 0 for each batch.
        mProgress.setmMaxProgress(100);
        mProgress.setmCurrentProgress(0);
        mProgress.show();
    }

    /**
     * 上传单个附件，完成后由 notifyUploadFinished 继续处理
     *
     * @param chatAttach
     */
    protected void onUpload(final AttachBean chatAttach) {

        if (mProgress != null) {
            // Thumbnails whose path starts with "http" count as already remote and are left out of
            // the upload tally.
            int count = 0;
            //已有网络图片的个数
            try {
                for (int i = 0; i < dataList.size(); i++) {
                    String path = dataList.get(i).path;
                    if (path.startsWith("http")) {
                        count++;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Shows finished versus total local uploads. With 3 local attachments, the first call,
            // after the pop has left 2 in the queue, gives 3 - 2 - 1 - 0 = 0 of 3.
            mProgress.notifyTextProgress(attachBeanList.size() - mLinkedList.size() - 1 - count,
                    attachBeanList.size() - count);
        }

        // The same configured URL is used to send the file and, by its suffix, to choose how the
        // response is parsed.
        final String url = ConfigUtil.getInst().getFileUploadUrl();
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        String filePath = chatAttach.url;
        // Videos are sent as-is with the VIDEO type. Images are replaced by a scaled, compressed
        // copy unless unCompressImage is set, and that copy's path is what is sent.
        if("2".equals(chatAttach.type)){
            params.put("type", "" + AttachmmentType.VIDEO.getValue());
        }else{
            if (!chatAttach.unCompressImage) {
                filePath = BitmapUtil.getCompressImageByScaleSize(chatAttach.url);
            }
            params.put("type", "" + AttachmmentType.IMAGE.getValue());
        }
        List<File> fileList = new ArrayList<>();
        fileList.add(new File(filePath));
        // The single file goes under the "filename" key; uiProgressResponseListener gets the byte
        // progress.
        params.put("filename", fileList);
        UploadFileProgressRequest request = new UploadFileProgressRequest(params, url, uiProgressResponseListener);
        ICWCNetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... args) {
                String attachId = "", errorMsg = "";
                int wdith = 0, height = 0;
                boolean isSucess = false;

                // For an "upload" URL, success means a success flag or code "1000", and data is
                // the id. For "upload-v1", only code "1000" counts, and data also carries the
                // width and height. Any other suffix leaves isSucess false.
                if (url.endsWith("upload")) {
                    try {
                        UploadResponseBean bean = new Gson().fromJson(responseString, UploadResponseBean.class);
                        if (bean.success || TextUtils.equals(bean.code, "1000")) {
                            isSucess = true;
                        } else {
                            isSucess = false;
                        }
                        attachId = bean.data;
                        errorMsg=bean.message;
                    } catch (Exception e) {
                        // A parse error is only logged, and the flags set so far are passed on.
                        e.printStackTrace();
                    }
                } else if (url.endsWith("upload-v1")) {
                    try {
                        UploadV1ResponseBean bean = new Gson().fromJson(responseString, UploadV1ResponseBean.class);
                        if (TextUtils.equals(bean.code, "1000")) {
                            isSucess = true;
                        } else {
                            isSucess = false;
                        }
                        attachId = bean.data.attachId;
                        errorMsg=bean.message;
                        wdith = bean.data.width;
                        height = bean.data.height;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                notifyUploadFinished(isSucess, attachId, wdith, height,errorMsg);
            }

            @Override
            public void fail(int errorCode, String message, Object... args) {
                // A transport failure goes down the same path as a rejected upload.
                notifyUploadFinished(false, "", 0, 0,message);
            }
        }, filePath);
    }

    protected void notifyUploadFinished(boolean isSuccess, String url, int width, int height, String message) {
        //上传结果如果是成功的，回设图片附件Id到chatAttach中
        if (isSuccess) {
            // Index of the attachment just uploaded. With 3 local attachments, the completions
            // arrive with 2, 1 and 0 left in the queue, giving positions 0, 1 and 2.
            int position = attachBeanList.size() - mLinkedList.size() - 1;
            AttachBean chatAttach = attachBeanList.get(position);
            // The returned id is stored as both url, which is sent in attachList, and attachId,
            // which marks the attachment as uploaded for later sends.
            chatAttach.url = url;
            chatAttach.attachId = url;
            chatAttach.width = width;
            chatAttach.height = height;
            attachBeanList.set(position, chatAttach);

            // Uploads are chained: the next one starts only from this completion, so at most one
            // file is in flight.
            if (!mLinkedList.isEmpty()) {
                //从线性链表中获取AttachBean，并移除该节点，然后继续上传
                AttachBean attachBean = mLinkedList.pop();
                onUpload(attachBean);
            } else {
                if(mProgress != null){
                    // The last update shows the full count, for example 3 of 3, before the delayed
                    // post.
                    mProgress.notifyTextProgress(attachBeanList.size() - mLinkedList.size(),
                            attachBeanList.size());
                }
                onDelayed();
            }
        }else{
            // On failure the chain stops and the remaining queue is not uploaded; a new send
            // rebuilds it from attachments that still lack an id.
            onUploadFaild(mContext);
        }
    }

    /**
     * 上传失败
     *
     * @param activity
     */
    protected void onUploadFaild(final Context activity) {
        // Posted to the main looper so the toast and dismiss run on the UI thread whichever thread
        // reported the result. If the user already cancelled the dialog, no toast appears.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    DialogUtil.showCustomToast(activity, activity.getResources().getString(R.string.base_toast_upload_fail), Gravity.CENTER);
                    mProgress.dismiss();
                }
            }
        });
    }

    /**
     * 全部上传完成后，主线程中延时发消息到服务器端
     */
    protected void onDelayed() {
        // After a 100 ms delay the upload dialog is closed and the comment is posted; mProgress is
        // set here because this is reached only after onShowUploadDialog.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mProgress.dismiss();
                onSendDataToService();
            }
        }, 100);
    }

    private UIProgressListener uiProgressResponseListener = new UIProgressListener() {
        @Override
        public void onUIProgress(long bytesRead, long contentLength, boolean done) {
            if (mProgress != null) {
                // The percentage is computed in double to avoid long arithmetic; for example, 512
                // of 2048 bytes gives 25.
                mProgress.setmCurrentProgress((int) ((double) bytesRead * 100.0 / (double) contentLength));
                mProgress.notifyProgress();
            }
        }
    };

    /**
     * mContext must be an Activity, since this callback switches to the UI thread through
     * runOnUiThread.
     */
    @Override
    public void success(final String responseString, final Response response, final Object... args) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                // The spinner is cancelled first, so an empty response only clears it.
                if(!TextUtils.isEmpty(responseString)){
                    try{
                        int what = -1;
                        if (response != null && response.request() != null) {
                            // The request tag's string decides the handler: both comment request
                            // names go to onResponse, and any other tag is ignored.
                            String tag = response.request().tag().toString();
                            switch (tag) {
                                case "AddCommentForMsgRequest":
                                    what = 0;
                                    break;
                                case "AddCommentForCommentRequest":
                                    what = 1;
                                    break;
                            }
                            switch (what) {
                                case 0:
                                case 1:
                                    onResponse(responseString);
                                    break;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Code "1000" builds the comment locally and broadcasts it. Any other code shows the server's
     * message and leaves the dialog open with the text kept, so the user can send again.
     */
    private void onResponse(String responseString){
        try{
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(responseString);
            if(jsonObject != null){
                String code = jsonObject.getString("code");
                if(TextUtils.equals(code, "1000")){
                    // The attachments, with their server ids, and the surviving mentions are
                    // attached only when present.
                    if(attachBeanList.size() > 0){
                        bean.attachList = attachBeanList;
                    }
                    if(auserList.size() > 0){
                        bean.auserList = auserList;
                    }
                    bean.msgId = mWCMsgBean.msgId + "";
                    bean.createBy = WCCacheUtil.getInstance().getWcUserId();
                    bean.creator = CacheUtil.getInstance().getChineseName();
                    bean.relateId = "";
                    bean.type = type + "";
                    // The content is rebuilt from the editor with the same normalization but
                    // without the mention markup, so the broadcast bean has plain " @name " text
                    // while the server received the markup.
                    final String inContent = mSendContentEdit.getText().toString();
                    //过滤多个换行转义符号
                    String sendContent = DataUtil.getFormatByKey(inContent,"\\n{2,}","\n");
                    //11个及以上的连续空白字符替换为10个空格
                    sendContent = DataUtil.getFormatByKey(sendContent,"\\s{11,}","          ");
                    bean.content = sendContent;
                    bean.contentFormat = "";
                    // The new comment id comes from the response's "id" field; a missing or
                    // non-numeric value throws, is logged, and the dialog stays open.
                    bean.commentId = Integer.parseInt(jsonObject.getString("id"));
                    bean.commentUserId = commentUserId;
                    bean.commentUserName = mCommentUserName;
                    bean.createTime = System.currentTimeMillis();

                    // Receivers registered for the action from Constants.getWcIntentAction get the
                    // msgId, a refresh flag, the bean and the code 502.
                    Intent mIntent = new Intent();
                    mIntent.putExtra("msgId", mWCMsgBean.msgId);
                    mIntent.putExtra("refresh", true);
                    mIntent.putExtra("comment", bean);
                    mIntent.putExtra("WC_INTENT_REQUEST_CODE", 502);
                    mIntent.setAction(Constants.getWcIntentAction(mContext));
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                    // The editor is cleared before closing, so nothing is left if the same
                    // instance is shown again.
                    mSendContentEdit.setText("");
                    dismiss();
                }else{
                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * A failed comment request only clears the spinner; the dialog, its text and its attachments
     * stay as they were so the user can retry.
     */
    @Override
    public void fail(int errorCode, String message, final Object... args) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }

}
