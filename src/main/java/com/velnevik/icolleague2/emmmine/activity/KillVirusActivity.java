/*
 * Runs a virus scan of installed apps and shows the results as they arrive. The activity registers
 * itself with VirusManageControlUtil as the VirusHandler, and the start button calls
 * scanInstalledSoftware. From then on the handler callbacks drive the screen: beforeScanHandler
 * sizes the progress ring, scanningHandler adds each reported package to the shown list and, if
 * dangerous, to the danger list, and afterScanHandler either shows the all-clear state or opens
 * LoopholeActivity with the danger packages. The isSafe flag, both package lists and scanTotal are
 * shared across these callbacks. initData resets the screen both at start and when a scan is
 * cancelled.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretia.secure.scan.VirusHandler;
import com.lanretia.secure.scan.VirusManageControlUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.ScanVirusAdapter;
import com.velnevik.icolleague2.emmmine.bean.AppPackageInfo;
import com.velnevik.icolleague2.emmmine.util.CustomDialog;
import com.velnevik.icolleague2.emmmine.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class KillVirusActivity extends BaseActivity implements VirusHandler {

    public static final String TAG = "KillVirusActivity";

    private ImageButton backIBtn;
    private TextView titleTv;
    private ListView resultListView;
    private ImageView scanEmptyView;
    private Button startScanBtn;
    private ImageView promptyIv;
    private ImageView scanSafeIv;
    private ImageView scanSafePromptyIv;
    private Button cancelScanBtn;
    private RoundProgressBar roundProgressBar;

    private RelativeLayout scanBodyLayout;
    private RelativeLayout headerBarLayout;

    /**
     * Every package reported so far in this scan, safe and danger alike, in arrival order; it is
     * the list the adapter displays.
     */
    private ArrayList<AppPackageInfo> packageInfoList;
    /**
     * Reset to true by beforeScanHandler and cleared by the first danger package in
     * scanningHandler; afterScanHandler reads it to choose between the all-clear view and
     * LoopholeActivity.
     */
    private boolean isSafe = true;

    private ScanVirusAdapter scanVirusAdapter;

    /**
     * Holds only the danger packages, which are later handed to LoopholeActivity. It is replaced
     * by initData and by the start button.
     */
    private ArrayList<AppPackageInfo> virusPackageList;

    /**
     * Number of packages in the current scan, set in beforeScanHandler. Zero before any scan.
     */
    private int scanTotal;

    /**
     * Must run before initData and initListeners, which use every view looked up here.
     */
    public void initView() {
        backIBtn = this.findViewById(R.id.title_action_left);
        titleTv = this.findViewById(R.id.title_content);
        resultListView = this.findViewById(R.id.lv_set_scan_virus_result);
        scanEmptyView = this.findViewById(R.id.layout_set_scan_virus_empty);
        startScanBtn = this.findViewById(R.id.start_scan_virus_btn);
        cancelScanBtn = this.findViewById(R.id.cancel_scan_virus_btn);
        roundProgressBar = this.findViewById(R.id.rpb_set_scan_virus_bar);
        promptyIv = this.findViewById(R.id.iv_set_scan_prompt);
        scanSafeIv = this.findViewById(R.id.iv_set_scan_safe_bg);
        scanSafePromptyIv = this.findViewById(R.id.iv_set_scan_safe_prompt);

        scanBodyLayout = this.findViewById(R.id.layout_scan_set_up_body);
        headerBarLayout = this.findViewById(R.id.title);
    }

    /**
     * Puts the screen in its ready state: empty result list with the empty view, progress at zero,
     * in-progress background colour and an enabled start button. It is also the reset used when a
     * scan is cancelled from the dialog; it replaces both package lists but leaves scanTotal and
     * isSafe unchanged.
     */
    public void initData() {
        backIBtn.setVisibility(View.VISIBLE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(getResources().getString(R.string.emm_setting_scan_virus));
        resultListView.setEmptyView(scanEmptyView);
        // The adapter starts with no list; scanningHandler supplies packageInfoList as results
        // arrive.
        scanVirusAdapter = new ScanVirusAdapter(this, null);
        resultListView.setAdapter(scanVirusAdapter);
        packageInfoList = new ArrayList<AppPackageInfo>();
        virusPackageList = new ArrayList<AppPackageInfo>();
        scanBodyLayout.setBackgroundResource(R.color.scan_doing_bg_color);
        headerBarLayout.setBackgroundResource(R.color.scan_doing_bg_color);
        roundProgressBar.setVisibility(View.VISIBLE);
        scanSafeIv.setVisibility(View.GONE);
        scanSafePromptyIv.setVisibility(View.GONE);
        startScanBtn.setVisibility(View.VISIBLE);
        startScanBtn.setEnabled(true);
        cancelScanBtn.setVisibility(View.GONE);
        startScanBtn.setText(getResources().getString(R.string.emm_setting_start_scanning));
        roundProgressBar.setProgress(0);
        promptyIv.setVisibility(View.GONE);
    }

    public void initListeners() {
        backIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh lists, so a re-scan neither shows packages from the previous run nor hands
                // them to LoopholeActivity.
                packageInfoList = new ArrayList<AppPackageInfo>();
                virusPackageList = new ArrayList<AppPackageInfo>();
                VirusManageControlUtil.scanInstalledSoftware();
                roundProgressBar.setVisibility(View.VISIBLE);
                scanSafeIv.setVisibility(View.GONE);
                scanSafePromptyIv.setVisibility(View.GONE);
                scanBodyLayout.setBackgroundResource(R.color.scan_doing_bg_color);
                headerBarLayout.setBackgroundResource(R.color.scan_doing_bg_color);
                // During a scan only the cancel button is visible; afterScanHandler or a cancel
                // swaps the buttons back.
                startScanBtn.setVisibility(View.GONE);
                cancelScanBtn.setVisibility(View.VISIBLE);
            }
        });
        cancelScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored once progress reaches the package count, so no cancel dialog
                // appears at the end of a scan.
                if (scanTotal == 0 || roundProgressBar.getProgress() < scanTotal) {
                    // With 5 packages and progress at 3, the scan is paused here and the dialog
                    // decides what happens next; before beforeScanHandler has run, scanTotal is 0,
                    // so a tap pauses the scan.
                    VirusManageControlUtil.pauseScanInstalledSoftware();
                    showCancelScanDialog();
                }
            }
        });
    }

    /**
     * The scan stays paused while this dialog is open, and each button ends the pause. The button
     * labelled with emm_securepolicy_deny resumes scanning; the one labelled with
     * emm_securepolicy_yes resets the screen and stops the scan.
     */
    public void showCancelScanDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(KillVirusActivity.this);
        customBuilder.setMessage(getResources().getString(R.string.emm_setting_your_phone_risk) + "\n" + getResources().getString(R.string.emm_setting_whether_cancel_scan))
                .setGravity(Gravity.CENTER)
                .setPositiveButton(getResources().getString(R.string.emm_securepolicy_deny), new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        VirusManageControlUtil.continueScanInstalledSoftware();
                    }
                }).setNegativeButton(getResources().getString(R.string.emm_securepolicy_yes), new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // stopScanHandler is empty, so this reset is the only cleanup after a cancel and
                // restores the start button.
                initData();
                VirusManageControlUtil.stopScanInstalledSoftware();
            }
        });
        customBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Registers this activity as both the context and the VirusHandler before setContentView
        // runs; the callbacks below check the views for null before using most of them.
        VirusManageControlUtil.initVirusManage(this, this);
        setContentView(R.layout.emm_activity_kill_virus);
        initView();
        initData();
        initListeners();
    }

    /**
     * The continue, repository, pause, stop and process callbacks do nothing; pausing and stopping
     * are handled through the cancel dialog instead.
     */
    @Override
    public void continueScanHandler(Context context) {
    }

    @Override
    public void afterUpdateRepositoryHandler(Context context) {
    }

    @Override
    public void pauseScanHandler(List<PackageInfo> safePackageList, List<PackageInfo> dangerPackageList, Context context) {
    }

    @Override
    public void stopScanHandler(List<PackageInfo> safePackageList, List<PackageInfo> dangerPackageList, Context context) {
    }

    @Override
    public void processVirusSoftwareHandler(List<PackageInfo> safePackageList, List<PackageInfo> dangerPackageList, Context context) {
    }

    /**
     * Keeps only the package name from the reported PackageInfo and tags the entry as SAFE_TYPE or
     * DANGER_TYPE; it never returns null.
     */
    private AppPackageInfo parsePackageInfo(PackageInfo packageInfo, boolean isSafeType) {
        AppPackageInfo appPackageInfo = new AppPackageInfo();
        if (isSafeType) {
            appPackageInfo.setPackageType(AppPackageInfo.PackageType.SAFE_TYPE);
        } else {
            appPackageInfo.setPackageType(AppPackageInfo.PackageType.DANGER_TYPE);
        }
        appPackageInfo.setPackageName(packageInfo.packageName);
        return appPackageInfo;
    }

    @Override
    public void timeoutHandler(Context context) {
        // Both error callbacks close the progress dialog opened by beforeScanHandler, then show a
        // centred toast.
        DialogUtil.getInstance().cancelProgressDialog();
        DialogUtil.showCustomToast(context, this.getResources().getString(R.string.emm_securepolicy_connection_timedout), Gravity.CENTER);
    }

    @Override
    public void networkInterruptionHandler(Context context) {
        DialogUtil.getInstance().cancelProgressDialog();
        DialogUtil.showCustomToast(context, this.getResources().getString(R.string.emm_setting_no_network_available), Gravity.CENTER);
    }

    @Override
    public void beforeScanHandler(List<PackageInfo> packageList, Context context) {
        // scanTotal and the ring maximum both equal the package count, so progress reaching it
        // marks the end of the scan; for example, 40 packages give a maximum of 40.
        scanTotal = packageList.size();
        if (null != roundProgressBar) {
            roundProgressBar.setMax(packageList.size());
        }
        if (null != startScanBtn) {
            // The start button stays disabled until afterScanHandler enables it again.
            startScanBtn.setEnabled(false);
        }
        isSafe = true;
        // This waiting dialog stays up until the first scanningHandler call or an error callback
        // closes it.
        DialogUtil.getInstance().showProgressDialog(KillVirusActivity.this);
    }

    @Override
    public void scanningHandler(int i, int j, PackageInfo safePackage, PackageInfo dangerPackage, Context context) {
        DialogUtil.getInstance().cancelProgressDialog();
        if (null != promptyIv) {
            promptyIv.setVisibility(View.VISIBLE);
        }
        if (null != roundProgressBar) {
            // j is used as the number of packages done, and i is not used; with a maximum of 40, j
            // = 10 fills a quarter of the ring.
            roundProgressBar.setProgress(j);
        }
        if (null != safePackage) {
            AppPackageInfo appPackageInfo = parsePackageInfo(safePackage, true);
            if (null != appPackageInfo) {
                packageInfoList.add(appPackageInfo);
            }
        }
        // A danger package goes into both lists, packageInfoList for display and virusPackageList
        // for LoopholeActivity, and it marks the whole scan unsafe.
        if (null != dangerPackage) {
            isSafe = false;
            AppPackageInfo appPackageInfo = parsePackageInfo(dangerPackage, false);
            if (null != appPackageInfo) {
                packageInfoList.add(appPackageInfo);
                virusPackageList.add(appPackageInfo);
            }
        }
        if (null != scanVirusAdapter) {
            // The whole list is handed over after each package, so the view reflects every result
            // so far.
            scanVirusAdapter.setPackageList(packageInfoList);
        }
        if (null != packageInfoList && !packageInfoList.isEmpty()) {
            if (null != resultListView) {
                // Scrolls to the last row so the newest result stays in view.
                resultListView.setSelection(packageInfoList.size() - 1);
            }
        }
    }

    @Override
    public void afterScanHandler(List<PackageInfo> safePackageList, List<PackageInfo> dangerPackageList,
                                 Context context) {
        if (null != promptyIv) {
            promptyIv.setVisibility(View.GONE);
        }
        if (null != startScanBtn) {
            startScanBtn.setEnabled(true);
            startScanBtn.setVisibility(View.VISIBLE);
            startScanBtn.setText(getResources().getString(R.string.emm_setting_re_scan));
            cancelScanBtn.setVisibility(View.GONE);
        }
        // If no danger package was seen, the ring is hidden and the finished colours and safe
        // images are shown. Otherwise the danger packages go to LoopholeActivity.
        if (isSafe) {
            roundProgressBar.setProgress(0);
            roundProgressBar.setVisibility(View.GONE);
            scanSafeIv.setVisibility(View.VISIBLE);
            scanSafePromptyIv.setVisibility(View.VISIBLE);
            scanBodyLayout.setBackgroundResource(R.color.scan_finish_bg_color);
            headerBarLayout.setBackgroundResource(R.color.scan_finish_bg_color);
        } else {

            Intent intent = new Intent(this, LoopholeActivity.class);
            // Sent as a Serializable ArrayList under the key that LoopholeActivity reads in
            // initData.
            intent.putExtra("virusPackageList", virusPackageList);
            startActivity(intent);
        }
    }

}
