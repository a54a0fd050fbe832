/*
 * Shows a list of callable contacts beside a slide-up dial pad, and hands any chosen number to the
 * system dialer. The list comes from the launcher's policy whitelist when one is configured.
 * Otherwise it is fetched from the contacts service in pages of 15, with pull-to-refresh. When a
 * whitelist is configured the search box filters the list in place; otherwise tapping search opens
 * a search screen, and the selected contact comes back through onActivityResult. Dial-pad keys
 * append to a hidden number field, formatted in 3-4-4 groups. Two SMS status receivers are
 * registered while views are set up and unregistered in onDestroy.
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
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.base.entity.MmsEntity;
import com.lanretia.contacts.EMMContactsUtil;
import com.lanretia.contacts.callback.ContactsBaseCallBack;
import com.lanretia.contacts.entity.ContactsAddressBook;
import com.lanretia.contacts.entity.EMMContactUser;
import com.lanretia.contacts.response.EMMContactUserResponse;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.adapter.EMMPhoneCallAdapter;
import com.velnevik.icolleague2.emmmain.adapter.EMMPhoneCallNumberAdapter;
import com.velnevik.icolleague2.emmmain.util.EMMLauncherUtils;
import com.velnevik.icolleague2.emmmain.util.FilterListener;
import com.velnevik.icolleague2.utils.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 双桌面电话界面
 */

public class PhoneCallActivity extends LauncherBaseActivity {
    private PullToRefreshListView mListview;
    private EMMPhoneCallAdapter mAdapter;
    /**
     * 显示名字的
     */
    private TextView mTitleTv;
    /**
     * 搜索
     */
    private EditText mSearch;
    /**
     * Backing list shared by the list adapter, the item-click handler and the paging callback.
     * initView replaces it with a fresh list before any data is added, so the adapter built in
     * setData sees the filled instance.
     */
    private List<SecpolicyBean.ContactWhiteListEntity> mDataList = new ArrayList<>();
    /**
     * 图标
     */
    private TextView mIcon;
    /**
     * 空视图
     */
    private View emptyView;
    /**
     * 是否配置白名单
     */
    private boolean isConfigWhiteList;
    /**
     * Next server page to fetch. It starts at 1, is reset to 1 on pull-down, and grows by one only
     * after a full page of 15 arrives.
     */
    private int mPage = 1;
    /**
     * 拨号号码
     */
    private EditText mPhoneContentEdit;
    /**
     * 显示拨号键盘
     */
    private TextView mCallNumberTv;
    /**
     * 拨号键盘Layout
     */
    private LinearLayout mPhoneCallNumberLayout;
    /**
     * 点击进行搜索
     */
    private RelativeLayout mSearchLayout;
    /**
     * 拨号键盘数据
     */
    private List<String> mCallNumberList;
    private EMMPhoneCallNumberAdapter mCallNumberAdapter;
    private TextView mCancelTv;
    private GridView mGridView;
    /**
     * 拨号
     */
    private TextView mCallTv;
    /**
     * 删除
     */
    private TextView mCleanTv;
    private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    private static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    /**
     * Receivers for the sent and delivered broadcasts fired by the PendingIntents in
     * sendMessageByInterface; they stay registered from onCreate until onDestroy.
     */
    private BroadcastReceiver sendMessage,receiver;


    /**
     * Copies each contact's name into struserdes and its mobiles into phonenumber, so server users
     * fit the same entity type as whitelist entries. Null or empty input adds nothing, and nothing
     * already in mDataList is removed here.
     */
    private void toContactWhiteListEntity(List<EMMContactUser> data) {
        if (data != null && !data.isEmpty()) {
            for (EMMContactUser user : data) {
                SecpolicyBean.ContactWhiteListEntity contact = new SecpolicyBean.ContactWhiteListEntity();
                contact.struserdes = user.name;
                contact.phonenumber = user.mobiles;
                mDataList.add(contact);
            }
        }
    }

