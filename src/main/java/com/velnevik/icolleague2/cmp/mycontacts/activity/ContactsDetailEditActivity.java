/*
 * Builds a screen for editing the signed-in user's contact fields and head image. The rows come
 * from groups of items parsed from XML. Each row's EditText is tagged with the item id and its
 * TextView with the id plus "tag", and every later read or write finds the row by that tag.
 * Submitting collects the editable values, checks any email, and sends an update request. A "1000"
 * reply copies all row values into mJsonData, returns it to the caller and finishes. A new head
 * image goes from the camera or a gallery picker to a clip screen, is uploaded, and the cached
 * copies of its URL are evicted so the new image loads.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseBigImageActivity;
import com.velnevik.icolleague2.base.ClipImageActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.ContactUpdateUserInfo;
import com.velnevik.icolleague2.pickerview.TimePickerView;
import com.velnevik.icolleague2.pickerview.view.BaseDateTimeSelect;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ContactsInfoItem;
import com.velnevik.icolleague2.utils.initdata.MineInfoGroup;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UpdateImage;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户信息界面
 * 
 * 
 */
public class ContactsDetailEditActivity extends BaseActivity implements NetWorkCallback, TimePickerView.OnTimeSelectListener
{

    /**
     * Shows the head image; a tap or long press on it opens either the picker sheet or the
     * full-size viewer.
     */
    private RoundedImageView contactsHeadImg;

    private TextView hearBarMoreTv;
    private TextView hearBarTitleTv;

    /**
     * 人员信息
     */
    private JSONObject mJsonData;
    /**
     * 人员信息数组
     */
    private List<MineInfoGroup> mineInfoGroups;

    /**
     * Holds one inflated row per displayed item; getTextViewContentByTag and onTimeSelect search
     * it by tag.
     */
    private LinearLayout mUserInfoLayout;

    /**
     * Set in onCreate from the cached user id and used to build the download and upload URLs for
     * the head image.
     */
    private String userid = "";

    /**
     * Makes only the first row that asks for focus in a build get the keyboard; initInfoLayout
     * clears it when it finishes.
     */
    private boolean hasForcus;

    /**
     * Kept after the picker opens so onTimeSelect can format the chosen date with the same
     * instance.
     */
    private  BaseDateTimeSelect wcDateTimeSelect ;


    /**
     * Caches loaded images in both memory and disk, so initUserInfoData must evict both before a
     * changed image at the same URL shows.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder() // 设置图片下载期间显示的图片
            .showImageOnLoading(R.drawable.base_default_header_img).cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Created on the main thread, so it handles messages there; showKeyboard posts to it from a
     * Timer thread because views may only be touched on the main thread.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            try{
                int updateKey = msg.what;
                EditText editText = (EditText) msg.obj;
                switch (updateKey){
                    case 1:
                        if(null != editText){
                            //设置光标为可获取焦点
                            editText.setFocusable(true);
                            // Focusable in touch mode is needed for requestFocus to succeed while
                            // the device is in touch mode.
                            editText.setFocusableInTouchMode(true);
                            //请求获取焦点
                            editText.requestFocus();
                            //设置光标位置在字符最后
                            editText.setSelection(editText.getText().toString().length());
                            //弹出键盘
                            ((InputMethodManager)editText.getContext().getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText,0);
                        }
                        break;
                    // Message codes other than 1 are ignored.
                    default:
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing when jsonData is null. The object is sent as a string under "mJsonData" because
     * JSONObject is not Parcelable, and onCreate parses it back.
     */
    public static void launch(Activity activity, int requestCode, JSONObject jsonData) {

        if (jsonData != null) {
            Intent intent = new Intent(activity, ContactsDetailEditActivity.class);
            intent.putExtra("mJsonData", jsonData.toString());
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_detail_edit);
        // Must be set before initData, which builds the head image URL from it.
        userid = CacheUtil.getInstance().getUserId();
        String jsonStr = getIntent().getStringExtra("mJsonData");
        // If the extra is malformed JSON, mJsonData stays null; rows then start blank and
        // refreshEditData creates a new object on success.
        try {
            mJsonData = new JSONObject(jsonStr);
        } catch (JSONException e) {
        }
        // The view lookups must run before initData and initInfoLayout, which both use these
        // fields.
        findViews();
        initData();
        initInfoLayout();
        showBackButton();
    }

