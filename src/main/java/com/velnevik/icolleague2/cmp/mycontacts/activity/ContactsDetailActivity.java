/*
 * Shows one colleague's detail card. It fetches the contact record from the server, then builds
 * the info rows and the bottom action bar from XML-defined item lists, and lets the viewer call,
 * text, email, chat, collect the contact, show a QR card or save the numbers to the phone's
 * contacts. Data flows from onCreate's intent extras through getDetail to the network callback
 * success, which stores the record in mJsonData and then calls loadData and initInfoLayout; the
 * actions read mJsonData or the text shown in the info rows. The isCommon flag is shared by the
 * collect button, the add and cancel responses and a local broadcast receiver that rebuilds the
 * action bar. On the viewer's own card, when app data allows it, the info rows open an edit
 * screen, and the header photo can be replaced by camera or gallery, then cropped and uploaded.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseBigImageActivity;
import com.velnevik.icolleague2.base.ClipImageActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.baseutil.JQImageLoaderUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.AddContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.CancelContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.ContactInfoRequst;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ContactsInfoItem;
import com.velnevik.icolleague2.utils.initdata.ContactsItem;
import com.velnevik.icolleague2.utils.initdata.MineInfoGroup;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UpdateImage;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.BaseQrcodeDialog;
import com.velnevik.icolleague2.view.ICScrollView;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人联系详细界面
 */
