/*
 * Lists the danger packages found by KillVirusActivity and lets the user uninstall them. initData
 * reads the list from the launching intent, and the clean button opens the system uninstall screen
 * for each package. onResume runs again after those screens close; it drops packages that are no
 * longer installed and refreshes the count. Once none remain, it moves on to
 * ClearCompleteActivity.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.ScanVirusAdapter;
import com.velnevik.icolleague2.emmmine.bean.AppPackageInfo;

import java.util.ArrayList;

public class LoopholeActivity extends BaseActivity {

    private Button cleanerBtn;
    private ListView resultListView;
    private TextView scanDangerPromptyTv;
    private TextView titleTv;
    private TextView mBackTv;

    /**
     * Starts empty, so the screen shows a zero count when the intent carries no list; initData
     * replaces it with the intent's list when one is present.
     */
    private ArrayList<AppPackageInfo> virusPackageList = new ArrayList<>();

    private ScanVirusAdapter scanVirusAdapter;

    public void initView() {
        scanDangerPromptyTv = this.findViewById(R.id.iv_set_scan_danger_prompt);
        resultListView = this.findViewById(R.id.lv_set_scan_virus_result);
        cleanerBtn = this.findViewById(R.id.start_scan_virus_btn);
        mBackTv = this.findViewById(R.id.header_bar_tv_back);
        titleTv = this.findViewById(R.id.header_bar_tv_title);
    }

    public void initData() {
        mBackTv.setVisibility(View.VISIBLE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(getResources().getString(R.string.emm_setting_a_key_to_clean_up));
        // The key must match the one KillVirusActivity uses in afterScanHandler.
        if(null!=getIntent() && null!= getIntent().getSerializableExtra("virusPackageList")){
            virusPackageList = (ArrayList<AppPackageInfo>)getIntent().getSerializableExtra("virusPackageList");
        }
        scanVirusAdapter = new ScanVirusAdapter(this, virusPackageList);
        resultListView.setAdapter(scanVirusAdapter);
        // The count is passed to the format resource as a string argument; for example, 3 packages
        // give "3".
        scanDangerPromptyTv.setText(getResources().getString(R.string.emm_setting_found_key_vulnerability, "" + virusPackageList.size()));
    }

    public void initListeners() {
        cleanerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.getInstance().showProgressDialog(v.getContext());
                // Sends one ACTION_DELETE intent per package with a package: URI, each asking the
                // system to uninstall that app, which the user must confirm.
                for (AppPackageInfo appPackageInfo : virusPackageList) {
                    String packageName = appPackageInfo.getPackageName();
                    Intent deleteIntent = new Intent();
                    deleteIntent.setAction(Intent.ACTION_DELETE);
                    deleteIntent.setData(Uri.parse("package:" + packageName));
                    startActivity(deleteIntent);
                }
                // The dialog closes as soon as the intents are sent, not when the uninstalls
                // finish; onResume does the follow-up.
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens a new KillVirusActivity and closes this one, so the scan screen
                // starts fresh.
                Intent intent= new Intent(LoopholeActivity.this, KillVirusActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_loophole);
        initView();
        initData();
        initListeners();
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(null != virusPackageList){
            // Removals are collected first and applied after the loop, because removing from
            // virusPackageList while iterating over it would throw
            // ConcurrentModificationException.
            ArrayList<AppPackageInfo> needRemovePackageList = new ArrayList<>();
            for (AppPackageInfo appPackageInfo : virusPackageList) {
                try {
                    // Throws if the package has been uninstalled meanwhile
                    getPackageManager().getPackageInfo(appPackageInfo.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    needRemovePackageList.add(appPackageInfo);
                    e.printStackTrace();
                }
            }
            // Acts only when something was removed. For example, 3 listed with 1 uninstalled gives
            // a count of 2 and a redraw; an empty list replaces this screen with the
            // clear-complete one.
            if(!needRemovePackageList.isEmpty()){
                virusPackageList.removeAll(needRemovePackageList);
                scanDangerPromptyTv.setText(getResources().getString(R.string.emm_setting_found_key_vulnerability, "" + virusPackageList.size()));
                scanVirusAdapter.notifyDataSetChanged();
                if(virusPackageList.isEmpty()){
                    Intent intent = new Intent(this, ClearCompleteActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

}