    /**
     * 获取控件
     */
    private void findViews() {
        contactsHeadImg = (RoundedImageView) findViewById(R.id.contacts_head_img);
        hearBarMoreTv = (TextView) findViewById(R.id.header_bar_tv_more);
        hearBarTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mUserInfoLayout = (LinearLayout) findViewById(R.id.contact_info_parent);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        hearBarTitleTv.setText(R.string.contacts_title_my_info);

        ParseXmlFile parseXml = new ParseXmlFile();
        // Gives the groups of field definitions; if it returns null, initInfoLayout adds no rows.
        mineInfoGroups = parseXml.parseContactDetailItemXml(this);
        String imgUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(userid);
        ImageLoader.getInstance().displayImage(imgUrl, contactsHeadImg, options);
        hearBarMoreTv.setText(R.string.base_label_submit);
        hearBarMoreTv.setVisibility(View.VISIBLE);
        hearBarMoreTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pushData();
            }
        });
        // The app data flag "contact_header_un_edit" set to "1" makes a tap open the full-size
        // viewer; any other value opens the picker sheet.
        contactsHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(CacheUtil.getInstance().getAppData("contact_header_un_edit"),
                        "1"))
                {
                    showImgDialog();
                } else
                {
                    showBigImg();
                }
            }
        });
        if (TextUtils.equals(CacheUtil.getInstance().getUserId(), userid)) {
            if (!TextUtils.equals(CacheUtil.getInstance().getAppData("contact_header_un_edit"),
                    "1"))
            {
                // The long press opens the picker sheet only while the same editing flag is not
                // "1".
                contactsHeadImg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showImgDialog();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 初始化
     */
    private void initInfoLayout() {
        if (mineInfoGroups != null) {
            // Clears existing rows so that building again does not duplicate them.
            mUserInfoLayout.removeAllViews();
            for (MineInfoGroup group : mineInfoGroups) {
                List<ContactsInfoItem> datas = group.contactsInfoItems;
                int size = datas.size();
                for (int i = 0; i < size; i++) {
                    final ContactsInfoItem data = datas.get(i);
                    View view = LayoutInflater.from(this).inflate(R.layout.contacts_detail_edit_item, null);
                    TextView itemTitle = (TextView) view.findViewById(R.id.mine_item_title_tv);

                    final TextView itemText = (TextView) view.findViewById(R.id.mine_item_text_tv);
                    final EditText editText = (EditText) view.findViewById(R.id.mine_item_text_et);

                    View split = view.findViewById(R.id.line_split);
                    View topLine = view.findViewById(R.id.line_tops);
                    itemText.setVisibility(View.GONE);
                    //默认显示编辑框
                    editText.setVisibility(View.VISIBLE);

                    // Tags are set before the "operate" check, but those rows are never added, so
                    // tag lookups for their ids find nothing. For an id "phone", the EditText tag
                    // is "phone" and the TextView tag is "phonetag".
                    editText.setTag(data.id);
                    itemText.setTag(data.id + "tag");

                    itemTitle.setText(data.label);

                    // "operate" items are skipped before their divider handling, so an operate
                    // item at index 0 leaves that group with no visible top line.
                    if (TextUtils.equals(data.type, "operate")) {
                        continue;
                    }
                    // Maps the item type to a case number: phoneNum 0, email 1, date 2, num 3,
                    // anything else -1.
                    int forcusItem = -1;
                    switch (data.type) {
                        case "phoneNum":
                            forcusItem = 0;
                            break;
                        case "email":
                            forcusItem = 1;
                            break;
                        case "date" :
                            forcusItem = 2 ;
                            break ;
                        case "num":
                            forcusItem = 3;
                            break;
                        default:
                            forcusItem = -1;

                    }

                    switch (forcusItem){
                        case 0:
                            //电话号码
                            //设置输入的字符内容
                            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789-+,，"));
                            //该框获取焦点并弹出键盘
                            if(!hasForcus){
                                //获得焦点
                                showKeyboard(editText);
                                hasForcus = true;
                            }
                            break;
                        case 1:
                            //邮箱
                            if(!hasForcus){
                                //获得焦点
                                showKeyboard(editText);
                                hasForcus = true;
                            }
                            break;
                        case 2:
                            //时间
                            editText.setVisibility(View.GONE);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onSelectDateTime(data.id);
                                }
                            });
                            itemText.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            //数字
                            if(!hasForcus){
                                //获得焦点
                                showKeyboard(editText);
                                hasForcus = true;
                            }
                            break;
                        default:
                            //其他
                            if(!hasForcus){
                                //获得焦点
                                showKeyboard(editText);
                                hasForcus = true;
                            }
                            break;

                    }



                    try {
                        // Prefills both views with the stored value; getString turns numbers into
                        // text. An id absent from the JSON leaves the row blank, and a failure
                        // here is swallowed.
                        if (mJsonData != null && mJsonData.has(data.id)) {
                            editText.setText(mJsonData.getString(data.id));
                            itemText.setText(mJsonData.getString(data.id));
                        }
                    } catch (Exception e) {

                    }
                    //分割线
                    if (i == size - 1) {
                        split.setVisibility(View.GONE);
                    }

                    // Only the first row of each group shows the top line, which marks a group
                    // boundary.
                    if (i == 0) {
                        topLine.setVisibility(View.VISIBLE);
                    } else {
                        topLine.setVisibility(View.GONE);
                    }
                    mUserInfoLayout.addView(view);
                }
            }
        }
        // Reset so a later rebuild can give focus again.
        hasForcus=false;
    }

    /**
     * 刷新输入之后的数据
     */
    private void refreshEditData() {
        // Copies the current value of every item, uneditable ones included, into mJsonData. Ids
        // whose rows were never added resolve to an empty string through getTextViewContentByTag.
        if (mineInfoGroups != null) {
            if (mJsonData == null) {
                mJsonData = new JSONObject();
            }
            for (MineInfoGroup group : mineInfoGroups) {
                List<ContactsInfoItem> datas = group.contactsInfoItems;
                int size = datas.size();
                for (int i = 0; i < size; i++) {
                    ContactsInfoItem data = datas.get(i);
                    try {
                        mJsonData.put(data.id, getTextViewContentByTag(data.id));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 大图
     */
    private void showBigImg() {
        // The viewer returns with request code 2000, which onActivityResult uses to reload the
        // image if it changed.
        BasePhotoBean basePhotoBean = new BasePhotoBean();
        try {
            if (mJsonData != null) {
                // The user name is copied only when the key exists and is not empty.
                if (mJsonData.has("userName") && !TextUtils.isEmpty(mJsonData.getString("userName"))) {
                    basePhotoBean.userName = mJsonData.getString("userName");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        basePhotoBean.userId = userid;
        basePhotoBean.attachId = userid;
        basePhotoBean.isNetResource = true;
        basePhotoBean.type = 1;
        BaseBigImageActivity.luanch(this, basePhotoBean, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the gallery picker; only the first selected path goes on to the clip screen,
        // which replies with code 7.
        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {
                if (null == data) {
                    return;
                }
                List<String> mResultList = data.getStringArrayListExtra("select_result");
                if (mResultList == null || mResultList.isEmpty()) {
                    return;
                }
                final String path = mResultList.get(0);
                if (!TextUtils.isEmpty(path)) {
                    ClipImageActivity.launch(this, path, 7);
                }
            }
        } else if (requestCode == 2000) {
            // initUserInfoData sets this flag to "true", so once any image change has happened,
            // every return from the viewer reloads the head image.
            if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_user_header_image_change"), "true")) {
                initUserInfoData();
            }
        } else if (requestCode == 7) {
            //选择头像
            if (data != null) {
                String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    uploadImg(path, false);
                }
            }
        } else if (requestCode == 51)
        {
            String name = CacheUtil.getInstance().getPicName();
            if (!TextUtils.isEmpty(name) && new File(FilePathUtil.getInstance().getImageTempPath() + name).exists())
            {
                ClipImageActivity.launch(ContactsDetailEditActivity.this,
                        FilePathUtil.getInstance().getImageTempPath() + name, 7);
            }
        }
    }

    /**
     * Looks up the view tagged exactly with the id, which is the EditText, not the TextView tagged
     * id plus "tag". If no view has the tag, the NullPointerException is caught and an empty
     * string is returned.
     */
    private String getTextViewContentByTag(String id) {
        String content = "";
        try {
            TextView textView = (TextView) mUserInfoLayout.findViewWithTag(id);
            content = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 提交信息
     */
    private void pushData() {
        // Only items not marked unedit "true" are sent, keyed by item id, with the EditText text
        // as the value.
        JSONObject data = new JSONObject();
        boolean isEmailError = false;
        String errorMsg = "";
        for (MineInfoGroup group : mineInfoGroups) {
            List<ContactsInfoItem> datas = group.contactsInfoItems;
            int size = datas.size();
            for (int i = 0; i < size; i++) {

                if (TextUtils.equals(datas.get(i).unedit, "true")) {
                    continue;
                }
                String content = getTextViewContentByTag(datas.get(i).id);
                //邮箱特殊处理
                if (TextUtils.equals(datas.get(i).type, "email") && !TextUtils.isEmpty(content)) {
                    // An empty email skips validation. A non-empty invalid email stops the current
                    // group's loop and is reported after the loops end.
                    isEmailError = !DataUtil.isEmail(content);
                    errorMsg = getString(R.string.contacts_toast_email_error);
                    if (isEmailError) {
                        break;
                    }
                }
                try {
                    data.put(datas.get(i).id, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The keyboard is hidden before either the error toast or the request.
        hideSoftInput();
        if (isEmailError) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // userId is put last, so it overwrites any item whose id is also "userId".
            data.put("userId", CacheUtil.getInstance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress dialog shown here is dismissed in success or fail.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            NetWork.getInstance().sendRequest(new ContactUpdateUserInfo(data), this);
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses the dialog first, then returns early on an empty body or missing request; only
     * requests whose tag reads "ContactUpdateUserInfo" are handled.
     */
    @Override
    public void success(final String responseString, Response response, Object... obj) {
        try {
            Request request = response.request();
            DialogUtil.getInstance().cancelProgressDialog();
            if (TextUtils.isEmpty(responseString) || request == null) {
                return;
            }
            String tagStr = "";
            if (request.tag() != null) {
                tagStr = request.tag().toString();
            }
            switch (tagStr) {
                case "ContactUpdateUserInfo":

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // On code "1000", mJsonData is refreshed from every row and
                                // returned under "mJsonData" with RESULT_OK before the screen
                                // finishes. Any other code shows the server message, or a generic
                                // failure if that message is empty.
                                if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                    Toast.makeText(ContactsDetailEditActivity.this, R.string.base_toast_modify_success, Toast.LENGTH_SHORT).show();
                                    refreshEditData();
                                    Intent intent = new Intent();
                                    intent.putExtra("mJsonData", mJsonData.toString());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    Toast.makeText(ContactsDetailEditActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? getString(R.string.base_toast_modify_fail) : jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A body that is not JSON, or lacks "code" or "message", is shown
                                // as a failed update.
                                Toast.makeText(ContactsDetailEditActivity.this, R.string.base_toast_modify_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int errCode, String msg, Object... obj) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     *
     * @param headImagePath
     */
    private void uploadImg(String headImagePath, final boolean isCompress) {
        // An empty path or a file that does not exist returns without a dialog or any feedback.
        if (TextUtils.isEmpty(headImagePath)) {
            return;
        }
        if (!new File(headImagePath).exists()) {
            return;
        }
        // When a message controller is available it does the upload. Otherwise a multipart request
        // is built directly with the user id, the request type and the file list.
        if (ICContext.getInstance().getMessageController() != null) {
            DialogUtil.getInstance().showProgressDialog(this, getString(R.string.base_label_uploading));
            ICContext.getInstance().getMessageController().updateUserInfo(headImagePath, new NetWorkCallback() {
                @Override
                public void success(String responseString, Response response, Object... obj) {
                    initUserInfoData();
                    DialogUtil.getInstance().cancelProgressDialog();
                    Toast.makeText(ContactsDetailEditActivity.this, R.string.base_toast_modify_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void fail(int errCode, String msg, Object... obj) {
                    DialogUtil.getInstance().cancelProgressDialog();
                    Toast.makeText(ContactsDetailEditActivity.this, R.string.base_toast_modify_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            DialogUtil.getInstance().showProgressDialog(this, getString(R.string.base_label_uploading));
            final String imgUrl = ConfigUtil.getInst().getUploadContactHeadUrl(userid);
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("id", userid);
            map.put("req", UpdateImage.ReqType.USER.getVlaue());
            List<File> listFile = new ArrayList<>();
            // isCompress means the file is already compressed; when it is false, the file is
            // scaled down with BitmapUtil and that result is uploaded.
            if (!isCompress) {
                headImagePath = BitmapUtil.getCompressImageByScaleSize(headImagePath);
            }
            listFile.add(new File(headImagePath));
            map.put("filename", listFile);
            NetWork.getInstance().sendRequest(new UpdateImage(map, imgUrl), new NetWorkCallback() {

                @Override
                public void success(final String responseString, final Response response, Object... obj) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty body is judged by its code: "1000" means success, "7001"
                            // sends a GetSsoRequst with no callback and reports failure, and any
                            // other code reports failure. A parse error only logs, with no toast.
                            if (!TextUtils.isEmpty(responseString)) {
                                try {
                                    JSONObject mJson = new JSONObject(responseString);
                                    String code = mJson.getString("code");
                                    if (TextUtils.equals(code, "1000")) {
                                        initUserInfoData();
                                        Toast.makeText(ContactsDetailEditActivity.this, R.string.base_toast_modify_success,
                                                Toast.LENGTH_SHORT).show();
                                    } else if (TextUtils.equals(code, "7001")) {
                                        NetWork.getInstance().sendRequest(new GetSsoRequst(), null);
                                        Toast.makeText(ContactsDetailEditActivity.this, R.string.base_toast_modify_fail,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ContactsDetailEditActivity.this, R.string.base_toast_modify_fail,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With an empty body, the HTTP status alone decides success.
                                if (response.isSuccessful()) {
                                    initUserInfoData();
                                    Toast.makeText(ContactsDetailEditActivity.this, R.string.base_toast_modify_success,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ContactsDetailEditActivity.this, R.string.base_toast_modify_fail, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                            // Runs on every path, including after a parse error, so the dialog is
                            // always closed.
                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });

                }

                @Override
                public void fail(int errCode, String msg, Object... obj) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(ContactsDetailEditActivity.this, R.string.base_toast_modify_fail, Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            });
        }
    }

    /**
     * 头像更新之后的处理
     */
    private void initUserInfoData() {
        // Sets the flag that onActivityResult checks for code 2000.
        CacheUtil.getInstance().saveAppData("ic_user_header_image_change", "true");
        String iconUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(CacheUtil.getInstance().getUserId());
        // Evicts the head URL from both caches so displayImage downloads it again instead of
        // showing the cached bitmap. For example, after a new upload the old image would otherwise
        // stay on screen.
        DiskCacheUtils.removeFromCache(iconUrl, ImageLoader.getInstance().getDiskCache());
        MemoryCacheUtils.removeFromCache(iconUrl, ImageLoader.getInstance().getMemoryCache());
        ImageLoader.getInstance().displayImage(iconUrl, contactsHeadImg, options);
        // The "&type=org" variant of the URL is only evicted here, not displayed, so it also loads
        // fresh the next time anything requests it.
        String iconUrlWithType = iconUrl + "&type=org";
        DiskCacheUtils.removeFromCache(iconUrlWithType, ImageLoader.getInstance().getDiskCache());
        MemoryCacheUtils.removeFromCache(iconUrlWithType, ImageLoader.getInstance().getMemoryCache());
    }

    /**
     * 显示头像选择 对话框
     */
    private void showImgDialog() {
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.addMenuItem(R.string.base_label_take_a_picture, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The name comes from the current time in milliseconds and is saved in CacheUtil,
                // so the code-51 result can rebuild the same path in the temp image folder.
                String name = System.currentTimeMillis() + ".jpg";
                CacheUtil.getInstance().savePicName(name);
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // If no app can handle the capture intent, a centred toast is shown instead of
                // launching.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(FilePathUtil.getInstance().getImageTempPath(), name)));
                    startActivityForResult(intent, 51);
                    // The ConfigUtil flag isUncheckPin is set to true right after the camera
                    // activity starts.
                    ConfigUtil.getInst().isUncheckPin = true;
                } else {
                    DialogUtil.showCustomToast(ContactsDetailEditActivity.this,
                            getString(R.string.base_dialog_no_camara_permission), Gravity.CENTER);
                }
            }
        });
        actionSheet.addMenuItem(R.string.base_label_choice_camara, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The gallery picker returns through code 50, where only the first path in
                // "select_result" is used.
                Intent intent = new Intent();
                intent.setClass(ContactsDetailEditActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera",
                        true);
                intent.putExtra("EXTRA_UNCOMPRESS_IMAGE", false);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, 50);
            }
        });
        actionSheet.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps an open progress dialog from outliving the activity.
        contactsHeadImg = null;
        DialogUtil.getInstance().cancelProgressDialog();
    }

    private void hideSoftInput() {
        SoftInputUtil.hideSoftInputMode(this, getCurrentFocus());
    }

    /**
     * A new picker is made on each tap. The row id travels through it and comes back in
     * onTimeSelect, so the right row is updated.
     */
    private void onSelectDateTime(String id){
         wcDateTimeSelect = new BaseDateTimeSelect(ContactsDetailEditActivity.this,TimePickerView.Type.YEAR_MONTH_DAY,id,this);
        wcDateTimeSelect.onDateTimeSelectShow();
    }

    /**
     * Writes the formatted date into both the visible TextView and the hidden EditText. The
     * EditText copy is what pushData and refreshEditData read.
     */
    @Override
    public void onTimeSelect(Date date,String id) {
        try{
            TextView textView = (TextView) mUserInfoLayout.findViewWithTag(id+"tag");
            textView.setText(wcDateTimeSelect.getTime(date));
            EditText editText = (EditText) mUserInfoLayout.findViewWithTag(id);
            editText.setText(wcDateTimeSelect.getTime(date));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 键盘弹出函数
     * @param mEditText
     */
    public void showKeyboard(final EditText mEditText){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = mEditText;
                mHandler.sendMessage(msg);
            }
        }, 200);
    }
}