    /**
     * The order matters: views must exist before initData touches mListview, and initData sets
     * isConfigWhiteList, which initListener reads to pick the search behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_phone_call);
        initView();
        showBackButton();
        initData();
        setData();
        initListener();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mPhoneContentEdit = (EditText) findViewById(R.id.emm_phone_call_edit);
        mSearch = (EditText) findViewById(R.id.search_edittext_phone);
        mIcon = (TextView) findViewById(R.id.search_icon_phone);
        emptyView = findViewById(R.id.emm_data_empty_list_tv);
        mListview = (PullToRefreshListView) findViewById(R.id.listview);
        mDataList = new ArrayList<>();
        mTitleTv.setText(getResources().getString(R.string.emm_laucnher_phone));
        mCallNumberTv = (TextView) findViewById(R.id.emm_phone_call_number_tv);
        mPhoneCallNumberLayout = (LinearLayout) findViewById(R.id.emm_phone_call_number_lauout);
        mSearchLayout = (RelativeLayout) findViewById(R.id.music_search_rl);
        mCancelTv = (TextView) findViewById(R.id.emm_phone_call_cancel_tv);
        mGridView = (GridView) findViewById(R.id.emm_phone_call_gv);
        mCallTv = (TextView) findViewById(R.id.emm_phone_call_tv);
        mCleanTv = (TextView) findViewById(R.id.emm_phone_call_clean_tv);
        mCallNumberList = new ArrayList<>();
        // Receivers are registered here, so onDestroy's unregister calls always have a matching
        // registration.
        initBroadcastReceiver();
    }

    /**
     * 初始化广播接收
     */
    private void initBroadcastReceiver() {
        // The sent receiver reads the result code attached to the broadcast: RESULT_OK shows a
        // success toast, and any other code shows a failure toast.
        sendMessage = new BroadcastReceiver() {
            public void onReceive(Context _context, Intent _intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(_context, "短信发送成功", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(_context, "发送失败", Toast.LENGTH_LONG).show();
                        break;
                }

            }
        };


        receiver = new BroadcastReceiver() {
            public void onReceive(Context _context, Intent _intent) {
                Toast.makeText(_context, "对方接收成功", Toast.LENGTH_LONG).show();
            }
        };
        //注册广播接收
        registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
        registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
    }

    private void initData() {
        // Whitelist entries take priority. A non-empty whitelist turns paging off entirely,
        // because the list is then fixed by policy.
        List<SecpolicyBean.ContactWhiteListEntity> dataList = EMMLauncherUtils.getLauncherWhiteList(this, PolicyType.FENCE_CHECK.getValue());
        if (dataList != null && !dataList.isEmpty()) {
            isConfigWhiteList = true;
            mDataList.addAll(dataList);
            setRefreshMode(false, false);
        }
        // The list is empty only when no whitelist came back, so contacts are then fetched from
        // the server with a progress dialog shown.
        if (mDataList.isEmpty()) {
            mListview.onRefreshComplete();
            onRequestContactUser(true);
        }
    }

    /**
     * 初始化数据
     */
    private void setData() {
        // Both filter callbacks are left empty, so the adapter's filter updates the displayed rows
        // without reporting back to this activity.
        mAdapter = new EMMPhoneCallAdapter(this, mDataList, new FilterListener() {
            @Override
            public void getFilterData(List<SecpolicyBean.ContactWhiteListEntity> list) {
            }

            @Override
            public void getFilterDatas(List<MmsEntity> list) {
            }
        });
        mListview.setAdapter(mAdapter);
        addCallNumberData();
    }

    /**
     * Builds twelve keys in grid order: 1 to 9, then a full-width asterisk, 0 and #, giving a
     * standard 3-by-4 phone keypad.
     */
    private void addCallNumberData() {
        for (int i = 1; i < 10; i++) {
            mCallNumberList.add(String.valueOf(i));
        }
        mCallNumberList.add("＊");
        mCallNumberList.add("0");
        mCallNumberList.add("#");
        mCallNumberAdapter = new EMMPhoneCallNumberAdapter(this, mCallNumberList);
        mGridView.setAdapter(mCallNumberAdapter);
    }

