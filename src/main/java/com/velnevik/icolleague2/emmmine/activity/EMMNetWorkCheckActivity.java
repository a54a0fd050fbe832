/*
 * Shows a security check screen with today's traffic split into mobile and Wi-Fi, the management
 * server connection state, and the current Wi-Fi network with its black/white-list status.
 * onCreate builds the views, then either loads data at once or, when DeviceManagerUtil.isNoSwitch
 * returns false, sends the user to usage-access settings and retries in onActivityResult. A
 * background thread gathers the traffic into the mobileData/wifiData strings, maxData and the two
 * per-slot lists. On Android M and above it uses NetworkStatsManager; below M it uses counters in
 * the "PhoneData" shared preferences plus live counters. The thread then posts a message to a
 * Handler on the main thread, which fills the total labels and draws a six-column chart of
 * four-hour slots.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.secure.event.util.EMMTrafficMonitorUtil;
import com.lanretia.secure.policy.net.EMMWifiManager;
import com.lanretia.tools.entity.EMMWifiInfo;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.util.DeviceManagerUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMSecureCheckUtil;
import com.velnevik.icolleague2.emmmine.util.TrafficUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * 安全检测-使用网络统计
 */
public class EMMNetWorkCheckActivity extends BaseActivity {
    private static final String TAG = "EMMNetWorkCheckActivity";
    private static final int READ_PHONE_STATE_REQUEST = 0x25;//动态获取权限请求码
    private TextView mDataOne;
    private TextView mDataTwo;
    private TextView mDataThree;
    private TextView mDataFour;
    private TextView mDataFive;
    private TextView mMobileData;
    private TextView mWifiData;
    private TextView mMoblieUnit;
    private TextView mWifiUnit;
    private LinearLayout mRootLayout;
    private LinearLayout mUnsupport;
    private LinearLayout mSupport;
    private ColumnChartView chart;           //图表
    private ColumnChartData data;
    private TextView details;                //点击查看详细统计信息
    private boolean hasAxes = false;         //是否显示坐标
    private boolean hasAxesNames = false;    //是否显示坐标名称
    private boolean hasLabels = false;       //是否显示柱状图顶部数据
    private boolean hasLabelForSelected = true;//点击是否显示数据
    private Toast toast;
    /**
     * Assigned on the main thread by whichever loader runs, before its worker thread starts; the
     * worker's run() dereferences it to post the finished message.
     */
    private Handler handler = null;
    private String mobileData;
    private String wifiData;
    /**
     * Larger of today's Wi-Fi and mobile byte totals, set by the worker thread and read by
     * generateSubcolumnsData to pick the y-axis scale.
     */
    private Long maxData;
    private TextView currentWIFI;
    private EMMWifiInfo curWiFi;
    private TextView mConnection;
    private TextView mBlackWifi;
    private ImageView mConLogo;
    private ImageView mWifiLogo;
    private EMMWifiManager mWifiManager;
    /**
     * Byte counts per four-hour slot for today, appended by the worker six at a time and plotted
     * by index 0 to 5.
     */
    private ArrayList<Long> mobileList = new ArrayList<>();
    private ArrayList<Long> wifiList = new ArrayList<>();
    private Toolbar mToolbar;
    private TextView mDesc;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.emm_activity_check);
        showBackButton();
        initView();
        // When isNoSwitch returns true, data loads immediately; otherwise the dialog opens
        // usage-access settings with request code 2, and loading waits for onActivityResult.
        if (DeviceManagerUtil.isNoSwitch(this)) {
            initData();
            getPhoneUseData();
        } else {
            EMMDialog.showDialog(this, getResources().getString(R.string.emm_secure_network_check_app_usage_authority), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivityForResult(intent, 2);
                    dialog.dismiss();
                }
            }, false);
        }
        // Listeners are attached on both branches, so the chart and details link work before data
        // arrives; tapping details early passes mobileData and wifiData as they are at that
        // moment, possibly null.
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the startActivityForResult in onCreate; the permission is checked
        // again here, and if it is still off the screen closes with a toast.
        if (requestCode == 2) {
            if (DeviceManagerUtil.isNoSwitch(this)) {
                initData();
                getPhoneUseData();
            } else {
                finish();
                Toast.makeText(EMMNetWorkCheckActivity.this, "请开启应用有权查看使用权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getPhoneUseData() {
        // Only the M-and-above branch shows the details link and swaps the unsupported panel for
        // the statistics panel; the older branch leaves their visibility as the layout sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android M 及以上的系统
            details.setVisibility(View.VISIBLE);
            mUnsupport.setVisibility(View.GONE);
            mSupport.setVisibility(View.VISIBLE);
            getMobileAndWifiDataOverAndroidM();
        } else {
            getMobileAndWifiDataUnderAndroidM();
        }
    }

    //将流量数据显示
    private void showTodayUseData() {
        // Both strings stay null until the worker has formatted them, so nothing is shown if
        // loading stopped before that point.
        if (mobileData != null && wifiData != null) {
            // Number and unit are split by the last two characters: for "12.5MB" the tail "MB"
            // starts with 'M', so "12.5" and "MB" are shown; for "512B" the tail "2B" starts with
            // a digit, so only the final character is dropped and the unit is "B".
            String newMobile = mobileData.substring(mobileData.length() - 2);
            String newWifi = wifiData.substring(wifiData.length() - 2);
            //判断后缀为K
            if (newMobile.charAt(0) == 'K') {
                mMobileData.setText(mobileData.substring(0, mobileData.length() - 2));
                mMoblieUnit.setText("KB");
            } else if (newMobile.charAt(0) == 'M') {
                //判断后缀为m
                mMobileData.setText(mobileData.substring(0, mobileData.length() - 2));
                mMoblieUnit.setText("MB");
            } else if (newMobile.charAt(0) == 'G') {
                //判断后缀为g
                mMobileData.setText(mobileData.substring(0, mobileData.length() - 2));
                mMoblieUnit.setText("GB");
            } else {
                //默认后缀为B
                mMobileData.setText(mobileData.substring(0, mobileData.length() - 1));
                mMoblieUnit.setText("B");
            }
            // Same suffix split as above, applied to the Wi-Fi string.
            if (newWifi.charAt(0) == 'K') {
                mWifiData.setText(wifiData.substring(0, wifiData.length() - 2));
                mWifiUnit.setText("KB");
            } else if (newWifi.charAt(0) == 'M') {
                mWifiData.setText(wifiData.substring(0, wifiData.length() - 2));
                mWifiUnit.setText("MB");
            } else if (newWifi.charAt(0) == 'G') {
                mWifiData.setText(wifiData.substring(0, wifiData.length() - 2));
                mWifiUnit.setText("GB");
            } else {
                mWifiData.setText(wifiData.substring(0, wifiData.length() - 1));
                mWifiUnit.setText("B");
            }
        }
    }

    //初始化监听器
    private void initListener() {
        chart.setOnValueTouchListener(new ValueTouchListener());//设置监听器
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EMMNetWorkCheckActivity.this, EMMStatisticsActivity.class);
                // The extra key is spelled "moblieData", so the receiving screen must read that
                // exact key.
                intent.putExtra("moblieData", mobileData);
                intent.putExtra("wifiData", wifiData);
                startActivity(intent);
            }
        });
    }

    //初始化数据
    private void initData() {
        setEMMConnectionState();//服务器连接状态
        showCurrentWifi();//当前连接Wifi
    }

    //Android M 及以上通过 NetworkStatsManager 获取当天流量
    private void getMobileAndWifiDataOverAndroidM() {
        // Runs off the main thread and touches no views; results go into fields that the handler
        // reads after the message arrives.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                DebugLogger.log(1, TAG, "获取流量统计中...");
                NetworkStatsManager networkStatsManager = (NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE);
                //获取手机里面的Id
                String subscriberId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
                NetworkStats.Bucket bucket;
                try {
                    //wifi流量统计
                    bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, "",
                            getTodayZero(), System.currentTimeMillis());
                    NetworkStats.Bucket bucket1 = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, subscriberId,
                            getTodayZero(), System.currentTimeMillis());
                    Long wifi = bucket.getRxBytes() + bucket.getTxBytes();
                    Long mobile = bucket1.getRxBytes() + bucket1.getTxBytes();
                    wifiData = TrafficUtils.getShowData(wifi);
                    mobileData = TrafficUtils.getShowData(mobile);
                    maxData = compareData(wifi, mobile);
                    // Six slots of 14400000 ms (4 hours) cover the whole day: i=0 spans
                    // 00:00–04:00 and i=5 spans 20:00–24:00, so slots after the current time reach
                    // into the future.
                    for (int i = 0; i < 6; i++) {
                        bucket1 = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, subscriberId,
                                getTodayZero() + i * 14400000, getTodayZero() + (i + 1) * 14400000);
                        Long data = bucket1.getRxBytes() + bucket1.getTxBytes();
                        mobileList.add(data);
                    }
                    for (int i = 0; i < 6; i++) {
                        bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, subscriberId,
                                getTodayZero() + i * 14400000, getTodayZero() + (i + 1) * 14400000);
                        Long data = bucket.getRxBytes() + bucket.getTxBytes();
                        wifiList.add(data);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                    DebugLogger.log(3, TAG, "获取流量出现" + ex + "异常");
                }
                // handler is read here on the worker thread; it was assigned before the thread was
                // started.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };
        try {
            // The no-argument Handler binds to the calling thread's Looper; this method is called
            // from onCreate or onActivityResult on the main thread, so handleMessage may update
            // views. It must be assigned before start(), because run() uses it.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        showTodayUseData();
                        generateSubcolumnsData();
                        DebugLogger.log(1, TAG, "已获取当天流量统计数据");
                    }
                }
            };
            new Thread(r).start();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.log(3, TAG, "获取流量出现" + e + "异常");
        }
    }

    /**
     * Returns the larger of two byte counts, and the first argument on a tie; for 300 and 120 it
     * returns 300.
     */
    private Long compareData(Long wifi, Long mobile) {
        Long data;
        if (wifi.equals(mobile)) {
            data = wifi;
        } else if (wifi > mobile) {
            data = wifi;
        } else {
            data = mobile;
        }
        return data;
    }

    private void getMobileAndWifiDataUnderAndroidM() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                DebugLogger.log(1, TAG, "获取流量统计中...");
                // MODE_MULTI_PROCESS makes the preferences file be reloaded when opened, so values
                // saved from other processes are seen.
                SharedPreferences sharedPreferences = getSharedPreferences("PhoneData",
                        Context.MODE_MULTI_PROCESS);
                long mobile;
                // On Wi-Fi the stored "mobile" value is used as is; off Wi-Fi the live mobile
                // rx+tx counters are added to the stored "mobiles" base. Wi-Fi is then the rest:
                // stored "allData" plus live total counters minus that mobile figure.
                if (TrafficUtils.isWifi(EMMNetWorkCheckActivity.this)) {
                    mobile = sharedPreferences.getLong("mobile", 0);
                } else {
                    mobile = sharedPreferences.getLong("mobiles", 0) + (EMMTrafficMonitorUtil.getMobileRxBytes() + EMMTrafficMonitorUtil.getMobileTxBytes());
                }
                long wifi = sharedPreferences.getLong("allData", 0) + (EMMTrafficMonitorUtil.getTotalRxBytes() + EMMTrafficMonitorUtil.getTotalTxBytes()) - mobile;
                mobileData = TrafficUtils.getShowData(mobile);
                wifiData = TrafficUtils.getShowData(wifi);
                maxData = compareData(mobile, wifi);
                for (int i = 0; i < 6; i++) {
                    // Each slot is the difference of two stored readings, the key with a trailing
                    // "1" minus the key without it: for i=2, "fourHourMobile21" minus
                    // "fourHourMobile2". Missing keys read as 0.
                    long mobileItem = sharedPreferences.getLong("fourHourMobile" + i + "1", 0) - sharedPreferences.getLong("fourHourMobile" + i, 0);
                    long wifiItem = sharedPreferences.getLong("fourHourWifi" + i + "1", 0) - sharedPreferences.getLong("fourHourWifi" + i, 0);
                    mobileList.add(mobileItem);
                    wifiList.add(wifiItem);
                }
                Message msg = handler.obtainMessage();
                // what = 1 is matched only by the handler this method creates, just as 0 is
                // matched by the M-and-above handler.
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        try {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        showTodayUseData();
                        generateSubcolumnsData();
                        DebugLogger.log(1, TAG, "已获取当天流量统计数据");
                    }
                }
            };
            new Thread(r).start();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.log(3, TAG, "获取流量出现" + e + "异常");
        }
    }

    /**
     * Uses Calendar.getInstance(), so midnight is taken in the device's default time zone; the
     * round trip through date returns the same millis as calendar.getTimeInMillis().
     */
    public static long getTodayZero() {
        Date date = new Date();
        long interval = 1000 * 60 * 60 * 24;
        // 本地时区当天零点
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        date.setTime(calendar.getTimeInMillis());
        return date.getTime();
    }

    //设置TextView显示
    private void setTextView(String one, String two, String three, String four, String five) {
        mDataOne.setText(one);
        mDataTwo.setText(two);
        mDataThree.setText(three);
        mDataFour.setText(four);
        mDataFive.setText(five);
    }

    //产生柱状图数据
    private void generateSubcolumnsData() {
        int height = 0;                        //用于在柱状图显示最大流量值
        if (mobileData != null && wifiData != null) {
            // Converts maxData to whole MiB by integer division (1048576 = 1024 × 1024) and picks
            // a scale. For 300 MiB the second range applies, the labels go up to 500M and the
            // viewport top is 500.
            int data = (int) (maxData / (1048576));
            if (data <= 100) {
                setTextView("0", "25M", "50M", "75M", "100M");
                height = 100;
            } else if (data > 100 & data <= 500) {
                setTextView("0", "125M", "250M", "375M", "500M");
                height = 500;
            } else {
                setTextView("0", "250M", "500M", "750M", "1G");
                height = 1000;
            }
        } else {
            setTextView("0", "25M", "50M", "75M", "100M");
        }
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        int color1 = getResources().getColor(R.color.blue_color);
        int color2 = getResources().getColor(R.color.colorOrange);
        // Always builds six columns, one per four-hour slot, each with a mobile subcolumn (color1)
        // then a Wi-Fi one (color2). Missing list entries plot as 0, and bytes become whole MiB by
        // long division, so 3,500,000 bytes plots as 3.
        for (int i = 0; i < 6; ++i) {
            values = new ArrayList<SubcolumnValue>();
            values.add(new SubcolumnValue((i < mobileList.size() ? mobileList.get(i) : 0L) / (1048576), color1));
            values.add(new SubcolumnValue((i < wifiList.size() ? wifiList.get(i) : 0L) / (1048576), color2));
            Column column = new Column(values);
            column.setHasLabels(hasLabels);//以数字的形式显示
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }
        data = new ColumnChartData(columns);
        if (!hasAxes) {
            Axis axisX = new Axis().setHasLines(false);
            Axis axisY = new Axis().setHasLines(false);
            if (hasAxesNames) {
                axisX.setName("Axis X");
                axisY.setName("Axis Y");
            }
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }
        //设置柱状占图表的比例
        data.setFillRatio(0.25f);
        chart.setColumnChartData(data);
        //设置图表展示的最大视图   左边，顶部，右边，底部
        Viewport v = chart.getCurrentViewport();
        v.top = height;
        chart.setMaximumViewport(v);
        //设置图表展示是的视图
        chart.setCurrentViewport(v);
    }

    /**
     * 显示toast
     */
    public void showToast(String text) {
        // One Toast is reused, so later selections change its text and show it again instead of
        // creating a new one.
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Attached in initListener: selecting a subcolumn shows its value in a toast, and deselecting
     * does nothing.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            // The value is printed through SubcolumnValue's toString.
            showToast("Selected: " + value);
        }

        @Override
        public void onValueDeselected() {

        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Only looks up views; it must run before initData, getPhoneUseData and initListener,
        // which dereference these fields.
        setTitle(getResources().getString(R.string.emm_secure_network_check));
        mDataOne = (TextView) findViewById(R.id.emm_data_show_tv_one);
        mDataTwo = (TextView) findViewById(R.id.emm_data_show_tv_two);
        mDataThree = (TextView) findViewById(R.id.emm_data_show_tv_three);
        mDataFour = (TextView) findViewById(R.id.emm_data_show_tv_four);
        mDataFive = (TextView) findViewById(R.id.emm_data_show_tv_five);
        mMobileData = (TextView) findViewById(R.id.emm_net_work_mobile_data);
        mWifiData = (TextView) findViewById(R.id.emm_net_work_wifi_data);
        mMoblieUnit = (TextView) findViewById(R.id.emm_check_mobile_unit);
        mWifiUnit = (TextView) findViewById(R.id.emm_check_wifi_unit);
        details = (TextView) findViewById(R.id.check_tv_detail);
        currentWIFI = (TextView) findViewById(R.id.emm_net_check_tv_wifi);
        chart = (ColumnChartView) findViewById(R.id.check_le_chart);
        mConnection = (TextView) findViewById(R.id.emm_net_check_tv_connection);
        mConLogo = (ImageView) findViewById(R.id.emm_net_check_iv_connection);
        mBlackWifi = (TextView) findViewById(R.id.emm_net_check_bt_black_wifi);
        mWifiLogo = (ImageView) findViewById(R.id.emm_net_check_iv_wifi);
        mUnsupport = (LinearLayout) findViewById(R.id.emm_check_devices_unsupport);
        mSupport = (LinearLayout) findViewById(R.id.emm_check_statistics);
        mDesc = (TextView) findViewById(R.id.emm_check_unsupport_desc);
    }

    /**
     * 设置当前连接状态
     */
    private void setEMMConnectionState() {
        boolean mEMMConnection = MDMUtils.isMDMConnecting();     //判断管理服务器是否连接
        setServerConnectionState(mEMMConnection);
    }

    /**
     * 设置界面服务器连接状态显示
     *
     * @param mEMMConnection 服务器是否连接
     */

    private void setServerConnectionState(boolean mEMMConnection) {
        if (mEMMConnection) {
            mConnection.setText(getString(R.string.emm_secure_mdm_state_connecting));
            mConnection.setTextColor(getResources().getColor(R.color.light_gray_text_color));
            mConLogo.setImageDrawable(getResources().getDrawable(R.drawable.emm_mine_icon_checked));
        } else {
            mConnection.setText(getString(R.string.emm_secure_mdm_state_unconnected));
            mConnection.setTextColor(getResources().getColor(R.color.leftslide_red_text_color));
            mConLogo.setImageDrawable(getResources().getDrawable(R.drawable.emm_mine_icon_exclaimation));
        }
    }

    /**
     * 显示当前wifi连接信息
     */
    public void showCurrentWifi() {
        String ssid = "";
        mWifiManager = EMMWifiManager.getInstance(getApplicationContext());  //初始化wifi管理器
        String curWifi = mWifiManager.getCurrentSSID();          //获取当前wifi的名称
        int color = 0;
        // null, empty and "0x" all count as not connected; then the list label is hidden and the
        // not-connected string is shown in red.
        if (curWifi == null || "".equals(curWifi) || "0x".equals(curWifi)) {
            ssid = getResources().getString(R.string.emm_securepolicy_not_connected);  //当前不在连接wifi状态
            color = getResources().getColor(R.color.leftslide_red_text_color);
            mWifiLogo.setImageDrawable(getResources().getDrawable(R.drawable.emm_mine_icon_exclaimation));
            mBlackWifi.setVisibility(View.GONE);
        } else {
            // Removes every double quote, so a name reported wrapped in quotes is shown without
            // them.
            ssid = curWifi.replaceAll("\"", "");
            //防止名称带上引号
            color = getResources().getColor(R.color.light_gray_text_color);
            mWifiLogo.setImageDrawable(getResources().getDrawable(R.drawable.emm_mine_icon_checked));
            // Result codes: 0 and 1 hide the warning label, 2 shows the black-list text, and any
            // other value shows the out-of-white-list text.
            int wlBlFlag = EMMSecureCheckUtil.getInstance(this).wifiBlackListCheck();
            switch (wlBlFlag) {
                case 0:
                case 1:
                    mBlackWifi.setVisibility(View.GONE);
                    break;
                case 2:
                    mBlackWifi.setText(getResources().getText(R.string.emm_mine_black_menu));
                    mBlackWifi.setVisibility(View.VISIBLE);
                    break;
                default:
                    mBlackWifi.setText(getResources().getText(R.string.emm_mine_out_of_white_menu));
                    mBlackWifi.setVisibility(View.VISIBLE);
                    break;
            }
        }
        //判断当前的wifi信息是否在wifi容器里面
        if (EMMWifiManager.wifiInfoBeans != null) {
            curWiFi = EMMWifiManager.wifiInfoBeans.get(ssid);
        }
        currentWIFI.setText(ssid);      //设置显示
        currentWIFI.setTextColor(color);
    }


    /**
     * Static entry point that starts this screen with a "title" extra, while initView sets the
     * title from a string resource.
     */
    public static void launch(Context context, String title) {
        Intent intent = new Intent(context, EMMNetWorkCheckActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

}
