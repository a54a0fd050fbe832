/*
 * Shows the name of the Wi-Fi network the phone is on and lets the user switch between two
 * EMMWiFiFragment pages through a radio group. The pages are created with arguments 1 and 2 and
 * tagged "inside" and "outside". onCreate binds the views, gets the EMMWifiManager singleton,
 * starts a scan, opens the "outside" page and only then attaches the tab listener. onResume
 * refreshes the SSID label. The matching EMMWifiInfo is kept in curWiFi and exposed through
 * getCurWiFi, while setCurrentWiFiText lets other code overwrite the label.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanretia.secure.policy.net.EMMWifiManager;
import com.lanretia.tools.entity.EMMWifiInfo;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.fragment.EMMWiFiFragment;

public class EMMChooseWiFiActivity extends BaseActivity {
    private TextView mCurrentWifiTv;
    private FragmentManager fm;
    private RadioGroup mainTab;
    private String mCurTag;
    private final String TAG_INSIDE = "inside";
    private final String TAG_OUTSIDE = "outside";
    private EMMWifiManager mWifiManager;
    /**
     * Entry from the static EMMWifiManager.wifiInfoBeans map keyed by the cleaned SSID; it keeps
     * its previous value when that map is null.
     */
    private EMMWifiInfo curWiFi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_switch_wifi);
        setTitle(getString(R.string.mine_wifi));
        showBackButton();
        initView();
        // setData needs the views from initView, and it opens the first page directly, so the tab
        // listener attached afterwards is not involved in that first switch.
        setData();
        initListenter();
    }

    private void initListenter() {
        mainTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.action_inside) {
                    switchFragment(TAG_INSIDE);

                } else if (checkedId == R.id.action_outside) {
                    switchFragment(TAG_OUTSIDE);
                }
            }
        });

    }

    private void setData() {
        mWifiManager = EMMWifiManager.getInstance(getApplicationContext());
        mWifiManager.startScan();
        // Opens the "outside" page first; showCurrentWifi in onResume relies on mWifiManager, but
        // it fetches the singleton again itself.
        switchFragment(TAG_OUTSIDE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCurrentWifi();
    }

    /**
     * function:切换fragment
     */
    private void switchFragment(String position) {
        mCurTag = position;
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The variable names are crossed: withinFragment holds the page tagged "outside" and
        // outsideFragment holds the page tagged "inside".
        Fragment withinFragment = fm
                .findFragmentByTag(TAG_OUTSIDE);
        Fragment outsideFragment = fm
                .findFragmentByTag(TAG_INSIDE);
        if (position.equals(TAG_INSIDE)) {
            if (outsideFragment != null) {
                transaction.show(outsideFragment);

            } else {
                // On the first visit to the inside tab there is no fragment with that tag yet, so
                // it is created with argument 1 and tagged so that later lookups find it and only
                // show or hide it.
                EMMWiFiFragment insideFragment = EMMWiFiFragment.newInstance(1);
                transaction.add(R.id.fragment_container, insideFragment, TAG_INSIDE);
            }
            if (withinFragment != null) {
                transaction.hide(withinFragment);
            }
        } else {
            // Adding each page once and then only hiding or showing it keeps both pages and their
            // state alive across tab switches.
            if (outsideFragment != null) {
                transaction.hide(outsideFragment);
            }

            if (withinFragment != null) {
                transaction.show(withinFragment);
            } else {
                EMMWiFiFragment outsideFragment2 = EMMWiFiFragment.newInstance(2);
                transaction.add(R.id.fragment_container, outsideFragment2, TAG_OUTSIDE);
            }

        }
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state, at the cost of losing this change if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * function:展示当前连接的wifi信息
     *
     */
    public void showCurrentWifi() {
        mWifiManager = EMMWifiManager.getInstance(getApplicationContext());
        String currentSSID = mWifiManager.getCurrentSSID();
        // A null, empty or "0x" SSID is treated as not connected and replaced by the localized
        // not-connected text.
        if (currentSSID == null || "".equals(currentSSID) || "0x".equals(currentSSID)) {
            currentSSID = getResources().getString(R.string.emm_securepolicy_not_connected);
        } else {
            // Removes every double quote, so "\"Office\"" becomes Office; the label and the map
            // lookup both use this bare name.
            currentSSID = currentSSID.replaceAll("\"", "");
        }
        if(EMMWifiManager.wifiInfoBeans != null){
            // When not connected, the lookup key is the not-connected text, so the result depends
            // on whether the map has such a key.
            curWiFi = EMMWifiManager.wifiInfoBeans.get(currentSSID);
        }
        mCurrentWifiTv.setText(currentSSID);
    }

    private void initView() {
        mCurrentWifiTv = (TextView) findViewById(R.id.switch_wifi_current_wifi);
        mainTab = (RadioGroup) findViewById(R.id.actions_parent);
    }

    public EMMWifiInfo getCurWiFi() {
        return curWiFi;
    }

    public void setCurrentWiFiText(String text) {
        mCurrentWifiTv.setText(text);
    }
}