    private void initListener() {
        mCallNumberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowHideCall(true);
            }
        });
        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // Any touch scroll or fling of the list slides the dial pad away, which
                        // also clears the typed number when the animation ends.
                        onShowHideCall(false);
                        break;
                    case SCROLL_STATE_FLING:
                        onShowHideCall(false);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list are offset by one, so the first contact
                // arrives as position 1. Anything outside the data range, such as the header or
                // footer, is ignored.
                int _position = position - 1;
                if (_position >= mDataList.size() || _position < 0) {
                    return;
                }
                SecpolicyBean.ContactWhiteListEntity contact = mDataList.get(_position);
                DebugLogger.log(1, "PhoneCallActivity", "双桌面拨打电话，号码：" + contact.phonenumber + ",名称:" + contact.struserdes);
                onCallPhone(contact.phonenumber);
            }
        });
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1, and the success callback then clears the old
                // rows before adding new ones. Pull-up keeps mPage, which already points at the
                // next page.
                mPage = 1;
                onRequestContactUser(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onRequestContactUser(false);
            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowHideCall(false);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSetCallNumber(view);
            }
        });
        mCallTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls whatever the field holds, including its spaces, for example "138 1234
                // 5678".
                String phoneNumber = mPhoneContentEdit.getText().toString().trim();
                onCallPhone(phoneNumber);
            }
        });
        mCleanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanCallNumber();
            }
        });
        // Returning false leaves the long press unconsumed, so no long-press action takes place.
        mCleanTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        mPhoneContentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is consumed and the soft keyboard is forced closed, so digits can only
                // be entered through the grid keypad.
                mPhoneContentEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPhoneContentEdit.getWindowToken(), 0); //强制隐藏键盘
                return true;
            }
        });
        // With a whitelist, the search box filters the local adapter on each change, and the
        // search icon is hidden while text is present.
        if (isConfigWhiteList) {
            mSearch.setVisibility(View.VISIBLE);
            mSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mIcon.setVisibility(View.GONE);
                    if (mAdapter != null) {
                        mAdapter.getFilter().filter(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(mSearch.getText())) {
                        mIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Without a whitelist, the list holds only the pages loaded so far, so search goes to a
        // separate screen; its result arrives with request code 1000.
        if (!isConfigWhiteList) {
            mSearch.setVisibility(View.GONE);
            mSearchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PhoneCallActivity.this, EMMLauncherSearcherActivity.class);
                    startActivityForResult(intent, 1000);
                }
            });
        }
    }


    /**
     * @param flag ture:显示，false:隐藏
     */
    private void onShowHideCall(boolean flag) {
        // Visibility is changed right after the animation starts. When hiding, the listener clears
        // and hides the number field only once the slide-out finishes.
        Animation animation;
        if (flag) {
            animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cancelCall();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        mPhoneCallNumberLayout.startAnimation(animation);
        mPhoneCallNumberLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }


    /**
     * 设置刷新模式
     *
     * @param on 下拉刷新
     * @param up 上拉加载
     */
    private void setRefreshMode(boolean on, boolean up) {
        // The mode set last wins, so (true, true) ends up as BOTH, (true, false) as
        // PULL_FROM_START, (false, true) as BOTH, and (false, false) as DISABLED.
        if (!on && !up) {
            mListview.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            if (on) {
                mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            if (up) {
                mListview.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    /**
     * Callbacks may arrive off the UI thread, so the work is posted there. It is skipped once the
     * activity is finishing. It closes the progress dialog, stops the refresh indicator, and shows
     * the empty view only when no contacts are held.
     */
    private void onRefreshComplete() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    mListview.onRefreshComplete();
                    if (mDataList == null || mDataList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * isProgress only decides whether onStart shows the blocking progress dialog. Without a
     * network connection, a toast is shown and no request is made.
     */
    public void onRequestContactUser(final boolean isProgress) {
        if (NetWorkUtil.isNetworkConnected(this)) {
            EMMContactsUtil.getUserList(this, mPage, 15, new ContactsBaseCallBack<EMMContactUserResponse>() {
                @Override
                public void onSuccess(EMMContactUserResponse data) {
                    // Page 1 replaces the list, and later pages append. A full page of 15 advances
                    // mPage and enables pull-up. A short page, for example 9 rows, or an empty one
                    // allows only pull-down, so no further page is requested.
                    if (mPage == 1) {
                        mDataList.clear();
                    }
                    if (data.datas != null && data.datas.size() > 0) {
                        toContactWhiteListEntity(data.datas);
                        if (data.datas.size() < 15) {
                            setRefreshMode(true, false);
                        } else {
                            mPage++;
                            setRefreshMode(true, true);
                        }
                    } else {
                        setRefreshMode(true, false);
                    }
                    mAdapter.notifyDataSetChanged();
                    onRefreshComplete();
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    onRefreshComplete();
                    DebugLogger.log(1, PhoneCallActivity.class.getSimpleName(), "双桌面未配置白名单请求通讯录:" + error);
                }

                @Override
                public void onError(String error) {
                    onRefreshComplete();
                }

                @Override
                public void onStart() {
                    if (isProgress) {
                        DialogUtil.getInstance().showProgressDialog(PhoneCallActivity.this);
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a fixed text only when SEND_SMS is already granted. The sent and delivered
     * PendingIntents broadcast the two actions handled by the receivers registered in
     * initBroadcastReceiver. Without the permission, it asks for it under request code 101.
     */
    protected void sendMessageByInterface() {
        int checkPermission = getPackageManager().checkPermission(Manifest.permission.SEND_SMS, getPackageName());
        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
            //获取短信管理器
            android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
            //创建发送意图
            Intent sentIntent = new Intent(SENT_SMS_ACTION);
            PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);

            //创建接收意图
            Intent deliveryIntent = new Intent(DELIVERED_SMS_ACTION);
            PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0, deliveryIntent, 0);
            //发送短信
            smsManager.sendTextMessage("13800000000", null, "测试", sentPI, deliverPI);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 101);
        }
    }

    /**
     * 设置号码
     */
    private void onSetCallNumber(View view) {
        // The tapped grid cell holds the key's TextView. Its text is appended to the current
        // number, and the whole string is reformatted, because existing spaces are removed and
        // regrouped.
        TextView textView = (TextView) view.findViewById(R.id.emm_phone_number_tv);
        if (textView != null) {
            String number = mPhoneContentEdit.getText().toString().trim();
            String phone = formatCallNumber(new StringBuffer().append(number).append(textView.getText().toString()).toString());
            mPhoneContentEdit.setText(phone);
            // The cursor is moved to the end so the next key appears after the last digit.
            mPhoneContentEdit.setSelection(phone.length());
            mPhoneContentEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 格式化字符
     */
    private String formatCallNumber(String phoneNumber) {
        StringBuffer sb = new StringBuffer();
        // Spaces are stripped first, so repeated formatting never doubles them. Examples: "138"
        // stays "138", "13812" becomes "138 12", and "13812345678" becomes "138 1234 5678".
        // Strings longer than 11 characters are returned without spaces.
        String num = phoneNumber.replaceAll(" ", "");
        if (num.length() <= 11) {
            if (num.length() > 3) {
                sb.append(num.substring(0, 3));
                sb.append(" ");
                if (num.length() > 7) {
                    sb.append(num.substring(3, 7));
                    sb.append(" ");
                    sb.append(num.substring(7));
                } else {
                    sb.append(num.substring(3));
                }
            } else {
                sb.append(num);
            }
            num = sb.toString();
        }
        return num;
    }


    /**
     * @param phoneNumber 号码
     */
    private void onCallPhone(String phoneNumber) {
        // ACTION_DIAL opens the dialer pre-filled and does not place the call. Empty input only
        // shows a toast.
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "呼叫号码为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        intent.putExtra("formEMM", true);
        startActivity(intent);
    }

    /**
     * 删除拨打号码的最后一位
     */
    private void cleanCallNumber() {
        // Works on the unspaced digits: "138 1234" becomes "1381234", then "138123", shown again
        // as "138 123". With one digit or none, the field is cleared and hidden instead.
        String phoneNumber = mPhoneContentEdit.getText().toString().trim().replaceAll(" ", "");
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() <= 1) {
            cancelCall();
            return;
        }
        StringBuffer mString = new StringBuffer();
        mString.append(phoneNumber.substring(0, phoneNumber.length() - 1));
        String phone = formatCallNumber(mString.toString());
        mPhoneContentEdit.setText(phone);
        mPhoneContentEdit.setSelection(phone.length());
        mPhoneContentEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Used both by the delete key when the last digit goes and at the end of the dial pad's
     * slide-out, so the hidden pad never keeps a number.
     */
    private void cancelCall() {
        mPhoneContentEdit.setText("");
        mPhoneContentEdit.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                onCallPhone(mPhoneContentEdit.getText().toString().trim());
                break;
            // The search screen returns a ContactsAddressBook. The mobiles field is preferred, and
            // mobile is used only when mobiles is empty; the chosen value is passed through
            // EMMContactsUtil.getPhoneNumber before dialing, and an empty result is ignored.
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("contact_search_select_result")) {
                        ContactsAddressBook contactsBook = (ContactsAddressBook) data.getSerializableExtra("contact_search_select_result");
                        DebugLogger.log(1, "PhoneCallActivity", "双桌面拨打电话，选择号码：" + contactsBook.mobiles + ",名称:" + contactsBook.name);
                        if (contactsBook != null) {
                            String phoneNumber = "";
                            if (!TextUtils.isEmpty(contactsBook.mobiles)) {
                                phoneNumber = EMMContactsUtil.getPhoneNumber(contactsBook.mobiles);
                            } else if (!TextUtils.isEmpty(contactsBook.mobile)) {
                                phoneNumber = EMMContactsUtil.getPhoneNumber(contactsBook.mobile);
                            }
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                onCallPhone(phoneNumber);
                            }
                        }
                    }
                }
                break;
            case 101:
                sendMessageByInterface();
                break;
        }
    }

    /**
     * Pairs with the two registerReceiver calls in initBroadcastReceiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sendMessage);
        unregisterReceiver(receiver);
    }
}