public class ContactsDetailActivity extends BaseActivity implements
        NetWorkCallback {
    /** 联系人名称 **/
    private TextView contactsUserName;
    /** 联系人**/
    private String userid = "";
    /** 联系人部门 **/
    private TextView contactsDeptName;
    /**
     * The contact record: the data object of a successful ContactInfoRequst reply, or the JSON
     * string returned by the edit screen. The info rows, the QR dialog, email, chat and
     * save-to-contacts all read from it. It stays null until the first successful reply, so each
     * reader either checks it or catches the failure.
     */
    private JSONObject mJsonData;
    /**
     * Department id taken from the launch intent; getDetail sets it back to null before sending
     * the request, and the department row reads deptId from mJsonData instead.
     */
    private String deptId;
    /** 用户头像 **/
    private RoundedImageView contactsHeadImg;
    /**
     * 底部按钮布局item
     **/
    List<ContactsItem> contLists;
    /**
     * userCode
     */
    private String userCode;
    /** 滚动container */
    private ICScrollView mScollview;
    /** 模糊背景 **/
    private ImageView mTopBackIv;
    /**
     * 缓存图片(tmp)
     */
    private ImageView mCacheImageIv = null;
    /**
     * Header back label, made visible in findViews and wired to onBackPressed in initListener.
     */
    private TextView hearBarBackTv;
    /**
     * Info groups parsed from the contact-detail XML. Both initInfoLayout and
     * initContatsOperateLayout re-parse and overwrite it, and getInfoDetailStr walks it to collect
     * numbers, so number lookups return an empty string until one of them has run.
     */
    private List<MineInfoGroup> mineInfoGroups;
    /**
     * Whether the viewed contact is collected. It starts from the isCommon intent extra, is reset
     * from contactStatus in loadData, and is set by the add and cancel replies and by the
     * receiver. It picks the collect icon's resting state and whether a tap adds or cancels.
     */
    private boolean isCommon = false;
    /**
     * Bottom action bar. initContatsOperateLayout fills it only while it is visible, and initData
     * hides it on the viewer's own card.
     */
    private LinearLayout mOperateLayout;
    /**
     * Container for the rows built by initInfoLayout. Each content TextView carries its item id as
     * tag, so getTextViewContentByTag and the deptName lookup can find it later.
     */
    private LinearLayout mUserInfoLayout;
    /**
     * Registered in onCreate and unregistered in onDestroy, listening for the contacts status
     * update action.
     */
    private UpdateContactListReceiver updateContactListReceiver;

    @Override
    protected void setNavBarStyle(Activity activity) {
        // The status_layout view from this screen's layout is passed to ICViewUtil together with
        // the translucent full-screen setting.
        ICViewUtil.setStatusBarTranslucentFullScreen(activity, findViewById(R.id.status_layout), true);
    }

    /**
     * Empty override: this screen applies no top-layout styling of its own.
     */
    @Override
    protected void initTopLayoutStyle(Activity activity, View topView) {
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_contacts_detail);
        // Either userid or userCode may identify the contact. When userid is empty the request
        // relies on userCode, and success later fills userid from the reply.
        userid = getIntent().getStringExtra("userid");
        userCode = getIntent().getStringExtra("userCode");
        deptId = getIntent().getStringExtra("deptId");
        isCommon = getIntent().getBooleanExtra("isCommon", false);

        // Views must be bound before initData toggles the action bar and starts the header load.
        // getDetail only sends the request; its reply is handled later through success, after the
        // listeners below are in place.
        findViews();
        initData();
        getDetail();
        initListener();
        // The receiver listens for the same action this screen broadcasts after a collect change
        // or a changed header photo, so the screen's own broadcasts reach it as well as those sent
        // by other screens.
        updateContactListReceiver = new UpdateContactListReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateContactListReceiver, new IntentFilter(Constants.getContactsStatusUpdateAction(this)));
    }

    private void findViews() {
        mScollview = (ICScrollView) findViewById(R.id.scrollview);
        contactsHeadImg = (RoundedImageView) findViewById(R.id.contacts_head_img);
        contactsUserName = (TextView) findViewById(R.id.contacts_user_name);
        contactsDeptName = (TextView) findViewById(R.id.contacts_user_dept);
        hearBarBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mOperateLayout = (LinearLayout) findViewById(R.id.contact_operate_layout);
        mUserInfoLayout = (LinearLayout) findViewById(R.id.contact_info_parent);
        // The back label is switched on here; it returns through onBackPressed once initListener
        // has wired it.
        hearBarBackTv.setVisibility(View.VISIBLE);
        mTopBackIv = (ImageView) findViewById(R.id.topback_iv);
    }

    private void initData() {
        // The bar is shown only when neither the id nor the user code matches the signed-in user.
        if (!TextUtils.equals(CacheUtil.getInstance().getUserId(), userid) && !TextUtils.equals(CacheUtil.getInstance().getUserName(), userCode)) {
            mOperateLayout.setVisibility(View.VISIBLE);
        } else {
            mOperateLayout.setVisibility(View.GONE);
        }
        // This second check targets the same view as mOperateLayout and runs last, so the final
        // visibility depends on userid alone. For example, an empty userid combined with the
        // viewer's own userCode still leaves the bar visible.
        if (!TextUtils.equals(userid, CacheUtil.getInstance().getUserId())) {
            findViewById(R.id.contact_operate_layout)
                    .setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.contact_operate_layout)
                    .setVisibility(View.GONE);
        }
        // The header can load only when userid is known. A screen opened by userCode alone gets
        // its header later, when success calls loadheader with the userId from the reply.
        loadheader();
    }

    /**
     * Loads the contact photo twice. The first load uses the normal URL, which the image loader
     * may serve from its caches, to fill the round avatar and the blurred background. The second
     * load adds a time parameter that misses every cache, so it fetches the current server photo
     * and compares it with the cached one.
     */
    private void loadheader() {
        if (!TextUtils.isEmpty(userid)) {
            final String headImage = ConfigUtil.getInst()
                    .getDownloadContactHeadUrl(userid);
            ImageLoader.getInstance().displayImage(
                    headImage, contactsHeadImg);
            // Once the bitmap arrives, the backdrop is replaced by a blurred copy: radius 40 here,
            // versus 30 when a changed photo is detected below.
            ImageLoader.getInstance().displayImage(headImage, mTopBackIv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    mTopBackIv.setImageBitmap(BitmapUtil.fastblur(ContactsDetailActivity.this, bitmap, 40));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            // Appending the current time in milliseconds gives a URL the caches have never seen,
            // which forces a network fetch of the photo.
            final String url = headImage + "&time=" + System.currentTimeMillis();
            // While this off-screen ImageView is non-null the refresh counts as pending, and
            // showBigImg does nothing. It is cleared only in onLoadingComplete.
            mCacheImageIv = new ImageView(this);
            ImageLoader.getInstance().displayImage(url, mCacheImageIv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    mCacheImageIv = null;
                    // Both files are looked up in the disk cache. If either is missing, no
                    // comparison is made, and only the type=org entry is cleared below.
                    File cacheFile = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
                    File headFile = DiskCacheUtils.findInCache(headImage, ImageLoader.getInstance().getDiskCache());
                    try {
                        if (headFile != null && cacheFile != null) {
                            String cacheMd5 = MD5Util.getFileMD5(cacheFile.getAbsoluteFile());
                            String headMd5 = MD5Util.getFileMD5(headFile.getAbsoluteFile());
                            // Different MD5 hashes mean the server photo no longer matches the
                            // cached one. The cached file is replaced with the fresh bytes under
                            // the normal URL's cache path, the memory copy is evicted, and the
                            // avatar is redisplayed from the updated file.
                            if (!TextUtils.equals(cacheMd5, headMd5)) {
                                String headPath = headFile.getAbsolutePath();
                                headFile.delete();
                                FileUtil.copyFile(cacheFile.getAbsolutePath(), headPath);
                                MemoryCacheUtils.removeFromCache(headImage, ImageLoader.getInstance().getMemoryCache());
                                ImageLoader.getInstance().displayImage(headImage, contactsHeadImg);
                                // Marker read in onActivityResult for request 2000; when it is
                                // "true", the header is reloaded after the big-image viewer
                                // returns.
                                CacheUtil.getInstance().saveAppData("ic_user_header_image_change", "true");

                                // Timestamped entries are one-off keys and are dropped. Cached
                                // entries for the type=org variant of the same photo are dropped
                                // too, so they are fetched again.
                                DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
                                MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
                                DiskCacheUtils.removeFromCache(headImage + "&type=org", ImageLoader.getInstance().getDiskCache());
                                MemoryCacheUtils.removeFromCache(headImage + "&type=org", ImageLoader.getInstance().getMemoryCache());

                                // The bitmap from the fresh fetch is blurred again for the
                                // backdrop, so the background matches the new photo.
                                mTopBackIv.setImageBitmap(BitmapUtil.fastblur(ContactsDetailActivity.this, bitmap, 30));
                                // Broadcasts the status update action with no extra; this screen's
                                // own receiver is registered for it as well.
                                Intent intent = new Intent();
                                intent.setAction(Constants.getContactsStatusUpdateAction(ContactsDetailActivity.this));
                                LocalBroadcastManager.getInstance(ContactsDetailActivity.this).sendBroadcast(intent);
                            }
                        }
                        // Runs on each completed refresh, whether or not the photo changed,
                        // clearing the type=org disk entry.
                        JQImageLoaderUtil.clearDiskFile(ContactsDetailActivity.this, headImage + "&type=org", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    private void initListener() {

        hearBarBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Tapping the avatar opens the full-size photo, subject to showBigImg's pending-refresh
        // check.
        contactsHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigImg();
            }
        });
        // 是查看自己详细且配置可编辑，点个人信息进入编辑（结果 111）
        mUserInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing opens only on the viewer's own card, and only when app data
                // contact_detail_can_edit is "1". The edit screen answers with request code 111
                // and the edited JSON.
                if (TextUtils.equals(CacheUtil.getInstance().getUserId(), userid) && TextUtils.equals(CacheUtil.getInstance().getAppData("contact_detail_can_edit"), "1")) {
                    ContactsDetailEditActivity.launch(ContactsDetailActivity.this, 111, mJsonData);
                }
            }
        });
        // 是查看自己详细，可以对头像进行修改
        if (TextUtils.equals(CacheUtil.getInstance().getUserId(), userid) && !TextUtils.equals(CacheUtil.getInstance().getAppData("contact_header_un_edit"), "1")) {
            // Long-press photo editing is wired only here, during setup, so it depends on userid
            // being known at that moment. A card opened by userCode alone has an empty userid
            // here, which does not match the signed-in id.
            contactsHeadImg
                    .setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // The sheet offers camera or gallery; both results continue through
                            // onActivityResult to cropping and upload.
                            showImgDialog();
                            // Returning true consumes the press, so the click listener does not
                            // run when the finger lifts.
                            return true;
                        }
                    });
        }
    }

    /**
     * Builds the QR card from mJsonData. When no record has arrived yet, a data-error toast is
     * shown instead.
     */
    private void showQrcodeDialog() {
        if (mJsonData != null) {
            BaseQrcodeDialog dialog=new BaseQrcodeDialog.Builder(this, mJsonData).create();
            dialog.show();
            // The width is changed after show(), replacing the dialog window's width with 280dp
            // converted to pixels for the screen's density.
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.width = DisplayUtil.dip2px(this, 280); // 宽度
            dialog.getWindow().setAttributes(p); // 设置生效
        } else {
            Toast.makeText(this, R.string.base_toast_data_error_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds every info row from the XML groups. Each item becomes an inflated row whose content
     * is mJsonData's value under the item's id, and whose click behaviour is chosen by the item's
     * type. It runs after each successful detail reply and after an edit result, and it clears the
     * container first, so rows do not pile up.
     */
    private void initInfoLayout() {
        mineInfoGroups = new ParseXmlFile().parseContactDetailItemXml(this);
        if (mineInfoGroups != null) {
            mUserInfoLayout.removeAllViews();
            for (MineInfoGroup mineInfoGroup : mineInfoGroups) {
                final List<ContactsInfoItem> itemList = mineInfoGroup.contactsInfoItems;
                int itemSize = itemList.size();
                // Groups after the first get a 12dp grey spacer before them, but only when they
                // have items.
                if (mineInfoGroups.indexOf(mineInfoGroup) > 0 && itemSize > 0) {

                    View sepparate_space = new View(this);
                    sepparate_space.setBackgroundColor(Color.parseColor("#eeeeee"));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 12));
                    mUserInfoLayout.addView(sepparate_space, layoutParams);
                }

                for (int i = 0; i < itemSize; i++) {
                    final ContactsInfoItem infoItem = itemList.get(i);
                    // Rows of type operate are left out on the viewer's own card.
                    if (TextUtils.equals(CacheUtil.getInstance().getUserId(), userid) && TextUtils.equals(infoItem.type, "operate")) {
                        continue;
                    }
                    // The save-to-contacts row is dropped when no phoneNum-type field holds a
                    // value; with operate type 3, getInfoDetailStr collects from every phoneNum
                    // item. When it is its group's only item, the most recently added child is
                    // removed; for a later group that is the spacer just added, so no empty gap
                    // remains.
                    if (TextUtils.equals(infoItem.id, "savePhoneNumToLocal") && TextUtils.isEmpty(getInfoDetailStr("phoneNum", 3))) {
                        if (itemList.size() == 1) {
                            mUserInfoLayout.removeViewAt(mUserInfoLayout.getChildCount() - 1);
                        }
                        continue;
                    }
                    // A row inflated with a null parent gets its layout parameters from addView at
                    // the end of the loop.
                    View viewItem = LayoutInflater.from(this).inflate(
                            R.layout.contacts_detail_info_item, null);
                    TextView itemTitle = (TextView) viewItem
                            .findViewById(R.id.mine_item_title_tv);
                    TextView itemContentTv = (TextView) viewItem
                            .findViewById(R.id.mine_item_text_tv);
                    TextView itemOperateTv = (TextView) viewItem
                            .findViewById(R.id.mine_item_operate_tv);
                    View lineSplit = viewItem.findViewById(R.id.line_split);
                    View lineTpos = viewItem.findViewById(R.id.line_tops);
                    // Each row starts as a title plus content; only the operate case below swaps
                    // this for the operate label.
                    itemOperateTv.setVisibility(View.GONE);
                    itemContentTv.setVisibility(View.VISIBLE);
                    // Tagging the content view with the item id lets click handlers read the
                    // current text back through getTextViewContentByTag, and lets the department
                    // row be found after the loop.
                    itemContentTv.setTag(infoItem.id);
                    itemTitle.setText(infoItem.label);

                    try {
                        // A missing key leaves the row's text as inflated. A failed read is
                        // swallowed, so one bad field does not stop the remaining rows.
                        if (mJsonData != null && mJsonData.has(infoItem.id)) {
                            itemContentTv.setText(mJsonData.getString(infoItem.id));
                        }
                    } catch (Exception e) {
                    }


                    // A Java switch on a null String throws, so every XML item needs a type.
                    switch (infoItem.type) {
                        case "operate":
                            // An operate row shows its label in the operate view instead of the
                            // title, and a tap anywhere on the row calls saveContact.
                            itemOperateTv.setText(infoItem.label);
                            itemOperateTv.setVisibility(View.VISIBLE);
                            itemTitle.setVisibility(View.GONE);
                            viewItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveContact();
                                }
                            });
                            break;
                        case "phoneNum":
                            // The number is read back from the row at tap time, not captured now.
                            // A value may contain several numbers, which showChoiceNumCall
                            // resolves into one action or a picker.
                            itemContentTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(getTextViewContentByTag(infoItem.id))) {
                                        showChoiceNumCall(getTextViewContentByTag(infoItem.id), 1);
                                    }
                                }
                            });
                            // The row itself is tagged only when it actually shows a number; an
                            // empty phone row keeps no tag.
                            if (!TextUtils.isEmpty(itemContentTv.getText().toString())) {
                                viewItem.setTag("clickaction_callAction");
                            }
                            break;
                        case "email":
                            // Tries the in-app mail component by app code, passing the contact's
                            // name, the send type and the address as parameters. Any exception
                            // falls back to a system chooser for message/rfc822 senders, with the
                            // address in EXTRA_EMAIL.
                            itemContentTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(getTextViewContentByTag(infoItem.id))) {
                                        try {
                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put("name", contactsUserName
                                                    .getText().toString().trim());
                                            params.put("type", "send");
                                            params.put(Intent.EXTRA_EMAIL,
                                                    getTextViewContentByTag(infoItem.id));
                                            Intent intent = InnerAppUtil
                                                    .getInnerInntentByAppCode(
                                                            ContactsDetailActivity.this,
                                                            "com.velnevik.icolleague2.jqemail",
                                                            params);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Intent i = new Intent(
                                                    Intent.ACTION_SEND);
                                            i.setType("message/rfc822");
                                            i.putExtra(
                                                    Intent.EXTRA_EMAIL,
                                                    new String[]{getTextViewContentByTag(infoItem.id)});
                                            startActivity(Intent
                                                    .createChooser(i,
                                                            "Send Email"));
                                        }
                                    }
                                }
                            });
                            // As with phone rows, only an email row with content gets the row tag.
                            if (!TextUtils.isEmpty(itemContentTv.getText().toString())) {
                                viewItem.setTag("clickaction_emailAction");
                            }
                            break;
                        case "date":
                        case "num":
                        // Dates, numbers and any unrecognised type become plain grey text with no
                        // click action.
                        default:
                            itemContentTv.setTextColor(getResources().getColor(R.color.dimgrey));
                            break;
                    }

                    // The last row of each group hides its bottom divider.
                    if (i == itemSize - 1) {
                        lineSplit.setVisibility(View.GONE);
                    }


                    // The first row of each group shows a top line, but only on another user's
                    // card.
                    if (i == 0 && !TextUtils.equals(CacheUtil.getInstance().getUserId(), userid)) {
                        lineTpos.setVisibility(View.VISIBLE);
                    } else {
                        lineTpos.setVisibility(View.GONE);
                    }

                    if (TextUtils.equals(infoItem.underline, "1")) {
                        // Paint.setFlags replaces all paint flags with the underline flag, so
                        // anti-aliasing is switched back on right after.
                        itemContentTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        itemContentTv.getPaint().setAntiAlias(true);
                        itemOperateTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        itemOperateTv.getPaint().setAntiAlias(true);
                    }

                    if (!TextUtils.isEmpty(infoItem.textColor)) {
                        // The colour from the XML must be in a form Color.parseColor accepts, such
                        // as #RRGGBB, or it throws IllegalArgumentException. When present, it
                        // overrides the grey set for plain types.
                        itemOperateTv.setTextColor(Color.parseColor(infoItem.textColor));
                        itemContentTv.setTextColor(Color.parseColor(infoItem.textColor));
                    }
                    mUserInfoLayout.addView(viewItem);
                }
            }
        }
        // The content view of the row whose item id is deptName opens the department listing,
        // using deptId and deptName from mJsonData. Nothing happens when deptId is absent or
        // empty.
        if (mUserInfoLayout.findViewWithTag("deptName") != null) {
            mUserInfoLayout.findViewWithTag("deptName").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mJsonData != null && mJsonData.has("deptId") && !TextUtils.isEmpty(mJsonData.getString("deptId"))) {
                            Intent intent = new Intent(ContactsDetailActivity.this, ICContactFragmentActivity.class);
                            intent.putExtra("id", mJsonData.getString("deptId"));
                            intent.putExtra("title", mJsonData.getString("deptName"));
                            intent.putExtra("fragmentId", "deptment");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the action bar from the XML menu items. It also re-parses the info groups, so
     * number lookups from the bar work even before initInfoLayout runs. Nothing is built while the
     * bar is hidden, and each item gets an equal share of the width through weight 1.
     */
    private void initContatsOperateLayout() {
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        mineInfoGroups = parseXmlFile.parseContactDetailItemXml(this);
        contLists = parseXmlFile.parseContactMenuItemXml(this);
        if (contLists != null && mOperateLayout.getVisibility() == View.VISIBLE) {
            mOperateLayout.removeAllViews();
            for (int i = 0; i < contLists.size(); i++) {
                final ContactsItem item = contLists.get(i);
                View viewItem = LayoutInflater.from(this).inflate(
                        R.layout.contacts_detail_operate_item, null);
                ImageView itemImg = (ImageView) viewItem
                        .findViewById(R.id.mine_item_icon_iv);
                TextView itemTitle = (TextView) viewItem
                        .findViewById(R.id.mine_item_text_tv);
                // The default icon pairs the normal and selected drawables into one state list;
                // the collect case below may replace it.
                itemImg.setImageDrawable(BitmapUtil.getStateListDrawable(this, item.norIconName, item.selIconName));

                if (!TextUtils.isEmpty(item.title)) {
                    itemTitle.setText(item.title);
                }

                switch (item.id) {
                    case "collect":
                        // Swapping the normal and selected drawables makes the highlighted icon
                        // the resting state while the contact is collected.
                        itemImg.setImageDrawable(isCommon ?
                                BitmapUtil.getStateListDrawable(this, item.selIconName, item.norIconName) :
                                BitmapUtil.getStateListDrawable(this, item.norIconName, item.selIconName));
                        viewItem.setTag("clickaction_colleactContactAction");
                        viewItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tap only sends a request. isCommon and the icon change when
                                // the reply arrives: success broadcasts the new status, and the
                                // receiver rebuilds this bar.
                                if (isCommon) {
                                    cancel();
                                } else {
                                    add();
                                }
                            }
                        });
                        break;
                    case "qrcode":
                        viewItem.setTag("clickaction_cardQrcodeAction");
                        viewItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showQrcodeDialog();
                            }
                        });
                        break;
                    case "sms":
                        viewItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Operate type 0 limits the lookup to the cellphone item and sends
                                // a text message.
                                operatePhone("phoneNum", 0);
                            }
                        });
                        viewItem.setTag("clickaction_smsAction");
                        break;
                    case "callphone":
                        viewItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Operate type 1 takes numbers from every phoneNum-type item and
                                // dials.
                                operatePhone("phoneNum", 1);
                            }
                        });
                        viewItem.setTag("clickaction_callAction");
                        break;
                    case "email":
                        viewItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Acts only when mJsonData holds a non-empty email. A null
                                    // mJsonData throws and is caught by the outer catch, so the
                                    // tap does nothing.
                                    if (mJsonData.has("email")
                                            && !TextUtils.isEmpty(mJsonData
                                            .getString("email"))) {
                                        try {
                                            // The mail component gets its extras on the intent
                                            // directly here, unlike the info-row email handler,
                                            // which passes them as a parameter map.
                                            Intent intent = InnerAppUtil
                                                    .getInnerInntentByAppCode(
                                                            ContactsDetailActivity.this,
                                                            "com.velnevik.icolleague2.jqemail");
                                            intent.putExtra(
                                                    "name",
                                                    contactsUserName.getText()
                                                            .toString().trim());
                                            intent.putExtra("type", "send");
                                            intent.putExtra(
                                                    Intent.EXTRA_EMAIL,
                                                    mJsonData.getString("email"));
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Fallback when the in-app mail intent cannot be built
                                            // or started: a chooser over apps that handle
                                            // message/rfc822.
                                            Intent i = new Intent(
                                                    Intent.ACTION_SEND);
                                            i.setType("message/rfc822");
                                            i.putExtra(
                                                    Intent.EXTRA_EMAIL,
                                                    new String[]{mJsonData
                                                            .getString("email")});
                                            startActivity(Intent
                                                    .createChooser(i,
                                                            "Send Email"));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        viewItem.setTag("clickaction_emailAction");
                        break;
                    case "message":
                        viewItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Chat needs a userName in the record and a known userid;
                                    // otherwise a not-exist toast is shown. A missing userCode key
                                    // makes getString throw, which the catch logs.
                                    if (mJsonData != null && mJsonData.has("userName")
                                            && !TextUtils.isEmpty(userid)) {
                                        ContactVo contactVo = new ContactVo();
                                        contactVo.contactId = userid;
                                        contactVo.contactCode = mJsonData.getString("userCode");
                                        contactVo.contactName = mJsonData.getString("userName");
                                        // The chat opens only when ICContext has a message
                                        // controller registered; otherwise the tap does nothing.
                                        if (ICContext.getInstance().getMessageController() != null) {
                                            ICContext.getInstance().getMessageController().toChatActivity(contactVo, "1", ContactsDetailActivity.this);
                                        }

                                    } else {
                                        DialogUtil.showToast(ContactsDetailActivity.this, getString(R.string.contacts_toast_person_not_exist));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        viewItem.setTag("clickaction_contactChatAction");
                        break;
                    default:
                        break;
                }

                LinearLayout.LayoutParams itemParams = new LinearLayout.
                        LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // Width WRAP_CONTENT with weight 1 lets the bar split its width evenly among the
                // items.
                viewItem.setLayoutParams(itemParams);
                mOperateLayout.addView(viewItem);
            }
        }
    }

    /**
     * Saving needs contacts permission. Without it, a request goes out with code 1002, and
     * onRequestPermissionsResult resumes the save with operate type 3.
     */
    private void saveContact() {
        if (!PermissionUtil.hasPermission(this, PermissionUtil.CONTACTS)) {
            PermissionUtil.requestPermission(this, PermissionUtil.CONTACTS, 1002);
        } else {
            operatePhone("phoneNum", 3);
        }
    }

    /**
     * Collects the numbers for the key and operate type, then lets showChoiceNumCall choose
     * between a direct action, a number picker and saving.
     */
    private void operatePhone(String key, int operateType) {
        showChoiceNumCall(getInfoDetailStr(key, operateType), operateType);
    }

    /**
     * Builds a semicolon-joined list from mJsonData's values for every info item whose type equals
     * key; with operate type 0 only the item with id cellphone counts. Each value goes through
     * DataUtil.getNumArrFromString and each element is appended with a trailing ";". For example,
     * two phoneNum items yielding one number each give "n1;n2;" for type 1 or 3, but only the
     * cellphone number for type 0. Unreadable fields are logged and skipped; without groups the
     * result is empty.
     */
    private String getInfoDetailStr(String key, int operateType) {
        final StringBuffer phoneNumsBuffer = new StringBuffer();
        if (mineInfoGroups != null) {
            for (MineInfoGroup mineInfoGroup : mineInfoGroups) {
                final List<ContactsInfoItem> itemList = mineInfoGroup.contactsInfoItems;
                int itemSize = itemList.size();
                for (int j = 0; j < itemSize; j++) {
                    ContactsInfoItem infoItem = itemList.get(j);
                    if ((operateType == 0 && !TextUtils.equals(infoItem.id, "cellphone"))
                            || !TextUtils.equals(key, infoItem.type)) {
                        continue;
                    }
                    try {
                        // getString throws when the key is absent or mJsonData is null; the catch
                        // below confines that to this one item.
                        if (!TextUtils.isEmpty(mJsonData.getString(infoItem.id))) {
                            String[] phoneNums = DataUtil.getNumArrFromString(mJsonData.getString(infoItem.id));
                            for (int i = 0; i < phoneNums.length; i++) {
                                phoneNumsBuffer.append(phoneNums[i] + ";");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return phoneNumsBuffer.toString();
    }


    /**
     * Opens the photo viewer only after the header refresh has finished. The viewer's own card
     * goes to BaseBigImageActivity with request 2000, so onActivityResult can reload the header
     * when the change marker in app data is "true". Another contact's photo goes through the app's
     * scan-photo intent action as a one-item list; a failure to start it is caught and logged.
     */
    private void showBigImg() {
        if (mCacheImageIv == null) {
            if (TextUtils.equals(userid, CacheUtil.getInstance().getUserId())) {
                BasePhotoBean dataBean = new BasePhotoBean();
                dataBean.userName = contactsUserName.getText().toString();
                dataBean.userId = dataBean.attachId = userid;
                dataBean.isNetResource = true;
                dataBean.type = 1;
                BaseBigImageActivity.luanch(this, dataBean, 2000);
            } else {
                ArrayList<BasePhotoBean> datas = new ArrayList<>();
                BasePhotoBean photoBean = new BasePhotoBean();
                photoBean.userName = contactsUserName.getText().toString();
                photoBean.userId = photoBean.attachId = userid;
                photoBean.name = contactsUserName.getText().toString();
                photoBean.isNetResource = true;
                photoBean.type = 1;
                datas.add(photoBean);
                Intent intent = null;

                try {
                    intent = new Intent();
                    intent.setAction(getPackageName() + ".action.SCAN_PHOTO_ACTION");
                    // Index 0 selects the only entry in the list.
                    intent.putExtra("image_index", 0);//默认显示第index个
                    intent.putExtra("image_urls", datas);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The replies to add and cancel come back through success, identified by the request's tag.
     */
    private void add() {
        NetWork.getInstance().sendRequest(new AddContactRequst(userid), this);
    }

    /**
     * Cancelling uses the same callback as adding; success tells them apart by the tag of the
     * reply's request.
     */
    private void cancel() {
        NetWork.getInstance().sendRequest(
                new CancelContactRequst(userid), this);
    }

    /**
     * Clears deptId, shows the progress dialog that success or fail dismisses, and requests the
     * contact by userid and userCode.
     */
    public void getDetail() {
        deptId = null;
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(
                new ContactInfoRequst(userid, userCode), this);
    }

    /**
     * Handles results by request code: 50 (gallery pick) and 51 (camera capture) both go to
     * cropping with code 7; 7 uploads the cropped file; 111 applies edits; 2000 reloads the header
     * after the photo viewer returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 50:
                // The selector returns its paths in select_result; only the first non-empty path
                // is cropped.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<String> paths = data
                            .getStringArrayListExtra("select_result");
                    if (paths != null && paths.isEmpty() == false) {
                        String path = paths.get(0);
                        if (!TextUtils.isEmpty(path)) {
                            ClipImageActivity.launch(this, path, 7);
                        }

                    }
                }
                break;
            case 51:
                // The camera wrote to the temp image folder under the name saved in CacheUtil
                // before launch. The result code is not checked here, so the file's existence
                // decides whether cropping starts.
                String picName = CacheUtil.getInstance()
                        .getPicName();
                if (!TextUtils.isEmpty(picName)) {
                    File picFile = new File(FilePathUtil.getInstance()
                            .getImageTempPath() + picName);
                    if (picFile.exists()) {
                        ClipImageActivity.launch(this, FilePathUtil.getInstance()
                                .getImageTempPath() + picName, 7);
                    }
                }

                break;
            case 2000:
                if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_user_header_image_change"), "true")) {
                    loadheader();
                }
                break;
            case 111:
                // The edit screen returns the whole record as a JSON string. On another user's
                // card the action bar is rebuilt first; then loadData and initInfoLayout redraw
                // from the new mJsonData. An empty or unparseable string leaves the old data in
                // place.
                if (data != null) {
                    try {
                        String contactDetails = data.getStringExtra("mJsonData");
                        if (!TextUtils.isEmpty(contactDetails)) {
                            mJsonData = new JSONObject(contactDetails);
                            if (!TextUtils.equals(userid, CacheUtil.getInstance().getUserId())) {
                                initContatsOperateLayout();
                            }
                            loadData(mJsonData);
                            initInfoLayout();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 7:
                if (data != null) {
                    // Passing false makes uploadImg send a compressed copy rather than the cropped
                    // file itself.
                    String path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        uploadImg(path, false);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns the text of the view tagged with the given item id inside the info rows. When no
     * such view exists or it is not a TextView, the exception is logged and an empty string is
     * returned.
     */
    private String getTextViewContentByTag(String tag) {
        TextView tv = null;
        try {
            tv = (TextView) mUserInfoLayout.findViewWithTag(tag);
            return tv.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * All handling is posted with runOnUiThread so views are touched on the UI thread. The request
     * is identified by its OkHttp tag string, which the cases compare with request class names. An
     * empty body or a missing tag only dismisses the progress dialog.
     */
    @Override
    public void success(final String responseBody, final Response response,
                        Object... objs) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    Request request = response.request();
                    // Default toast text; it is replaced by the server's message when the reply
                    // parses but its code is not "1000".
                    String errorMessage = getString(R.string.base_toast_request_fail);
                    if (!TextUtils.isEmpty(responseBody) && request != null && request.tag() != null) {
                        String requstName = request.tag().toString();
                        switch (requstName) {
                            case "ContactInfoRequst":
                                try {
                                    JSONObject obj = new JSONObject(responseBody);
                                    // Code "1000" is treated as success, and the break then skips
                                    // the error toast below.
                                    if (TextUtils.equals(obj.getString("code"), "1000")) {
                                        mJsonData = obj.getJSONObject("data");
                                        // Opened by userCode only: the reply supplies userId, and
                                        // the header load that initData skipped runs now.
                                        if (TextUtils.isEmpty(userid)) {
                                            userid = mJsonData.getString("userId");
                                            loadheader();
                                        }
                                        // For another user's card the bar is built here and again
                                        // inside loadData. initInfoLayout runs last because it
                                        // reads mJsonData and re-parses the groups used by number
                                        // lookups.
                                        if (!TextUtils.equals(userid, CacheUtil.getInstance().getUserId())) {
                                            initContatsOperateLayout();
                                        }
                                        loadData(mJsonData);
                                        initInfoLayout();
                                        break;
                                    }
                                    // Reached only when the code is not "1000"; a missing message
                                    // key throws, and the default text stays.
                                    errorMessage = obj.getString("message");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(ContactsDetailActivity.this,
                                        errorMessage,
                                        Toast.LENGTH_SHORT).show();

                                break;
                            case "AddContactRequst":
                                try {
                                    JSONObject object = new JSONObject(responseBody);
                                    if (TextUtils.equals(object.getString("code"), "1000")) {
                                        // On success isCommon is set and a ContactBean with status
                                        // 1 is broadcast; this screen's receiver rebuilds the
                                        // action bar from it. The return skips the error toast.
                                        DialogUtil.showToast(ContactsDetailActivity.this, getString(R.string.contacts_toast_person_has_collect));
                                        isCommon = true;
                                        Intent intent = new Intent();
                                        intent.setAction(Constants.getContactsStatusUpdateAction(ContactsDetailActivity.this));
                                        ContactBean contactBean = new ContactBean();
                                        contactBean.contactStatus = 1;
                                        contactBean.userId = userid;
                                        intent.putExtra("data", contactBean);
                                        LocalBroadcastManager.getInstance(ContactsDetailActivity.this).sendBroadcast(intent);
                                        return;
                                    } else {
                                        errorMessage = object.getString("message");
                                    }
                                } catch (Exception E) {
                                    E.printStackTrace();
                                }
                                Toast.makeText(ContactsDetailActivity.this,
                                        errorMessage,
                                        Toast.LENGTH_SHORT).show();

                                break;
                            case "CancelContactRequst":
                                try {
                                    JSONObject object = new JSONObject(responseBody);
                                    // Mirror of the add branch: status 0 is broadcast, and the
                                    // receiver redraws the collect icon in its resting state.
                                    if (TextUtils.equals(object.getString("code"), "1000")) {
                                        DialogUtil.showToast(ContactsDetailActivity.this, getString(R.string.contacts_toast_person_cancel_collect));
                                        isCommon = false;
                                        Intent intent = new Intent();
                                        intent.setAction(Constants.getContactsStatusUpdateAction(ContactsDetailActivity.this));
                                        ContactBean contactBean = new ContactBean();
                                        contactBean.contactStatus = 0;
                                        contactBean.userId = userid;
                                        intent.putExtra("data", contactBean);
                                        LocalBroadcastManager.getInstance(ContactsDetailActivity.this).sendBroadcast(intent);
                                        return;
                                    } else {
                                        errorMessage = object.getString("message");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(ContactsDetailActivity.this,
                                        errorMessage,
                                        Toast.LENGTH_SHORT).show();
                                break;
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures only dismiss the progress dialog; no message is shown.
     */
    @Override
    public void fail(final int code, String body, Object... objs) {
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
     * Uploads the chosen photo file; a missing path or a file that does not exist does nothing.
     * With a message controller in ICContext, the upload is delegated to it. Otherwise a multipart
     * request posts the file and the user id to the contact head upload URL. Success in either
     * path calls loadheader, whose cache-missing fetch then replaces the stale cached avatar.
     */
    private void uploadImg(final String path, final boolean isOrg) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (ICContext.getInstance().getMessageController() != null) {
                    DialogUtil.getInstance().showProgressDialog(this,
                            getString(R.string.base_label_uploading));
                    // The delegated path reports only success or failure; no response code is
                    // inspected.
                    ICContext.getInstance().getMessageController().updateUserInfo(path, new NetWorkCallback() {
                        @Override
                        public void success(String responseBody, Response response, Object... objs) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadheader();
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    Toast.makeText(ContactsDetailActivity.this,
                                            R.string.base_toast_modify_success,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void fail(int code, String body, Object... objs) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    Toast.makeText(ContactsDetailActivity.this, R.string.base_toast_modify_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                } else {
                    DialogUtil.getInstance().showProgressDialog(this);
                    // The upload URL and the id parameter both come from userid, so the photo
                    // belongs to the card being viewed.
                    final String url = ConfigUtil.getInst().getUploadContactHeadUrl(userid);
                    LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
                    params.put("id", userid);
                    params.put("req", UpdateImage.ReqType.USER.getVlaue());
                    List<File> files = new ArrayList<File>();
                    // With isOrg false, a scaled-down copy made by BitmapUtil is sent; with true,
                    // the file is sent as it is.
                    String filePath = isOrg ? path : BitmapUtil
                            .getCompressImageByScaleSize(path);
                    files.add(new File(filePath));
                    params.put("filename", files);
                    NetWork.getInstance().sendRequest(
                            new UpdateImage(params, url),
                            new NetWorkCallback() {

                                @Override
                                public void success(final String result,
                                                    final Response response, Object... objs) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // A body with code "1000" counts as success. "7001"
                                            // sends a GetSsoRequst with no callback and still
                                            // reports failure. Any other code fails. A body that
                                            // is not JSON is logged, with no toast.
                                            if (!TextUtils.isEmpty(result)) {
                                                try {
                                                    JSONObject obj = new JSONObject(
                                                            result);
                                                    String code = obj
                                                            .getString("code");
                                                    if (TextUtils.equals(code,
                                                            "1000")) {
                                                        loadheader();
                                                        Toast.makeText(
                                                                ContactsDetailActivity.this,
                                                                R.string.base_toast_modify_success,
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    } else if (TextUtils.equals(code, "7001")) {
                                                        NetWork.getInstance().sendRequest(new GetSsoRequst(), null);
                                                        Toast.makeText(
                                                                ContactsDetailActivity.this,
                                                                R.string.base_toast_modify_fail,
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    } else {
                                                        Toast.makeText(
                                                                ContactsDetailActivity.this,
                                                                R.string.base_toast_modify_fail,
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            } else {
                                                // An empty body falls back to the HTTP status, where
                                                // any 2xx reply counts as success.
                                                if (response.isSuccessful()) {
                                                    loadheader();
                                                    Toast.makeText(
                                                            ContactsDetailActivity.this,
                                                            R.string.base_toast_modify_success,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                } else {
                                                    Toast.makeText(
                                                            ContactsDetailActivity.this,
                                                            R.string.base_toast_modify_fail,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                            // The progress dialog is dismissed after each branch,
                                            // including the JSON failure.
                                            DialogUtil.getInstance()
                                                    .cancelProgressDialog();
                                        }
                                    });

                                }

                                @Override
                                public void fail(int code, String body,
                                                 Object... objs) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            DialogUtil.getInstance()
                                                    .cancelProgressDialog();
                                            Toast.makeText(
                                                    ContactsDetailActivity.this,
                                                    R.string.base_toast_modify_fail,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            });
                }

            }
        }
    }

    /**
     * Fills the name and position header from the record. A missing or empty userName keeps the
     * current text, and the position line is hidden when absent. For another user's card, isCommon
     * is taken from contactStatus, where only "1" means collected, and the action bar is rebuilt
     * so the collect icon matches.
     */
    private void loadData(JSONObject mJsonData) {
        try {
            if (mJsonData != null) {
                if (mJsonData.has("userName")
                        && !TextUtils.isEmpty(mJsonData.getString("userName"))) {
                    contactsUserName.setText(mJsonData.getString("userName"));
                }
                if (mJsonData.has("position")
                        && !TextUtils.isEmpty(mJsonData.getString("position"))) {
                    contactsDeptName.setText(mJsonData.getString("position"));
                    contactsDeptName.setVisibility(View.VISIBLE);
                } else {
                    contactsDeptName.setVisibility(View.GONE);
                }
                if (!TextUtils.equals(CacheUtil.getInstance().getUserId(), userid)) {
                    if (mJsonData.has("contactStatus") && TextUtils.equals(mJsonData.getString("contactStatus"), "1")) {
                        isCommon = true;
                    } else {
                        isCommon = false;
                    }
                    initContatsOperateLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on a semicolon-joined number list. Operate type 3 saves all the numbers to the phone's
     * contacts; a single number is texted (type 0) or dialed (any other type); several numbers
     * open a picker. An empty string, or a parse that yields no numbers, does nothing.
     */
    private void showChoiceNumCall(String phoneNums, int operateType) {
        if (!TextUtils.isEmpty(phoneNums)) {
            final String[] nums = DataUtil.getNumArrFromString(phoneNums);
            if (nums == null || nums.length <= 0) {
                return;
            }

            if (operateType == 3) {
                saveToLocal(nums);
            } else if (nums.length == 1) {
                try {
                    // The raw entry is cleaned by DataUtil.getNumFromString, and an empty result
                    // ends the action.
                    final String num = DataUtil.getNumFromString(nums[0]);
                    if (TextUtils.isEmpty(num)) {
                        return;
                    }

                    switch (operateType) {
                        case 0://发短信
                            Uri smsToUri = Uri.parse("smsto:" + num);
                            Intent sendIntent = new Intent(
                                    Intent.ACTION_SENDTO, smsToUri);
                            // An empty sms_body extra opens the messaging app with a blank draft
                            // addressed to the number.
                            sendIntent.putExtra("sms_body", "");
                            startActivity(sendIntent);
                            break;
                        default://打电话
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call, so no call permission is needed.
                            Intent phoneIntent = new Intent(
                                    Intent.ACTION_DIAL, Uri.parse("tel:"
                                    + num));
                            // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
                            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(phoneIntent);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showMutiNumCall(nums, operateType);
            }
        }
    }

    /**
     * Each number becomes a menu entry labelled with its cleaned form; entries that clean to an
     * empty string are skipped. Tapping an entry texts or dials it just as the single-number path
     * does.
     */
    private void showMutiNumCall(String[] nums, final int operateType) {
        if (nums != null) {
            ActionSheet sheet = new ActionSheet(this);
            for (int i = 0; i < nums.length; i++) {
                final String number = nums[i];
                final String name = DataUtil.getNumFromString(number);
                if (!TextUtils.isEmpty(name)) {
                    sheet.addMenuItem(name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (operateType) {
                                case 0://发短信
                                    Uri smsToUri = Uri.parse("smsto:" + name);
                                    Intent sendIntent = new Intent(
                                            Intent.ACTION_SENDTO, smsToUri);
                                    sendIntent.putExtra("sms_body", "");
                                    startActivity(sendIntent);
                                    break;
                                default://打电话
                                    Intent phoneIntent = new Intent(
                                            Intent.ACTION_DIAL, Uri.parse("tel:"
                                            + name));
                                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(phoneIntent);
                                    break;
                            }
                        }
                    });
                }
            }
            sheet.show();
        }
    }

    // 保存到手机通讯录
    private void saveToLocal(final String[] arr) {

        // The visible contact name is used both for the duplicate check and as the new contact's
        // name.
        final String name = contactsUserName.getText().toString();
        boolean isExist = isUserExist(name);
        if (isExist) {
            // An existing contact with the same display name leads to a choice instead of a direct
            // insert.
            showExistWarnDialog(name, arr);
        } else {
            try {
                Intent intent = new Intent(
                        Intent.ACTION_INSERT,
                        Uri.withAppendedPath(
                                Uri.parse("content://com.android.contacts"),
                                "contacts"));
                // Each setType call replaces the previous type, so the raw_contact directory type
                // is the one the intent carries.
                intent.setType("vnd.android.cursor.dir/person");
                intent.setType("vnd.android.cursor.dir/contact");
                intent.setType("vnd.android.cursor.dir/raw_contact");
                intent.putExtra("name", name);
                // Numbers fill phone, secondary_phone and tertiary_phone in order. A fourth or
                // later non-empty number overwrites tertiary_phone, so a, b, c, d ends as phone a,
                // secondary b, tertiary d.
                for (int i = 0; i < arr.length; i++) {
                    String num = arr[i];
                    if (!TextUtils.isEmpty(num)) {
                        if (TextUtils
                                .isEmpty(intent.getStringExtra("phone"))) {
                            intent.putExtra("phone", num);
                        } else if (TextUtils.isEmpty(intent
                                .getStringExtra("secondary_phone"))) {
                            intent.putExtra("secondary_phone", num);
                        } else {
                            intent.putExtra("tertiary_phone", num);
                        }
                    }
                }
                // The email extra is added only when the record has an email key.
                if (mJsonData != null && mJsonData.has("email")) {
                    intent.putExtra("email", mJsonData.getString("email"));
                }
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exact-match query on the contacts display name; a count above zero means a contact with this
     * name already exists.
     */
    private boolean isUserExist(String name) {
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{name}, null);
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * Offers two ways forward when the name already exists. The first creates a new contact with
     * the same extras as saveToLocal. The second uses ACTION_INSERT_OR_EDIT, which lets the user
     * pick an existing contact to receive the numbers, labelled as work numbers, without the name
     * or email.
     */
    private void showExistWarnDialog(final String name, final String[] arr) {

        ActionSheet sheet = new ActionSheet(this);
        sheet.addMenuItem(R.string.contacts_label_create_to_contacts,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(
                                    Intent.ACTION_INSERT,
                                    Uri.withAppendedPath(
                                            Uri.parse("content://com.android.contacts"),
                                            "contacts"));
                            intent.setType("vnd.android.cursor.dir/person");
                            intent.setType("vnd.android.cursor.dir/contact");
                            intent.setType("vnd.android.cursor.dir/raw_contact");
                            intent.putExtra("name", name);
                            for (int i = 0; i < arr.length; i++) {
                                String num = arr[i];
                                if (!TextUtils.isEmpty(num)) {
                                    if (TextUtils.isEmpty(intent
                                            .getStringExtra("phone"))) {
                                        intent.putExtra("phone", num);
                                    } else if (TextUtils
                                            .isEmpty(intent
                                                    .getStringExtra("secondary_phone"))) {
                                        intent.putExtra("secondary_phone",
                                                num);
                                    } else {
                                        intent.putExtra(
                                                "tertiary_phone",
                                                num);
                                    }
                                }
                            }
                            if (mJsonData != null && mJsonData.has("email")) {
                                intent.putExtra("email",
                                        mJsonData.getString("email"));
                            }
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        sheet.addMenuItem(R.string.contacts_label_add_to_contacts,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_INSERT_OR_EDIT with the contact item type opens the contacts
                            // app's picker of existing entries, so the numbers can be merged into
                            // one.
                            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                            for (int i = 0; i < arr.length; i++) {
                                String num = arr[i];
                                if (!TextUtils.isEmpty(num)) {
                                    if (TextUtils
                                            .isEmpty(intent
                                                    .getStringExtra("phone"))) {
                                        intent.putExtra("phone", num);
                                    } else if (TextUtils
                                            .isEmpty(intent
                                                    .getStringExtra("secondary_phone"))) {
                                        intent.putExtra("secondary_phone",
                                                num);
                                    } else {
                                        intent.putExtra(
                                                "tertiary_phone",
                                                num);
                                    }
                                }
                            }
                            // phone_type labels the number in the phone extra as a work number.
                            intent.putExtra("phone_type",
                                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        sheet.show();
    }

    /**
     * Source sheet for the header photo: camera capture (request 51, after a camera permission
     * check with code 1001) or the gallery selector (request 50). Both results lead to cropping
     * and upload.
     */
    private void showImgDialog() {
        ActionSheet sheet = new ActionSheet(this);

        sheet.addMenuItem(R.string.base_label_take_a_picture,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!PermissionUtil.hasPermission(ContactsDetailActivity.this, PermissionUtil.CAMERA)) {
                            PermissionUtil.requestPermission(ContactsDetailActivity.this, PermissionUtil.CAMERA, 1001);
                        } else {
                            // A timestamped file name is stored in CacheUtil so that
                            // onActivityResult can find the capture in the temp image folder.
                            String picName = System.currentTimeMillis() + ".jpg";
                            CacheUtil.getInstance().savePicName(picName);

                            Intent intent = new Intent();
                            // 指定开启系统相机的Action
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            // resolveActivity checks that some camera app can handle the intent
                            // before it is launched; otherwise a toast is shown.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance()
                                        .getImageTempPath(), picName)));
                                startActivityForResult(intent, 51);
                                // The isUncheckPin flag on ConfigUtil is set as the camera app is
                                // launched.
                                ConfigUtil.getInst().isUncheckPin = true;
                            } else {
                                DialogUtil.showCustomToast(ContactsDetailActivity.this, getString(R.string.base_dialog_no_camara_permission), Gravity.CENTER);
                            }
                        }
                    }
                });
        sheet.addMenuItem(R.string.base_label_choice_camara,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The gallery selector is shown with its camera entry enabled; its result
                        // returns as request 50 with paths in select_result.
                        Intent intent = new Intent();
                        intent.setClass(ContactsDetailActivity.this,
                                MultiImageSelectorActivity.class);
                        intent.putExtra(
                                "show_camera",
                                true);
                        intent.putExtra("EXTRA_UNCOMPRESS_IMAGE", false);
                        intent.putExtra("select_count_mode",
                                0);
                        startActivityForResult(intent,
                                50);
                    }
                });
        sheet.show();
    }

    /**
     * Resumes the action that a permission request interrupted. Code 1001 repeats the camera
     * launch. Code 1002 needs both of the first two grant results granted, then saves numbers to
     * contacts; otherwise it shows the missing-permission dialog. An empty grantResults array,
     * which Android delivers when a request is cancelled, throws and is caught, so nothing
     * happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            Intent intent = null;
            switch (requestCode) {
                case 1001:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        String picName = System.currentTimeMillis() + ".jpg";
                        CacheUtil.getInstance().savePicName(picName);

                        intent = new Intent();
                        // 指定开启系统相机的Action
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance()
                                    .getImageTempPath(), picName)));
                            startActivityForResult(intent, 51);
                            ConfigUtil.getInst().isUncheckPin = true;
                        } else {
                            DialogUtil.showCustomToast(this, getString(R.string.base_dialog_no_camara_permission), Gravity.CENTER);
                        }
                    }
                    break;
                case 1002:
                    // Two grant results are read, so the CONTACTS request made in saveContact must
                    // cover at least two permissions.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        operatePhone("phoneNum", 3);
                    } else {
                        PermissionUtil.showMissingPermissionDialog(this, getString(R.string.base_dialog_permission_contacts_text), true, false);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver so broadcasts stop reaching the destroyed screen, and drops the
        // view references held in fields.
        super.onDestroy();
        contactsDeptName = null;
        contactsUserName = null;
        contactsHeadImg = null;
        hearBarBackTv = null;
        if(updateContactListReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateContactListReceiver);
        }
    }

    /**
     * Static receiver that holds the screen only through a WeakReference, so the registration
     * alone does not keep the activity from being collected. On the status update action it reads
     * the ContactBean extra, sets isCommon from contactStatus (1 means collected) and rebuilds the
     * action bar. Any exception, such as a broadcast without the extra or a cleared reference, is
     * caught and logged.
     */
    public static class UpdateContactListReceiver extends BroadcastReceiver {
        private final WeakReference<ContactsDetailActivity> mFragment;

        public UpdateContactListReceiver(ContactsDetailActivity fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // The action is checked again here even though the registered filter already
                // limits it to this action.
                if (TextUtils.equals(action, Constants.getContactsStatusUpdateAction(context))) {
                    ContactBean contactBean = (ContactBean) intent.getSerializableExtra("data");
                    if (contactBean.contactStatus == 1) {
                        mFragment.get().isCommon = true;
                    } else {
                        mFragment.get().isCommon = false;
                    }
                    // Rebuilding redraws the collect icon for the new isCommon value, provided the
                    // bar is visible.
                    mFragment.get().initContatsOperateLayout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
