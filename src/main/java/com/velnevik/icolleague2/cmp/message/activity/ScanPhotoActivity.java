/*
 * Shows a swipeable full-screen pager of the photos and videos passed in by intent, and offers
 * actions on each item: save it to storage, add it to the server's collection, or forward it to a
 * chat. onCreate fills in each bean's thumbnail and full-size URLs before the pager adapter reads
 * them. Forwarding starts a contact picker whose result goes to onActivityResult. That either
 * sends the image message at once or first creates a private chat, whose CreateChat response comes
 * back through receive and MyHandler and then calls sendImageMessage. The attachId field carries
 * the forwarded attachment across that round trip, and mSaveImgUrl and mSaveImgId carry a pending
 * save across the storage permission request.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.adapter.ImagePagerAdapter;
import com.velnevik.icolleague2.base.BasePlayVideoActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.BaseWarnPopuwindow;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements IMessageObserver so it can take the CreateChat and Say responses it registers for in
 * onCreate and unregisters in onDestroy.
 */
public class ScanPhotoActivity extends ChatBaseActivity implements IMessageObserver {

    private CustomViewPager mPager;
    /**
     * Items from the launching intent, indexed by pager position; onCreate overwrites each item's
     * thumUrl and url.
     */
    private ArrayList<BasePhotoBean> photoBeans;
    /**
     * Index of the page on screen. It starts from the intent, follows the page listener and is
     * replaced by the saved state when the activity is recreated.
     */
    private int position;
    private TextView indicator;
    /**
     * Attachment of the page that was current when the forward result arrived; sendImageMessage
     * reads it, possibly later from MyHandler after a chat is created.
     */
    private String attachId;

    private MyHandler mHandler;
    /**
     * Last protocol response taken from a message in MyHandler.
     */
    private IcolleagueProtocol.Response response;

    public Intent memberIntent;

    /**
     * Bundle key for the page index saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Callbacks from ImagePagerAdapter: onItemOperate plays the video item at the given position,
     * and onItemClick opens the action sheet with the item URL and any extra arguments.
     */
    private AdapterOnItemOperate adapterOnItemOperate = new AdapterOnItemOperate() {
        @Override
        public void onItemOperate(int position) {
            BasePlayVideoActivity.launch(ScanPhotoActivity.this, photoBeans.get(position));
        }

        @Override
        public void onItemClick(String url, Object... args) {
            showOperateDialog(url, args);
        }
    };

    /**
     * The extras "image_index" and "image_urls" written here are the keys onCreate reads back; the
     * list travels as a Serializable ArrayList.
     */
    public static void launchPhotoActivity(Context context, int position, ArrayList<BasePhotoBean> urls) {
        Intent intent = new Intent(context, ScanPhotoActivity.class);
        intent.putExtra("image_index", position);
        intent.putExtra("image_urls", urls);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_big_photo_scan);

        setSwipeBackEnable(false);

        mHandler = new MyHandler(this);

        // With no index extra, the first item is shown.
        position = getIntent().getIntExtra("image_index", 0);
        photoBeans = (ArrayList<BasePhotoBean>) getIntent().getSerializableExtra("image_urls");
        // URL rules: an attachId starting with "http" is checked first, so types 1 and 2 only get
        // head URLs when it does not. For example, a non-video type 0 bean with attachId "a1" gets
        // thumUrl getDownloadUrl("a1") and url getDownloadUrl("a1", "org"). A non-http video uses
        // the "scale" variant for both URLs. Type 1 uses contact-head URLs and type 2 chat-head
        // URLs, each with "&type=org" appended for the full size.
        for (int i = 0; i < photoBeans.size(); i++) {
            String thumUrl = "";
            String url = "";
            if (!TextUtils.isEmpty(photoBeans.get(i).attachId) && photoBeans.get(i).attachId.startsWith("http")) {
                if (photoBeans.get(i).isVideo) {
                    thumUrl = ConfigUtil.getInst().getDownloadUrl(photoBeans.get(i).attachId, "scale");
                    url = ConfigUtil.getInst().getDownloadUrl(photoBeans.get(i).attachId);
                } else {
                    thumUrl = ConfigUtil.getInst().getDownloadUrl(photoBeans.get(i).attachId);
                    url = ConfigUtil.getInst().getDownloadUrl(photoBeans.get(i).attachId, "org");
                }
            } else if (photoBeans.get(i).isVideo) {
                thumUrl = ConfigUtil.getInst().getDownloadUrl(photoBeans.get(i).attachId, "scale");
                url = ConfigUtil.getInst().getDownloadUrl(photoBeans.get(i).attachId, "scale");
            } else if (photoBeans.get(i).type == 1) {
                thumUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(photoBeans.get(i).attachId);
                url = ConfigUtil.getInst().getDownloadContactHeadUrl(photoBeans.get(i).attachId) + "&type=org";
            } else if (photoBeans.get(i).type == 2) {
                thumUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(photoBeans.get(i).attachId);
                url = ConfigUtil.getInst().getDownloadChatHeadUrl(photoBeans.get(i).attachId) + "&type=org";
            } else {
                thumUrl = ConfigUtil.getInst().getDownloadUrl(photoBeans.get(i).attachId);
                url = ConfigUtil.getInst().getDownloadUrl(photoBeans.get(i).attachId, "org");
            }
            photoBeans.get(i).thumUrl = thumUrl;
            photoBeans.get(i).url = url;
        }

