/*
 * Shows one SMS conversation and sends replies to it. onCreate loads the thread's messages on a
 * worker thread. Back on the main thread, setData sorts them by numeric id into mEntityList for
 * the adapter and takes the title and recipient from the first message. Tapping send checks the
 * SEND_SMS permission and the fence-check whitelist policy, which may hand off to an asynchronous
 * contact search; onSend then appends a pending row and passes the text to SmsManager. The
 * sent-result receiver, matched by a per-send token, marks that last row as sent and stores it;
 * both receivers live from onCreate to onDestroy.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;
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
import com.velnevik.icolleague2.emmmain.service.SMSContentObserver;
import com.velnevik.icolleague2.emmmain.util.EMMSmsUtils;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class EMMSmsDetailActivity extends LauncherBaseActivity {
    /**
     * These action strings are used both for the PendingIntents built in onSend and for the
     * IntentFilters registered in initBroadcastSend, so each pair must stay identical.
     */
    private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    private static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    private TextView mBackTv, mTitleTv;
    private ListView mSmsDetailLv;
    private EditText mSendContentEdit;
    private ImageView mSendTv;
    private EMMSmsDetailAdapter mAdapter;
    private List<SecpolicyBean.ContactWhiteListEntity> mDataList;
    private List<MmsEntity> mMmsDataList;
    /**
     * Rows shown by the adapter in display order; onSend appends the outgoing message as the last
     * element, and the sent receiver later replaces that element.
     */
    private List<MmsEntity> mEntityList;
    private static final int MSG_INBOX = 1;
    private BroadcastReceiver sendMessage;
    private BroadcastReceiver sendResult;
    /**
     * Raw messages of the thread, filled by the worker thread in getPhoneData; setData may replace
     * this list with a de-duplicated copy for group threads.
     */
    private List<MmsEntity> mmsEntityList;
    private String threadId;
    private Handler handler = null;
    private List<SendSmsEntity> mSendSmsDataList;
    private SMSContentObserver smsContentObserver;//实时监听短信数据库的监听器
    /**
     * The most recent outgoing message; the sent receiver ignores broadcasts while it is null and
     * clears its isSending flag once.
     */
    private MmsEntity mSendMmsEntity;
    /**
     * Set in setData when the first message's person field contains a comma; it switches on
     * de-duplication of the loaded messages.
     */
    private boolean isGroupSms;
    private String phoneNum;
    /**
     * Random token of the latest send, carried in the sent PendingIntent so only that send's
     * result broadcast is acted on.
     */
    private String mSentToken;

    @Override
    protected void setNavBarStyle(Activity activity) {
        // Colours the status bar with the value cached under the key top-backgroud-color.
        ICViewUtil.setColor(activity, CacheUtil.getInstance().getAppData("top-backgroud-color"), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_sms_detail);
        initView();
        initListener();
        initBroadcastSend();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered only while the activity is in the foreground and onPause
        // removes it, so the two calls must stay paired.
        if (smsContentObserver != null) {
            //短信数据库的监听
            getContentResolver().registerContentObserver(
                    Uri.parse("content://sms/"), true,
                    smsContentObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (smsContentObserver != null) {
            //短信数据库的监听
            getContentResolver().unregisterContentObserver(
                    smsContentObserver);
        }
    }

    private void initView() {

        //通过Intent方式传值
        mDataList = (List<SecpolicyBean.ContactWhiteListEntity>) getIntent().getSerializableExtra("mDataList");
        mMmsDataList = (List<MmsEntity>) getIntent().getSerializableExtra("mMmsDataList");
        threadId = getIntent().getStringExtra("threadId");
        mmsEntityList = new ArrayList<>();
        mEntityList = new ArrayList<>();
        mBackTv = findViewById(R.id.header_bar_tv_back);
        mTitleTv = findViewById(R.id.header_bar_tv_title);
        mSmsDetailLv = findViewById(R.id.emm_sms_detail_lv);
        mSendContentEdit = findViewById(R.id.emm_send_content_edit);
        mSendTv = findViewById(R.id.emm_details_send_tv);
        mSendSmsDataList = new ArrayList<>();

        // The observer reports through mHandler, whose MSG_INBOX case takes no action.
        smsContentObserver = new SMSContentObserver(this, mHandler);//短信变化监听

        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        //数据绑定
        mAdapter = new EMMSmsDetailAdapter(this, mEntityList);
        mSmsDetailLv.setAdapter(mAdapter);

        // Must run after mAdapter is created, because setData pushes the loaded rows into it.
        getPhoneData();
    }

    /*
        子线程获取数据
     */
    private void getPhoneData(){
        // Reads the thread from the app's own SMS database off the main thread, then posts message
        // 0 so BinderListData runs on the main thread.
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                List<MmsEntity> entityList = EMMSmsDBUtil.getInstance(EMMSmsDetailActivity.this)
                        .getSmsByThreadId(threadId);
                mmsEntityList.addAll(entityList);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };
        try {
            // A no-argument Handler binds to the looper of the creating thread, here the main
            // thread, so handleMessage may touch views; it is assigned before the worker starts,
            // so run() always finds it set.
            handler = new Handler() {

                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                        case 0:
                            BinderListData();
                            break;
                    }
                }
            };
            new Thread(runnable).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void BinderListData() {
        setData();
    }

    private void setData(){
        // The first message decides the title: the contact name if present, otherwise the bare
        // address; phoneNum is the address in both cases and becomes the send target.
        if (mmsEntityList.size()>0){
            MmsEntity mmsEntity = mmsEntityList.get(0);
            if (!TextUtils.isEmpty(mmsEntity.person)){
                mTitleTv.setText(mmsEntity.person);
                phoneNum = mmsEntity.address;
                if (mmsEntity.person.contains(",")){
                    isGroupSms = true;
                }
            }else {
                mTitleTv.setText(mmsEntity.address);
                phoneNum = mmsEntity.address;
            }
        }

        List<MmsEntity> personList = new ArrayList<>();
        if (isGroupSms){

            // Keeps only the first occurrence of each entity as judged by MmsEntity.equals.
            for (int i = 0, count = mmsEntityList.size(); i < count; i++) {
                MmsEntity mmsEntity = mmsEntityList.get(i);
                if (!personList.contains(mmsEntity)) {
                    personList.add(mmsEntity);
                }
            }
            mmsEntityList = personList;
        }

        // Orders rows by ascending numeric id: collect the ids, sort them, then for each sorted id
        // append every entity carrying it. Example: ids "12", "3", "7" come out as 3, 7, 12. Ids
        // must parse as integers, otherwise Integer.valueOf throws NumberFormatException.
        List<Integer> mDataValue=new ArrayList<>();

        for(MmsEntity entity :mmsEntityList){
            mDataValue.add(Integer.valueOf(entity.id));
        }
        Collections.sort(mDataValue);
        for (int i=0;i<mDataValue.size();i++){
            for (int j=0;j<mmsEntityList.size();j++){
                if (Integer.valueOf(mmsEntityList.get(j).id).equals(mDataValue.get(i))) {
                    mEntityList.add(mmsEntityList.get(j));
                }
            }
        }
        //数据绑定
        mAdapter.setDataList(mEntityList);
    }

    private void initListener() {
        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageByInterface();
            }
        });
    }

    /**
     * Both receivers are registered here and unregistered in onDestroy.
     */
    private void initBroadcastSend(){
        sendMessage = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Drops result broadcasts whose token differs from the latest send, for example a
                // late result from an earlier message.
                if (mSendMmsEntity == null || mSentToken == null
                        || !TextUtils.equals(mSentToken, intent.getStringExtra("sentToken"))) {
                    return;
                }
                // Each failed part shows its own failure toast.
                if (getResultCode() != Activity.RESULT_OK) {
                    Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
                } else if (mSendMmsEntity.isSending) {
                    Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
                    List<MmsEntity> listEntity = new ArrayList<>();
                    listEntity.add(mSendMmsEntity);
                    mSendMmsEntity.isSending=false;
                    // Relies on the outgoing message still being the last row, as appended in
                    // onSend.
                    mEntityList.set(mEntityList.size()-1,mSendMmsEntity);
                    mAdapter.setDataList(mEntityList);

                    //以下都是将数据转入到自己建立的数据库中
                    EMMSmsDBUtil.getInstance(EMMSmsDetailActivity.this).addSms(listEntity);
                    //将短信直接拷贝到系统短信数据库
                    if (EMMSmsUtils.isDefaultSmsApp(EMMSmsDetailActivity.this) && EMMPolicyDataUtil.isOpenLauncher(EMMSmsDetailActivity.this)) {
                        EMMSmsUtils.addSMS(EMMSmsDetailActivity.this,mSendMmsEntity);
                    }


                }
            }
        };

        // Fires for delivery reports, which are requested only for single-part sends.
        sendResult = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Toast.makeText(context, "对方接收成功", Toast.LENGTH_LONG).show();
            }
        };

        //注册广播
        registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
        registerReceiver(sendResult, new IntentFilter(DELIVERED_SMS_ACTION));
    }


    protected void sendMessageByInterface() {
        // Without SEND_SMS the permission is requested with request code 101, and nothing is sent
        // on this tap.
        if (getPackageManager().checkPermission(Manifest.permission.SEND_SMS, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            String whiteList = isWhiteList(EMMSmsDetailActivity.this, phoneNum);
            // isWhiteList returns "true", "false" or an empty string. Empty means a contact lookup
            // was started whose callback calls onSend itself, so nothing more happens here.
            if (TextUtils.isEmpty(whiteList))return;
            if (TextUtils.equals("false",whiteList)){
                DebugLogger.log(1,"EMMSmsDetailActivity","不在白名单内 content:"+whiteList+",phoneNum:"+phoneNum);
                Toast.makeText(EMMSmsDetailActivity.this,"短信接收者"+phoneNum+"不在白名单内",Toast.LENGTH_SHORT).show();
                return;
            }
            onSend();
        } else {
            ActivityCompat.requestPermissions(EMMSmsDetailActivity.this, new String[]{Manifest.permission.SEND_SMS}, 101);
        }
    }

   private void onSend() {
       String content = mSendContentEdit.getText().toString();
       if (TextUtils.isEmpty(content)) {
           Toast.makeText(EMMSmsDetailActivity.this, "请输入发送内容", Toast.LENGTH_SHORT).show();
           return;
       }

       SmsManager smsManager = SmsManager.getDefault();
       Intent sentIntent=new Intent(SENT_SMS_ACTION);
       sentIntent.putExtra("formEMM",true);
       // A new token per send lets the sent receiver discard results from older sends.
       mSentToken = UUID.randomUUID().toString();
       sentIntent.putExtra("sentToken", mSentToken);
       // Request code 0 with the same action makes the system reuse one PendingIntent, and
       // FLAG_UPDATE_CURRENT replaces its extras so the fresh sentToken is delivered. The delivery
       // intent, created with flag 0, keeps whatever extras it first had.
       PendingIntent sentPI = PendingIntent.getBroadcast(EMMSmsDetailActivity.this, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
       Intent deliveryIntent=new Intent(DELIVERED_SMS_ACTION);
       deliveryIntent.putExtra("formEMM",true);
       PendingIntent deliverPI = PendingIntent.getBroadcast(EMMSmsDetailActivity.this, 0, deliveryIntent, 0);
       // 70 characters is the length of one SMS in 16-bit encoding. Longer text is split by
       // divideMessage and sent as parts, each reporting to the same sent PendingIntent, with no
       // delivery reports.
       if (content.length() > 70) {
           ArrayList<String> divide = smsManager.divideMessage(content);
           ArrayList<PendingIntent> sentPIs = new ArrayList<>();
           for (int i = 0; i < divide.size(); i++) {
               sentPIs.add(sentPI);
           }
           SendSmsEntity sendSmsEntity = new SendSmsEntity();
           sendSmsEntity.phoneAddress = phoneNum;
           sendSmsEntity.message = content;
           sendSmsEntity.parts = divide;
           sendSmsEntity.sentIntents = sentPIs;
           mSendSmsDataList.add(sendSmsEntity);
       } else {
           SendSmsEntity sendSmsEntity = new SendSmsEntity();
           sendSmsEntity.phoneAddress = phoneNum;
           sendSmsEntity.message = content;
           sendSmsEntity.sentIntent = sentPI;
           sendSmsEntity.deliveryIntent = deliverPI;
           mSendSmsDataList.add(sendSmsEntity);
       }

       // The row is built from the same phoneNum and text as the send; person copies the current
       // title and type and read are stored as the strings "2" and "1".
       mSendMmsEntity = new MmsEntity();
       mSendMmsEntity.address = phoneNum;
       mSendMmsEntity.body = content;
       mSendMmsEntity.type = String.valueOf(2);
       mSendMmsEntity.date = String.valueOf(System.currentTimeMillis());
       mSendMmsEntity.isSending=true;
       mSendMmsEntity.threadId = threadId;
       mSendMmsEntity.person = mTitleTv.getText().toString();
       mSendMmsEntity.read="1";
       // The row appears at once with isSending true and is finalised by the sent receiver.
       mEntityList.add(mSendMmsEntity);
       mAdapter.setDataList(mEntityList);
       // Sends every queued entry and then clears the queue so nothing goes out twice; the length
       // test repeats the 70-character split decision made above.
       if (mSendSmsDataList != null && mSendSmsDataList.size() > 0) {
           for (SendSmsEntity entity : mSendSmsDataList) {
               if (entity.message.length() > 70) {
                   smsManager.sendMultipartTextMessage(entity.phoneAddress, null, entity.parts, entity.sentIntents, null);
               }else {
                   smsManager.sendTextMessage(entity.phoneAddress, null, entity.message, entity.sentIntent, entity.deliveryIntent);
               }

           }
           //已发送的短信不再重复发送
           mSendSmsDataList.clear();
       }
       // The input is cleared right after handing off to SmsManager, before any send result
       // arrives.
       mSendContentEdit.setText("");
   }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_INBOX:

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 判断发短信的号码是否在白名单内
     *
     * @param context        上下文
     * @param contactaddress 短信接收的联系人号码
     */
    public String isWhiteList(Context context, String contactaddress) {
        // The result is a string rather than a boolean, so a third value, the empty string, can
        // signal that the answer will come asynchronously.
        String content = "true";
        SecpolicyBean.SecpolicylistEntity areaCheckPolicy = EMMPolicyDataUtil
                .getPolicy(context, PolicyType.FENCE_CHECK.getValue());
        // No fence-check policy or no check items means no restriction, so the result is "true".
        if (areaCheckPolicy == null || areaCheckPolicy.areaFencingCheckItem == null
                || areaCheckPolicy.areaFencingCheckItem.isEmpty()) {
            return content;
        }
        // Only the first check item is consulted.
        SecpolicyBean.AreaFencingCheckEntity item = areaCheckPolicy.areaFencingCheckItem.get(0);
        //该消息策略没有在启动器界面生效
        if (!EMMPolicyDataUtil.isOpenLauncher(this)) {
            return content;
        }
        // idisplaymsg "0" blocks every recipient regardless of the whitelist.
        if (TextUtils.equals("0",item.idisplaymsg)) {
            content =  "false";
            return content;
        }
        String whiteList = EMMPhoneRecordUtil.isWhiteListNumber(context);//读取白名单号码，如果没有，则查询通讯录
        if (TextUtils.isEmpty(whiteList)) {//没有白名单号码则进行通讯录查询
            onSearchContacts(context, contactaddress);
            return "";
        }
        // The number must equal one whole entry of the comma-joined list, so "10086" does not
        // pass if the list only contains "1008611".
        if (Arrays.asList(whiteList.split(",")).contains(contactaddress)) {
            return content;
        }
        content =  "false";
        return content;

    }

   private void onSearchContacts(Context context, final String key) {
       // Searches the address book for the number, passing 1 and 15 as given. Any hit counts as
       // whitelisted and sends; no hit shows a toast; a failure is only logged. onSend rereads the
       // input field when the answer arrives, so text edited in the meantime is what gets sent.
       EMMContactsUtil.searchAddressBook(context, key, 1, 15, new ContactsBaseCallBack<ContactsAddressBookResponse>() {
           @Override
           public void onStart() {

           }

           @Override
           public void onSuccess(ContactsAddressBookResponse data) {
               if (data.datas != null && data.datas.size() > 0) {
                   onSend();
               } else {
                   DebugLogger.log(1, "EMMSmsDetailActivity", "接口请求判断不是白名单: " + ",请求值key:" + key);
                   Toast.makeText(EMMSmsDetailActivity.this,"短信接收者"+key+"不在白名单内",Toast.LENGTH_SHORT).show();

               }
           }

           @Override
           public void onFailure(int errorCode, String errorMessage) {
               DebugLogger.log(1, "EMMSmsDetailActivity", "请求判断是否白名单异常:" + errorMessage + " ,请求值key:" + key);
           }

           @Override
           public void onError(String error) {

           }
       });
   }

    /**
     * Click handler taking a View; it acts only for the emm_left_iv_desktop view.
     */
    public void onBack(View view) {
        if (view.getId() == R.id.emm_left_iv_desktop) {
            onBack();
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * The header back view, this click handler and system back all end here, returning RESULT_OK
     * with an empty intent.
     */
    private void onBack() {
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Matches the two registrations made in initBroadcastSend.
        unregisterReceiver(sendMessage);
        unregisterReceiver(sendResult);
    }
}
