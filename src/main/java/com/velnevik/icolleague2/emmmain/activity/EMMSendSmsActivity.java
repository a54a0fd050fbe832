/*
 * Composes an SMS, checks every recipient against a fence-check whitelist policy, and sends
 * through SmsManager, showing pending and sent entries in a list. Recipients enter the recipient
 * field as names from the contact picker (backed by mSendSelectList) or as typed space-separated
 * tokens. The send button runs sendMessageByInterface, which validates each token against selected
 * contacts, the stored whitelist string, or a remote address-book lookup whose replies reach
 * mHandler. onSend then queues one SendSmsEntity per recipient through setSendEntity and sends
 * them. The sent-broadcast receiver counts successes against getExpectedSentCount before storing
 * the batch and reloading its thread. Both receivers are registered in onCreate and unregistered
 * in onDestroy.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.base.db.EMMSmsDBUtil;
import com.lanretia.base.entity.MmsEntity;
import com.lanretia.contacts.EMMContactsUtil;
import com.lanretia.contacts.callback.ContactsBaseCallBack;
import com.lanretia.contacts.entity.ContactsAddressBook;
import com.lanretia.contacts.response.ContactsAddressBookResponse;
import com.lanretia.log.DebugLogger;
import com.lanretia.sdktools.util.EMMPhoneRecordUtil;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.adapter.EMMSmsDetailAdapter;
import com.velnevik.icolleague2.emmmain.entity.SendSmsEntity;
import com.velnevik.icolleague2.emmmain.util.EMMLauncherUtils;
import com.velnevik.icolleague2.emmmain.util.EMMSmsUtils;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMMSendSmsActivity extends LauncherBaseActivity {


    /**
     * Used both by the PendingIntents built in onSend and by the IntentFilters registered in
     * initBroadcastReceiver; the two must match for the receivers to fire.
     */
    private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    private static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    private TextView mBackTv;
    private TextView mTitleTv;
    private ImageView mShowContacts;
    private EditText mContentEdit;
    private ListView mSendListLv;
    private EMMSmsDetailAdapter mSmsDetailAdapter;
    private EditText mSendContentEdit;
    private ImageView mSendTv;
    /**
     * Whitelist entries from the fence-check policy, filled once by addPhoneNumber and converted
     * for the contact picker by getWhiteContactsAddressBook.
     */
    private List<SecpolicyBean.ContactWhiteListEntity> mDataList;
    /**
     * Contacts picked for the current message; tokens in the recipient field are matched against
     * their numbers or names, and the list is cleared once a batch is fully sent.
     */
    private List<SecpolicyBean.ContactWhiteListEntity> mSendSelectList;
    /**
     * True only when the policy returned a non-empty whitelist; it switches sendMessageByInterface
     * from remote lookups to local whitelist checks.
     */
    private boolean isConfigWhiteList;
    /**
     * MmsEntity rows built per recipient by setSendEntity; shown while pending and, when this app
     * is the default SMS app, written to the system provider after success.
     */
    private List<MmsEntity> mSendList;
    /**
     * One entry per recipient for the current send; onSend sends from it and getExpectedSentCount
     * sizes the batch from it.
     */
    private List<SendSmsEntity> mSendSmsDataList;
    /**
     * Deduplicated recipient numbers used only to look up or create the conversation thread id.
     */
    private Set<String> phoneAddressSet;
    private BroadcastReceiver sendMessage;
    private BroadcastReceiver receiver;
    /**
     * Successful sent broadcasts seen for the current batch; reset by onSend and after finalizing.
     */
    private int mSendSuccessCount;
    private MmsEntity mSendMmsEntity;
    /**
     * Number of recipient tokens that must pass a remote lookup before mHandler calls onSend.
     */
    private int mNoSelectSize;
    /**
     * Cached comma-joined whitelist numbers for isConfigWhite.
     */
    private StringBuffer whiteList;
    /**
     * Remote lookups that have passed in the current attempt; reset at the start of
     * sendMessageByInterface.
     */
    private int mPassCount;

    @Override
    protected void setNavBarStyle(Activity activity) {
        // Colors the navigation bar from the cached app value stored under "top-backgroud-color".
        ICViewUtil.setColor(activity, CacheUtil.getInstance().getAppData("top-backgroud-color"), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_send_sms);
        // Order matters: initView creates the lists that initData fills, initData creates the
        // adapter, and the receivers are registered last, once the adapter they update exists.
        initView();
        initData();
        initListener();
        initBroadcastReceiver();
    }

    /**
     * Backs the adapter; onSend replaces its contents with the pending entries, and the sent
     * receiver marks them sent in place.
     */
    private List<MmsEntity> mmsEntityList;

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mShowContacts = (ImageView) findViewById(R.id.emm_contacts_show);
        mContentEdit = (EditText) findViewById(R.id.emm_sends_content_edit);
        mTitleTv.setText("新消息");
        mSendListLv = (ListView) findViewById(R.id.emm_send_sms_list_lv);
        mSendContentEdit = (EditText) findViewById(R.id.emm_send_content_edit);
        mSendTv = (ImageView) findViewById(R.id.emm_send_tv);
        // Created here so that initData can add a preselected contact before anything else touches
        // these lists.
        mDataList = new ArrayList<>();
        mSendSelectList = new ArrayList<>();
        mmsEntityList = new ArrayList<>();
        phoneAddressSet = new HashSet<>();
        mSendList = new ArrayList<>();
        mSendSmsDataList = new ArrayList<>();

    }

    private void initData() {

        // A contact chosen before this screen opened arrives as a serialized ContactsAddressBook
        // and is added as the first recipient.
        if (getIntent() != null && getIntent().hasExtra("contact_search_select_result")) {
            ContactsAddressBook entity = (ContactsAddressBook) getIntent().
                    getSerializableExtra("contact_search_select_result");
            getContactsAddressBook(entity);
        }
        addPhoneNumber();
        // The adapter is given the mmsEntityList reference; later code mutates that list and calls
        // setDataList to refresh the display.
        mSmsDetailAdapter = new EMMSmsDetailAdapter(EMMSendSmsActivity.this, mmsEntityList);
        mSendListLv.setAdapter(mSmsDetailAdapter);
    }

    private void initBroadcastReceiver() {
        sendMessage = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The result code is set by the platform for the sent PendingIntent; each message
                // part reports separately.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        // 收到短信发送成功广播才修改状态
                        StringBuffer sb = new StringBuffer();
                        if (mSendSelectList != null && mSendSelectList.size() > 0) {
                            for (SecpolicyBean.ContactWhiteListEntity entity : mSendSelectList) {
                                if (sb.toString().length() > 0) {
                                    sb.append(",");
                                }
                                sb.append(entity.phonenumber);
                            }
                        } else {
                            String content = mContentEdit.getText().toString();
                            if (!TextUtils.isEmpty(content)) {
                                String[] contents = content.split(",");
                                if (contents != null && contents.length > 0) {
                                    for (String str : contents) {
                                        sb.append(str);
                                        sb.append(",");
                                    }
                                }
                            }
                        }


                        // Every message part of every recipient fires the same shared
                        // PendingIntent, so each successful part adds one here.
                        mSendSuccessCount++;
                        DebugLogger.log(1, "EMMSendSmsActivity", "短信发送成功 mSendSuccessCount：" + mSendSuccessCount + "，mSendList.size()：" + mSendList.size());

                        // The batch is finalized only when the count of successful sent broadcasts
                        // equals the sent results expected for the parts queued by onSend. For
                        // example, with 3 recipients of a short text the third RESULT_OK marks the
                        // entries sent, stores them and resets the counter.
                        if (mSendSuccessCount == getExpectedSentCount()) {
                            mContentEdit.setText("");
                            // All entries in the batch share one thread id from onSend, so the id
                            // taken from the last entry serves for the reload below.
                            int size = mmsEntityList.size();
                            String threadId = "";
                            for (int i = 0; i < size; i++) {
                                MmsEntity bean = mmsEntityList.get(i);
                                bean.isSending = false;
                                bean.read = "1";
                                threadId = bean.threadId;
                                mmsEntityList.set(i, bean);
                                mSmsDetailAdapter.setDataList(mmsEntityList);
                            }
                            Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
                            // Stores the batch in the app's own SMS database before reloading the
                            // thread from it.
                            EMMSmsDBUtil.getInstance(EMMSendSmsActivity.this).addSms(mmsEntityList);
                            // Replaces the adapter contents with the thread's rows read back from
                            // the database, ordered by id.
                            getSendSmsList(threadId);
                            // The platform lets only the default SMS app write to the SMS
                            // provider, so the system copy is added only in that case.
                            if (EMMSmsUtils.isDefaultSmsApp(EMMSendSmsActivity.this)) {
                                for (MmsEntity entity : mSendList) {
                                    EMMSmsUtils.addSMS(EMMSendSmsActivity.this, entity);
                                }
                            }
                            // Resetting here prepares for the next batch; the recipient selection
                            // is dropped along with the cleared recipient field.
                            mSendSuccessCount = 0;
                            mSendSelectList.clear();
                        }


                        break;
                    default:
                        // Any result other than RESULT_OK shows a failure toast and does not count
                        // toward the batch total.
                        Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };

        // 对方接收成功后的广播
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Delivery reports are requested only for single-part messages; the multipart send
                // passes null delivery intents.
                Toast.makeText(context, "对方接收成功", Toast.LENGTH_LONG).show();
            }
        };

        //当短信发送和接收成功时执行的广播
        registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
        // Both registrations last for the life of the activity and are paired with
        // unregisterReceiver calls in onDestroy.
        registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
    }

    /**
     * 构造白名单人数据
     */
    private void addPhoneNumber() {
        // An empty or null policy list leaves isConfigWhiteList false, so the remote-lookup path
        // is used.
        List<SecpolicyBean.ContactWhiteListEntity> list = EMMLauncherUtils.getLauncherWhiteList(this, PolicyType.FENCE_CHECK.getValue());
        if (list != null && !list.isEmpty()) {
            isConfigWhiteList = true;
            mDataList.addAll(list);
        }
    }

    private void initListener() {
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        mShowContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contact search with request code 1000; the chosen contact comes back
                // through onActivityResult.
                Intent intent = new Intent(EMMSendSmsActivity.this, EMMLauncherSearcherActivity.class);
                if (isConfigWhiteList) {
                    // When a whitelist is configured, the picker receives it as
                    // ContactsAddressBook entries under "whitr_config_key".
                    intent.putExtra("whitr_config_key", getWhiteContactsAddressBook());
                }
                startActivityForResult(intent, 1000);
            }
        });
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessageByInterface();
            }
        });
        mContentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Keeps the caret at the end of the recipient text on each touch; returning false
                // lets the EditText still handle the touch itself.
                mContentEdit.requestFocus();
                String content = mContentEdit.getText().toString();
                mContentEdit.setSelection(content.length());
                return false;
            }
        });
        mContentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Before a delete key is handled, the last name is selected so that one delete
                // removes the whole name; returning false lets the delete proceed on that
                // selection.
                if (i == KeyEvent.KEYCODE_DEL) {
                    setContentSelect();
                }

                return false;
            }
        });
    }

    /**
     * Selects the last space-separated word. For "Alice Bob" the last space is at 5, so characters
     * 6 to 9 ("Bob") are selected; for "Alice" there is no space and the caret moves to 5; text
     * ending in a space is left unchanged.
     */
    private void setContentSelect() {
        String content = mContentEdit.getText().toString();
        if (TextUtils.isEmpty(content) || content.endsWith(" ")) {
            return;
        }
        int last = content.lastIndexOf(" ");
        if (last == -1) {
            last = content.length();
        }
        if (last < content.length()) {
            mContentEdit.setSelection(last + 1, content.length());
        } else {
            mContentEdit.setSelection(last);
        }
    }

    /**
     * Appends the contact's name to the recipient field, space-separated, and records the
     * name-to-number mapping in mSendSelectList; an empty phone or name adds nothing.
     */
    private void handSelectContact(String phone, String name, SecpolicyBean.ContactWhiteListEntity entity) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(name)) {
            return;
        }
        String content = mContentEdit.getText().toString();
        StringBuffer sb = new StringBuffer();
        sb.append(content);
        if (sb.toString().length() > 0) {
            sb.append(" ");
        }
        sb.append(name);
        mContentEdit.setText(sb.toString());
        mContentEdit.setSelection(sb.toString().length());

        if (!mSendSelectList.contains(phone)) {
            // Callers such as getContactsAddressBook pass no entity, so one is built from the
            // given phone and name.
            if (entity == null) {
                entity = new SecpolicyBean.ContactWhiteListEntity();
                entity.phonenumber = phone;
                entity.struserdes = name;
            }
            mSendSelectList.add(entity);
        }
        mContentEdit.clearFocus();
    }

    /**
     * Converts the policy whitelist into picker entries, mapping record id, description and
     * number; it returns an empty list when no whitelist is configured.
     */
    private ArrayList<ContactsAddressBook> getWhiteContactsAddressBook() {
        ArrayList<ContactsAddressBook> list = new ArrayList<>();
        if (isConfigWhiteList) {
            for (SecpolicyBean.ContactWhiteListEntity entity : mDataList) {
                ContactsAddressBook addressBook = new ContactsAddressBook();
                addressBook.id = entity.uidrecordid;
                addressBook.name = entity.struserdes;
                addressBook.mobiles = entity.phonenumber;
                list.add(addressBook);
            }
        }
        return list;
    }

    protected void sendMessageByInterface() {
        // Without SEND_SMS the permission is requested with code 101 and nothing is sent.
        if (getPackageManager().checkPermission("android.permission.SEND_SMS", getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            String phones = mContentEdit.getText().toString();
            if (TextUtils.isEmpty(phones)) {
                Toast.makeText(EMMSendSmsActivity.this, "请选择收件人号码", Toast.LENGTH_SHORT).show();
                return;
            }
            String content = mSendContentEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请输入发送内容", Toast.LENGTH_SHORT).show();
                return;
            }
            // Splitting on runs of spaces turns "Alice  Bob" into the two tokens "Alice" and
            // "Bob".
            String[] array = phones.trim().split(" +");
            DebugLogger.log(1, "EMMSendSmsActivity", "发送短信名单:" + phones);
            DebugLogger.log(1, "EMMSendSmsActivity", "选择发送的名单数量:" + mSendSelectList.size() + ",具体名单：" + mSendSelectList.toString());
            // Set when a remote lookup is pending, so the last token does not send immediately and
            // mHandler sends once the replies arrive.
            boolean isNext = false;
            mPassCount = 0;
            if (array != null && array.length > 0) {
                int length = array.length;
                for (int i = 0; i < length; i++) {
                    String phone = array[i];
                    if (!TextUtils.isEmpty(phone)) {
                        // This is the number of space-separated tokens. The handler sends only
                        // after that many lookups have succeeded. For "Alice Bob" that is 2, so
                        // the second successful reply triggers onSend.
                        mNoSelectSize = length;
                        // With picked contacts, every token must match a picked contact by number
                        // or by name, or the whole send is rejected.
                        int size = mSendSelectList.size();
                        if (size > 0) {
                            for (int j = 0; j < size; j++) {
                                SecpolicyBean.ContactWhiteListEntity entity = mSendSelectList.get(j);


                                String flag = "";
                                if (entity.phonenumber.equals(phone) || entity.struserdes.equals(phone)) {
                                    if (isConfigWhiteList) {
                                        // With a configured whitelist, a recipient passes only if
                                        // the policy allows SMS and the contact's number equals one
                                        // whole entry of the stored whitelist number string.
                                        if (isAllowSms()) {
                                            String num = EMMPhoneRecordUtil.isWhiteListNumber(this);
                                            if (!TextUtils.isEmpty(num) && Arrays.asList(num.split(",")).contains(entity.phonenumber)) {
                                                flag = "true";
                                            } else {
                                                flag = "false";
                                            }
                                        } else {
                                            flag = "false";
                                        }
                                    } else {
                                        // isWhiteList returns "true", "false", or an empty string
                                        // when it has started a remote lookup instead of
                                        // answering.
                                        flag = isWhiteList(EMMSendSmsActivity.this, phone, i);
                                    }
                                    if (!TextUtils.isEmpty(flag)) {
                                        if (TextUtils.equals("false", flag)) {
                                            DebugLogger.log(1, "EMMSendSmsActivity", "不在白名单内 content:" + flag + ",phone:" + phone);
                                            Toast.makeText(EMMSendSmsActivity.this, "短信接收者" + entity.phonenumber + "不在白名单内", Toast.LENGTH_SHORT).show();
                                            return;
                                        } else if (i == length - 1) {
                                            if (!isNext) {
                                                onSend();
                                            }
                                        }
                                    } else {
                                        isNext = true;
                                    }
                                    // Stops at the first picked contact that matches this token.
                                    break;
                                } else if (j == size - 1) {
                                    DebugLogger.log(1, "EMMSendSmsActivity", "不在选择人白名单内 phonenumber:" + entity.phonenumber + ",struserdes:" + entity.struserdes + ",phone:" + phone);
                                    Toast.makeText(EMMSendSmsActivity.this, "短信接收者" + phone + "不在白名单内", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        } else {
                            if (isConfigWhiteList) {
                                if (!isConfigWhite(phone)) {
                                    DebugLogger.log(1, "EMMSendSmsActivity", "不在配置白名单内 whiteList:" + whiteList + ",phone:" + phone);
                                    Toast.makeText(this, "短信接收者" + phone + "不在白名单内", Toast.LENGTH_SHORT).show();
                                    // Leaving the loop on the first rejected token means onSend,
                                    // which only the last token triggers here, is never reached.
                                    break;
                                } else if (i == length - 1) {
                                    onSend();
                                }
                            } else {
                                // Each token is checked remotely; passes are counted in mHandler
                                // against mNoSelectSize.
                                onSearchContacts(this, phone, i);
                            }
                        }
                    }
                }
            }

        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.SEND_SMS"}, 101);
        }
    }

    /**
     * 获取的白名单进行判断是否是可发送短信
     */
    private boolean isConfigWhite(String phone) {
        // The comma-joined list is built on first use and then reused. For example, numbers 111
        // and 222 give "111,222,", and split drops the trailing empty piece. The match is exact.
        // An empty policy list is rebuilt on every call.
        if (whiteList == null || whiteList.toString().length() == 0) {
            whiteList = new StringBuffer();
            List<SecpolicyBean.ContactWhiteListEntity> list = EMMLauncherUtils.getLauncherWhiteList(this, PolicyType.FENCE_CHECK.getValue());
            if (list != null && !list.isEmpty()) {
                for (SecpolicyBean.ContactWhiteListEntity entity : list) {
                    whiteList.append(entity.phonenumber).append(",");
                }
            }
        }
        for (String number : whiteList.toString().split(",")) {
            if (number.equals(phone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the sent broadcasts a batch should produce. With 2 recipients and a 100-character
     * text that divideMessage splits into 2 parts, the count is 2 + 2 = 4; with a short text it is
     * 1 per recipient. The 70-character threshold matches setSendEntity and onSend.
     */
    private int getExpectedSentCount() {
        int count = 0;
        for (SendSmsEntity entity : mSendSmsDataList) {
            count += entity.message.length() > 70 ? entity.parts.size() : 1;
        }
        return count;
    }

    /**
     * Builds one send entry per recipient, sends them all, and shows the pending entries;
     * completion is tracked by the sent receiver.
     */
    private void onSend() {
        String contentCon = mSendContentEdit.getText().toString();

        PendingIntent pendingIntent;
        PendingIntent deliverPendingIntent;
        SmsManager smsManager = SmsManager.getDefault();

        // 标记广播来自EMM
        Intent intent = new Intent(SENT_SMS_ACTION);
        intent.putExtra("formEMM", true);
        // Request code 0 and flags 0 give one shared PendingIntent for every part and recipient;
        // the "formEMM" extra marks the broadcast as coming from this screen.
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        Intent delivery = new Intent(DELIVERED_SMS_ACTION);
        delivery.putExtra("formEMM", true);
        deliverPendingIntent = PendingIntent.getBroadcast(this, 0, delivery, 0);


        String phones = mContentEdit.getText().toString();

        // Stays 0 when the pre-M database lookup finds no thread.
        long thread_id = 0;
        long date = System.currentTimeMillis();
        final Date dateTime = new Date();
        // Cleared per send, because the receiver compares its success count with the parts queued here.
        mSendSuccessCount = 0;
        mSendList.clear();
        mSendSmsDataList.clear();
        phoneAddressSet.clear();
        // With picked contacts, their stored numbers are the addresses and their descriptions the
        // display names.
        if (mSendSelectList.size() > 0) {
            for (SecpolicyBean.ContactWhiteListEntity sendSelect : mSendSelectList) {
                phoneAddressSet.add(sendSelect.phonenumber);
            }
            if (phoneAddressSet.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 on, the platform provider supplies or creates the thread for
                    // this recipient set; older versions query the app's database.
                    thread_id = Telephony.Threads.getOrCreateThreadId(EMMSendSmsActivity.this, phoneAddressSet);
                } else {
                    String thread = EMMSmsDBUtil.getInstance(EMMSendSmsActivity.this).getThreadIdByPhone(phoneAddressSet);
                    if (!TextUtils.isEmpty(thread)) {
                        thread_id = Long.valueOf(thread);
                    }
                }
            }
            for (SecpolicyBean.ContactWhiteListEntity sendSelect : mSendSelectList) {
                setSendEntity(smsManager, pendingIntent, deliverPendingIntent, contentCon, sendSelect.phonenumber, thread_id, dateTime, sendSelect.struserdes);
            }
        } else {
            // Without selected contacts the typed text is split on spaces, and each piece is used
            // both as the address and as the display name.
            String[] array = phones.trim().split(" +");
            if (array != null && array.length > 0) {
                for (String str : array) {
                    phoneAddressSet.add(str);
                }
                if (phoneAddressSet.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        thread_id = Telephony.Threads.getOrCreateThreadId(EMMSendSmsActivity.this, phoneAddressSet);
                    } else {
                        String thread = EMMSmsDBUtil.getInstance(EMMSendSmsActivity.this).getThreadIdByPhone(phoneAddressSet);
                        if (!TextUtils.isEmpty(thread)) {
                            thread_id = Long.valueOf(thread);
                        }
                    }
                }
                for (String str : array) {
                    setSendEntity(smsManager, pendingIntent, deliverPendingIntent, contentCon, str, thread_id, dateTime, str);
                }
            }
        }

        // The receiver runs on the main thread, as this method does, so every entry is queued
        // before any sent broadcast can be counted.
        if (mSendSmsDataList != null && mSendSmsDataList.size() > 0) {
            for (SendSmsEntity entity : mSendSmsDataList) {
                if (entity.message.length() > 70) {
                    // Multipart messages pass one sent intent per part and no delivery intents.
                    smsManager.sendMultipartTextMessage(entity.phoneAddress, null, entity.parts, entity.sentIntents, null);
                } else {
                    smsManager.sendTextMessage(entity.phoneAddress, null, entity.message, entity.sentIntent, entity.deliveryIntent);
                }
            }
            // The display switches to this batch's pending entries, which are marked isSending
            // until the receiver finalizes them.
            mmsEntityList.clear();
            mmsEntityList.addAll(mSendList);

            mSmsDetailAdapter.setDataList(mmsEntityList);
            // Only the message text is cleared here; the recipient field is cleared once every
            // part has been reported sent.
            mSendContentEdit.setText("");
        }

    }

    /**
     * Adds one SendSmsEntity and one MmsEntity for a recipient. Texts over 70 characters are split
     * by divideMessage, with the shared sent intent repeated once per part; shorter texts keep the
     * single sent and delivery intents.
     */
    private void setSendEntity(SmsManager smsManager, PendingIntent pendingIntent, PendingIntent deliverPendingIntent, String contentCon, String phoneAddress, long thread_id, Date dateTime, String userName) {
        if (contentCon.length() > 70) {
            ArrayList<String> all = smsManager.divideMessage(contentCon);
            ArrayList<PendingIntent> sentPend = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                sentPend.add(pendingIntent);
            }
            SendSmsEntity smsEntity = new SendSmsEntity();
            smsEntity.phoneAddress = phoneAddress;
            smsEntity.message = contentCon;
            smsEntity.parts = all;
            smsEntity.sentIntents = sentPend;
            mSendSmsDataList.add(smsEntity);
        } else {
            SendSmsEntity smsEntity = new SendSmsEntity();
            smsEntity.phoneAddress = phoneAddress;
            smsEntity.message = contentCon;
            smsEntity.sentIntent = pendingIntent;
            smsEntity.deliveryIntent = deliverPendingIntent;
            mSendSmsDataList.add(smsEntity);
        }

        MmsEntity entity = new MmsEntity();
        entity.address = phoneAddress;
        entity.body = contentCon;
        // Type "2" is the SMS provider's value for a sent message, and the entry is stored as
        // already read.
        entity.type = String.valueOf(2);
        entity.date = String.valueOf(System.currentTimeMillis());
        entity.threadId = thread_id + "";
        entity.isSending = true;
        entity.read = "1";
        entity.person = userName;
        mSendList.add(entity);
    }

    /**
     * Reads only the first fence-check item: idisplaymsg "1" allows SMS, and any other value or a
     * missing policy denies it.
     */
    private boolean isAllowSms() {
        boolean isAllow = false;
        SecpolicyBean.SecpolicylistEntity secpolicylist =
                EMMPolicyDataUtil.getPolicy(this, PolicyType.FENCE_CHECK.getValue());
        // 判断是否有策略
        if (secpolicylist == null || secpolicylist.areaFencingCheckItem == null || secpolicylist.areaFencingCheckItem.isEmpty())
            return isAllow;
        SecpolicyBean.AreaFencingCheckEntity areaFencingCheckEntity = secpolicylist.areaFencingCheckItem.get(0);
        if ("1".equals(areaFencingCheckEntity.idisplaymsg)) {
            isAllow = true;
        } else {
            isAllow = false;
        }
        return isAllow;
    }

    /**
     * 判断是否是白名单人
     */
    public String isWhiteList(Context context, String phone, int index) {
        // Returns "true" when there is no fence-check policy or the launcher check is off. With it
        // on, idisplaymsg "0" gives "false"; if no numbers are stored, a remote lookup starts and
        // "" is returned; otherwise, stored "111,222" with phone "222" gives "true" and phone
        // "333" gives "false".
        String flag = "true";

        SecpolicyBean.SecpolicylistEntity secpolicylist =
                EMMPolicyDataUtil.getPolicy(context, PolicyType.FENCE_CHECK.getValue());
        // [1] 判断是否有策略
        if (secpolicylist == null || secpolicylist.areaFencingCheckItem == null || secpolicylist.areaFencingCheckItem.isEmpty())
            return flag;
        SecpolicyBean.AreaFencingCheckEntity areaFencingCheckEntity = secpolicylist.areaFencingCheckItem.get(0);
        // [2] 开启拦截
        if (EMMPolicyDataUtil.isOpenLauncher(this)) {
            // [2.1] 判断是否关闭策略
            if ("0".equals(areaFencingCheckEntity.idisplaymsg)) {
                return "false";
            }
            // [2.2] 判断是否获取过白名单记录
            String num = EMMPhoneRecordUtil.isWhiteListNumber(context);

            if (TextUtils.isEmpty(num)) {
                // [2.2.1] 没有白名单记录的,请求判断是否白名单
                onSearchContacts(context, phone, index);
                return "";
            }
            // [2.3] 有记录,判断是否白名单
            if (!Arrays.asList(num.split(",")).contains(phone)) {
                return "false";
            }

        }
        return flag;
    }

    /**
     * 请求判断是否是不是白名单
     */
    private void onSearchContacts(final Context context, final String key, final int index) {
        // Any non-empty result for the key counts as a pass; an empty result shows a rejection
        // toast and posts nothing, so the send never starts.
        EMMContactsUtil.searchAddressBook(context, key, 1, 15,
                new ContactsBaseCallBack<ContactsAddressBookResponse>() {
                    @Override
                    public void onSuccess(ContactsAddressBookResponse response) {
                        if (response.datas != null && response.datas.size() > 0) {
                            // Posting to mHandler moves the pass count and the send onto the main
                            // thread.
                            Message message = Message.obtain();
                            message.what = 1002;
                            message.obj = index;
                            mHandler.sendMessage(message);
                        } else {
                            DebugLogger.log(1, "EMMSendSmsActivity", "接口请求判断不是白名单: ,请求值key:" + key);
                            Toast.makeText(EMMSendSmsActivity.this, "短信接收者" + key + "不在白名单内", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // Failures are only logged; the pass count does not advance, so this
                        // attempt does not send.
                        DebugLogger.log(1, "EMMSendSmsActivity", "请求判断是否白名单异常:" + strMsg + " ,请求值key:" + key);

                    }
                });
    }

    /**
     * Orders the thread's stored rows by numeric id, for example ids 7, 3 and 5 become 3, 5 and 7,
     * and shows them. The local list is separate from the field of the same name.
     */
    private void getSendSmsList(String threadId) {
        List<MmsEntity> mmsList = EMMSmsDBUtil.getInstance(this).getSmsByThreadId(threadId);
        List<Integer> ids = new ArrayList<>();
        for (MmsEntity entity : mmsList) {
            ids.add(Integer.valueOf(entity.id));
        }
        Collections.sort(ids);
        List<MmsEntity> mSendList = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            for (int j = 0; j < mmsList.size(); j++) {
                if (Integer.valueOf(mmsList.get(j).id).equals(ids.get(i))) {
                    mSendList.add(mmsList.get(j));
                }
            }
        }
        mSmsDetailAdapter.setDataList(mSendList);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 101 retries the send; code 1000 carries a contact chosen in the search screen.
        switch (requestCode) {
            case 101:
                sendMessageByInterface();
                break;
            case 1000:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.hasExtra("contact_search_select_result")) {
                            ContactsAddressBook entity = (ContactsAddressBook) data.getSerializableExtra("contact_search_select_result");
                            getContactsAddressBook(entity);
                        }

                    }
                }
                break;
        }
    }

    /**
     * Prefers mobiles over mobile, normalizes the number with getPhoneNumber, and adds the contact
     * only when a number results.
     */
    private void getContactsAddressBook(ContactsAddressBook entity) {
        if (entity != null) {
            String phone = "";
            if (!TextUtils.isEmpty(entity.mobiles)) {
                phone = EMMContactsUtil.getPhoneNumber(entity.mobiles);
            } else if (!TextUtils.isEmpty(entity.mobile)) {
                phone = EMMContactsUtil.getPhoneNumber(entity.mobile);
            }
            if (!TextUtils.isEmpty(phone)) {
                handSelectContact(phone, entity.name, null);
            }
        }
    }


    /**
     * Created on the main thread, so its messages run on the UI thread. 1002 carries a token index
     * and sends once every token's lookup has passed. 1001 is ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:

                    break;

                case 1002:
                    try {
                        int index = Integer.valueOf(msg.obj.toString());
                        // The pass count is reset only when a new send attempt starts, so replies
                        // from an earlier attempt can still count toward the current one.
                        if (++mPassCount == mNoSelectSize) {
                            onSend();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


            }

        }
    };

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // Reports RESULT_OK to the caller whichever way the screen is left through onBack.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in initBroadcastReceiver; sent reports arriving after this
        // point no longer reach the screen.
        unregisterReceiver(sendMessage);
        unregisterReceiver(receiver);
    }
}