        indicator = (TextView) findViewById(R.id.indicator);
        // The page counter is hidden only when exactly one item is shown.
        if (photoBeans != null && photoBeans.size() != 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }

        mPager = (CustomViewPager) findViewById(R.id.viewpager);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(ScanPhotoActivity.this, photoBeans);
        pagerAdapter.setAdapterOnItemOperate(adapterOnItemOperate);
        mPager.setAdapter(pagerAdapter);
        mPager.setCurrentItem(position);
        // Keeps two pages on each side of the current one loaded.
        mPager.setOffscreenPageLimit(2);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                position = arg0;

                // The label gets the 1-based page and the total count, so the third of five items
                // passes 3 and 5.
                String text = getString(R.string.message_label_viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPager.setScanScroll(true);
        // The saved index is applied after the listener is attached. The indicator is then set
        // directly, because setCurrentItem may not fire onPageSelected when the page does not
        // change.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_POSITION);
        }

        String text = getString(R.string.message_label_viewpager_indicator, position + 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        mPager.setCurrentItem(position);

        // Both registrations are undone in onDestroy; responses arrive through receive.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Say_Response);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current pager item is stored, rather than the position field, so the saved index
        // matches what the pager shows.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 matches the forward picker started from the action sheet; results that
        // carry no data are ignored.
        if (requestCode == 5 && data != null) {
            if (NetWorkUtil.isNetworkConnected(ScanPhotoActivity.this)) {
                String userId = data.getStringExtra("CHATID");
                int chatType = data.getIntExtra("CHATTYPE", 0);
                // The attachment is captured now because, for a new private chat, sendImageMessage
                // runs only once the CreateChat response arrives.
                attachId = photoBeans.get(mPager.getCurrentItem()).attachId;
                ChatRoomVo ChatRoom = ChatDBUtil.getInstance().queryChatRoomByCreaterId(userId);
                // For a single user, an existing chat room with a chat id is reused. Otherwise a
                // private chat is created with a fresh UUID, and MyHandler sends the image when
                // the response comes back. For types 2 and 4 the returned id is used directly as
                // the chat id; any other type does nothing.
                if (chatType == 1) { // 个人
                    if (ChatRoom != null && ChatRoom.getChatId() != null) {
                        sendImageMessage(ChatRoom.getChatId());
                    } else {
                        MessageServiceUtil.createPrivateChat(UUIDBuilder.getInstance().getRandomUUID(), userId);
                    }
                } else if (chatType == 2 || chatType == 4 || chatType == 4) {
                    sendImageMessage(userId);
                }
            } else {
                Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing when offline. The same random UUID serves as the outgoing message id and as the
     * key that links the attachment in the local message database.
     */
    public void sendImageMessage(String chatId) {
        if (NetWorkUtil.isNetworkConnected(this)) {
            String uuid = UUIDBuilder.getInstance().getRandomUUID();
            MessageServiceUtil.sendImageMessage(chatId, uuid, attachId);
            MessageDBUtil.getInstance().updateAttachMessage(uuid, attachId);
        }
    }

    /**
     * args[0], when present, is read as the BasePhotoBean whose type decides the menu; args[1],
     * when present, is the String used as the saved file name.
     */
    protected void showOperateDialog(final String url, final Object... args) {
        int type = 0;
        if (args != null && args.length > 0) {
            type = ((BasePhotoBean) args[0]).type;
        }

        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.addMenuItem(R.string.base_menu_save_image, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Defaults the file name to the MD5 of the URL, so the same URL always maps to the
                // same file.
                String attachId = MD5Util.MD5(url);
                if (args != null && args.length > 1) {
                    attachId = (String) args[1];
                }
                // Without storage permission the URL and name are stashed and permission is asked
                // with code 1000; onRequestPermissionsResult resumes the save.
                if (PermissionUtil.hasPermission(ScanPhotoActivity.this, PermissionUtil.STORAGE)) {
                    saveImageToFile(url, attachId);
                } else {
                    mSaveImgUrl = url;
                    mSaveImgId = attachId;
                    PermissionUtil.requestPermission(ScanPhotoActivity.this, PermissionUtil.STORAGE, 1000);
                }
            }
        });
        // Collect and forward are offered only for types other than 1 and 2, the head-image types
        // in onCreate. Collect is also hidden when the app's HIDE_COLLECT_OPERATE metadata flag is
        // true.
        if (type != 1 && type != 2) {
            if (!AppManagerUtil.getBooleanMetaDataByKey(this, "HIDE_COLLECT_OPERATE")){
                actionSheet.addMenuItem(R.string.base_label_collected, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        collected(url);
                    }
                });
            }
            actionSheet.addMenuItem(R.string.base_menu_bottom_forword, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        memberIntent = new Intent();
                        // An implicit action built from the package name. Its result returns to
                        // onActivityResult with code 5, and a failure to start it, such as no
                        // matching activity, is caught and printed.
                        memberIntent.setAction(getPackageName() + ".action.CONTACT_TRANSMIT_ACTION");
                        startActivityForResult(memberIntent, 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        actionSheet.show();
    }

    /**
     * Posts to the UI thread so the background save thread can call it; a null message shows
     * nothing.
     */
    private void showToast(final String message) {
        if (message != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ScanPhotoActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Runs on a new thread because Glide's submit().get() blocks until the original-size file is
     * downloaded. The target is the image directory plus attachId plus ".png". Both the
     * already-present branch and the copy branch broadcast a media scan of that path so galleries
     * pick it up. Any exception, including a failed download, ends in the failure toast.
     */
    private void saveImageToFile(final String url, final String attachId) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    File file = Glide.with(ScanPhotoActivity.this).downloadOnly().load(url).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    File destFile = new File(FilePathUtil.getInstance().getImagePath() + attachId + ".png");
                    // When the target already exists with the same MD5 as the download, the copy
                    // is skipped; saving the same picture twice only rescans on the second save.
                    if (destFile.exists() && TextUtils.equals(MD5Util.getFileMD5(file), MD5Util.getFileMD5(destFile))) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destFile.getAbsolutePath())));
                        showToast(getString(R.string.base_toast_image_save_path, "icolleague2", "image"));
                    } else {
                        if (file.exists()) {
                            FileUtil.copyFile(file.getAbsolutePath(), FilePathUtil.getInstance().getImagePath() + attachId + ".png");
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destFile.getAbsolutePath())));
                            showToast(getString(R.string.base_toast_image_save_path, "icolleague2", "image"));
                        } else {
                            showToast(getString(R.string.base_toast_save_fail));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.base_toast_save_fail));
                }
            }

        }.start();
    }

    /**
     * Pending save arguments kept while storage permission is requested; they are read only in
     * onRequestPermissionsResult.
     */
    private String mSaveImgUrl;
    private String mSaveImgId;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array makes grantResults[0] throw, which the catch swallows, so nothing
        // is saved in that case.
        if (requestCode == 1000) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(mSaveImgUrl) && !TextUtils.isEmpty(mSaveImgId)) {
                    saveImageToFile(mSaveImgUrl, mSaveImgId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the first item whose url equals the clicked URL and falls back to index 0 when none
     * matches. It then sends an "image" collection request whose data is a JSON object with the
     * item's attachId and type.
     */
    private void collected(final String url) {
        int positon = 0;
        for (int i = 0; i < photoBeans.size(); i++) {
            if (TextUtils.equals(url, photoBeans.get(i).url)) {
                positon = i;
                break;
            }
        }
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            JSONObject photo = new JSONObject();
            try {
                photo.put("attachId", photoBeans.get(positon).attachId);
                photo.put("type", photoBeans.get(positon).type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String data = photo.toString();
            String urlDesc = getString(R.string.base_label_image_detail);
            String userName = photoBeans.get(positon).userName;
            String userId = photoBeans.get(positon).userId;
            // Items without an owner are collected under the cached current user's id and name.
            userId = TextUtils.isEmpty(userId) ? CacheUtil.getInstance().getUserId() : userId;
            userName = TextUtils.isEmpty(userName) ? CacheUtil.getInstance().getChineseName() : userName;
            String customFav = null;
            if (TextUtils.isEmpty(customFav)) {
                customFav = getString(R.string.base_label_image);
            }
            // The callbacks post their work to the UI thread before touching views, and both the
            // success and failure paths close the progress dialog opened above.
            NetWork.getInstance().sendRequest(new AddCollectionRequest("image", customFav, data, userId, userName, getPackageName(), urlDesc), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... params) {
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String message = jsonObject.getString("message");
                                    message = TextUtils.isEmpty(message) ? getString(R.string.base_toast_collected_fail) : message;
                                    String code = jsonObject.getString("code");
                                    // A code of "1000" shows the warning popup; any other code
                                    // shows the server message, or the generic failure text when
                                    // that message is empty. A missing "message" or "code" key
                                    // throws and also shows the failure text.
                                    if (TextUtils.equals(code, "1000")) {
                                        new BaseWarnPopuwindow(ScanPhotoActivity.this).show();
                                    } else {
                                        Toast.makeText(ScanPhotoActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(ScanPhotoActivity.this, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                                }
                                DialogUtil.getInstance().cancelProgressDialog();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int errorCode, String errorMsg, Object... args) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ScanPhotoActivity.this, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the protocol message in a Handler message so MyHandler processes it on the looper it
     * was created on, which is the thread that ran onCreate. After onDestroy nulls mHandler,
     * incoming messages are dropped.
     */
    @Override
    public void receive(IcolleagueProtocol.Message obj) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // Observers are removed first, so no further responses reach the activity once its fields
        // are cleared below.
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Say_Response);
        if (mPager != null) {
            mPager.destroyDrawingCache();
        }
        // Frees the Universal Image Loader memory cache.
        ImageLoader.getInstance().clearMemoryCache();

        mHandler = null;
        response = null;
        mPager = null;
        photoBeans = null;
        indicator = null;
        attachId = null;
        memberIntent = null;
        adapterOnItemOperate = null;

        super.onDestroy();
    }

    /**
     * Holds the activity weakly and skips messages once that reference has been cleared.
     */
    public class MyHandler extends Handler {

        private final WeakReference<ScanPhotoActivity> mActivity;

        public MyHandler(ScanPhotoActivity activity) {
            mActivity = new WeakReference<ScanPhotoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) {
                return;
            }
            final IcolleagueProtocol.Message obj = (IcolleagueProtocol.Message) msg.obj;
            // The response is stored in the outer field, and the message type number picks the
            // branch.
            response = obj.getResponse();
            switch (obj.getType().getNumber()) {
                // Say_Response
                case 4:
                    obj.getResponse().getSay();
                    // The result flag decides between the forward-success and forward-failure
                    // toasts.
                    if (response.getResultFlag()) {
                        Toast.makeText(mActivity.get(), R.string.message_toast_forword_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity.get(), R.string.message_toast_forword_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // CreateChat_Response
                case 10:
                    // Only a successful creation with a non-empty chat id triggers the send, which
                    // uses the attachId captured in onActivityResult.
                    if (response.getResultFlag()) {
                        IcolleagueProtocol.Chat chat = response.getCreateChat().getChat();
                        if (!TextUtils.isEmpty(chat.getChatId())) {
                            DialogUtil.showToast(ScanPhotoActivity.this, getString(R.string.message_toast_image_has_forword));
                            sendImageMessage(chat.getChatId());
                        }
                    }
                    break;
            }
        }
    }
}
