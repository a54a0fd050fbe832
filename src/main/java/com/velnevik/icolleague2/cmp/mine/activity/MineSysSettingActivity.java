/*
 * Builds a settings screen whose rows come from the menu groups in InitConfig's systemSettingList,
 * inflating one row per MenuItem into the mine_setting_parent layout and adding a spacer after
 * each group. onCreate runs initView, initMenu, initListeners and initData in that order, so the
 * header views exist before the back listener and title are set. initMenu stores certain rows'
 * widgets (cache size, version, connect and device-manager controls) in fields that later
 * callbacks update. Each row's id picks an action number, which decides its click handler, its tag
 * and which extra widgets it shows. The clear-cache row asks for confirmation, clears on a
 * background task and refreshes the size; the check-update row queries ICUpdateUtil and shows
 * either the new version or a no-update dialog.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.bean.UpdateResponseBean;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICUpdateUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.cmp.mine.util.ICItemClickUtil;
import com.velnevik.icolleague2.cmp.mine.view.ClearCacheDialog;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItem;
import com.velnevik.icolleague2.utils.initdata.MineMenuGroup;
import com.velnevik.icolleague2.view.CheckUpdateInfoDialog;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.List;

/**
 * Activity that keeps references to the row widgets it must update after initMenu; addItem,
 * activateDeviceManager, inactivateDeviceManager, initMDMConnect and checkICUpdate are protected,
 * so a subclass can override them.
 */
public class MineSysSettingActivity extends BaseActivity {

    protected TextView mTitleTv;
    /**
     * mCacheTv is set only when a row with id icolleague-clearcache is built, which is why the
     * clear task's post step checks it for null.
     */
    protected TextView mBackTv,mCacheTv;
    /**
     * mConnectBtn is set only by the emm-connectserver row, and mActivation and mDeactivate only
     * by the emm-devicemanager row; each stays null when its row is absent or addItem rejects it.
     */
    protected TextView mActivation, mDeactivate, mConnectBtn;
    /**
     * Status icon of the emm-devicemanager row, assigned in initMenu together with mActivation.
     */
    protected ImageView mManagerState;
    protected TextView mServerState;
    protected ImageView mMdmAssistIcon;
    protected TextView mMdmAssistVersion;
    /**
     * Extra text view of the icolleague-checkupdate row; refreshVersionView writes the new version
     * into it when an update is available.
     */
    protected TextView mNewVersionTv;
    /**
     * Status icon of the emm-connectserver row, assigned in initMenu together with mConnectBtn.
     */
    protected ImageView mServerIcon;
    /**
     * Progress dialog shown while the cache is cleared; showClearProgress replaces it and the
     * task's onPostExecute dismisses it and resets it to null.
     */
    ClearCacheDialog dialog;

    /**
     * Confirmation dialog for clearing the cache, rebuilt on every clearCacheTask call.
     */
    protected CustomDialog cleanDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting_sys);
        // initView must come first, because initListeners uses mBackTv and initData uses mTitleTv,
        // and only initView assigns them.
        initView();
        initMenu();
        initListeners();
        initData();
    }

    private void initData()
    {
        // The title arrives as the extra that launch puts; a missing or empty extra leaves the
        // layout's own title text in place.
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title))
        {
            mTitleTv.setText(title);
        }
    }

    private void initListeners() {
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back action only finishes the activity; it passes no result back.
                finish();
            }
        });
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        // Made visible here so that the back action wired in initListeners can be reached on this
        // screen.
        mBackTv.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
    }

    /**
     * Shared row handler that forwards the id and a second string to ICItemClickUtil; most rows
     * pass their title, while the two browser rows pass their appCode instead.
     */
    protected void onEMMClick(String id,String title) {
        ICItemClickUtil.onICItemClick(this, id,title);
    }

    /**
     * 初始化menu
     */
    private void initMenu() {

        // Builds every row once, during onCreate. A null group list leaves the parent layout
        // empty, and an empty one adds nothing. Each group's menuItems must be non-null, because
        // size() is called on it without a check.
        List<MineMenuGroup> list = InitConfig.getInstance().systemSettingList;
        if(list != null) {
            // All rows and group spacers are appended to this one LinearLayout, in list order.
            LinearLayout layout = (LinearLayout) MineSysSettingActivity.this.findViewById(R.id.mine_setting_parent);
            for(int i = 0; i < list.size(); i++)
            {
                List<MenuItem> menuItems = list.get(i).menuItems;
                // itemCounts is kept so the loop can recognise the last row of the group and hide
                // its divider.
                int itemCounts = menuItems.size();
                for (int j = 0; j < itemCounts; j++) {
                    final MenuItem menuItem = menuItems.get(j);
                    //每一个选项对应一个layout文件
                    View moduleList = LayoutInflater.from(MineSysSettingActivity.this).inflate(R.layout.mine_setting_item, layout, false);
                    //初始化UI
                    //Icon
                    final ImageView moduleIcon = (ImageView)moduleList.findViewById(R.id.mine_item_icon_iv);
                    //附加文字
                    final TextView moduleTitle = (TextView)moduleList.findViewById(R.id.mine_item_text_tv);
                    //分隔线
                    View moduleLineSplit = moduleList.findViewById(R.id.line_split);
                    //Next图标
                    View moduleArrow = moduleList.findViewById(R.id.mine_item_next_iv);
                    //状态
                    final ImageView moduleStatus = (ImageView) moduleList.findViewById(R.id.mine_item_state_iv);
                    //操作
                    final TextView moduleAction = (TextView) moduleList.findViewById(R.id.mine_item_action_tv);
                    //取消操作
                    final TextView moduleActionCancel = (TextView) moduleList.findViewById(R.id.mine_item_action_cancel_tv);
                    //适配按钮背景
                    try {
                        // Both action buttons get the rounded blue selector; if setting it throws,
                        // the stack trace is printed and the row is still built with the layout's
                        // default background.
                        moduleAction.setBackgroundResource(R.drawable.base_shape_blue_corner_selector);
                        moduleActionCancel.setBackgroundResource(R.drawable.base_shape_blue_corner_selector);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    //加载icon
                    int resId = getResources().getIdentifier(getPackageName() +":" + "drawable/" + menuItem.icon,null, null);
                    // getIdentifier returns 0 when no drawable with that name exists in the app
                    // package, so an unknown icon name leaves the layout's default image.
                    if (resId != 0) {
                        moduleIcon.setImageResource(resId);
                    }
                    //点击事件
                    moduleList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Default handler that passes the title. Actions 0, 1, 16 and 17 set
                            // another listener further down, and because a view keeps only the
                            // last listener set, that one replaces this.
                            onEMMClick(menuItem.id,menuItem.title);
                        }
                    });

                    // Stays -1 for any id not listed below, so no case in the second switch
                    // matches and the row keeps only the default handler and no tag.
                    int action = -1;
                    // Maps each known string id to an action number; for example, "emm-pin" gives
                    // 4, which later tags the row with clickaction_pinCodeAction. A null id would
                    // throw a NullPointerException here, since a switch on a String calls its
                    // hashCode.
                    switch (menuItem.id) {

                        case "ic-browser":
                        {
                            action = 0;
                            break;
                        }
                        case "emm-browser":
                        {
                            action = 1;
                            break;
                        }
                        case "emm-connectserver":
                        {
                            action = 2;
                            break;
                        }
                        case "emm-devicemanager":
                        {
                            action = 3;
                            break;
                        }
                        case "emm-pin":
                        {
                            action = 4;
                            break;
                        }
                        case "emm-messagesettings":
                        {
                            action = 5;
                            break;
                        }
                        case "emm-mydevices":
                        {
                            action = 6;
                            break;
                        }
                        case "emm-settings":
                        {
                            action = 7;
                            break;
                        }
                        case "emm-checkupdate":
                        {
                            action = 8;
                            break;
                        }
                        case "emm-feedback":
                        {
                            action = 9;
                            break;
                        }
                        case "emm-about":
                        {
                            action = 10;
                            break;
                        }
                        case "icolleague-settings":
                        {
                            action = 11;
                            break;
                        }

                        case "icolleague-scanner":
                        {
                            action = 12;
                            break;
                        }
                        case "icolleague-collection":
                        {
                            action = 13;
                            break;
                        }
                        case "icolleague-feedback":
                        {
                            action = 14;
                            break;
                        }
                        case "icolleague-mycard":
                        {
                            action = 15;
                            break;
                        }
                        case "icolleague-clearcache":
                        {
                            action = 16;
                            break;
                        }
                        case "icolleague-checkupdate":
                        {
                            action = 17;
                            break;
                        }
                        case "chat_icolleague2":
                        {
                            action = 18;
                            break;
                        }
                        case "workingcircle_icolleague2":
                        {
                            action = 19;
                            break;
                        }
                        case "email_icolleague2":
                        {
                            action = 20;
                            break;
                        }
                        case "clouddisk_icolleague2":
                        {
                            action = 21;
                            break;
                        }
                        case "contact_icolleague2":
                        {
                            action = 22;
                            break;
                        }
                        case "icolleague-about":
                        {
                            action = 23;
                            break;
                        }
                        case "icolleague-pincode":
                        {
                            action = 24;
                            break;
                        }
                        case "icolleague-noticesettings":
                        {
                            action = 25;
                            break;
                        }
                        case "icolleague-resetpwd":
                        {
                            action = 26;
                            break;
                        }
                        case "icolleague-messagesettings":
                        {
                            action = 27;
                            break;
                        }
                    }

                    // Applies the per-action setup. Several ids share a tag: actions 7 and 11, 9
                    // and 14, 10 and 23, 4 and 24, 5 and 27, and 20 and 21 each set the same
                    // string. The tags are attached to the views but nothing in this class reads
                    // them.
                    switch (action) {

                        case 0:
                        {
                            moduleList.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The browser rows pass appCode instead of title as the second
                                    // argument to onEMMClick.
                                    onEMMClick(menuItem.id,menuItem.appCode);
                                }
                            });
                            break;
                        }
                        case 1:
                        {
                            moduleList.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onEMMClick(menuItem.id,menuItem.appCode);
                                }
                            });
                            break;
                        }
                        case 2:
                        {
                            // If addItem declines the id, moduleList becomes null, so the rest of
                            // this case is skipped and the null check before layout.addView leaves
                            // the row out.
                            if(!addItem(menuItem.id))
                            {
                                moduleList = null;
                                break;
                            }

                            moduleStatus.setVisibility(View.VISIBLE);
                            moduleArrow.setVisibility(View.GONE);
                            moduleAction.setVisibility(View.VISIBLE);
                            // These references let later calls change the connect row's status
                            // icon and button after the screen is built.
                            mServerIcon = moduleStatus;
                            mConnectBtn = moduleAction;
                            moduleAction.setText(R.string.mine_label_connect);
                            moduleAction.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initMDMConnect();
                                }
                            });
                            // Only the action button is tagged here, not the row itself.
                            moduleAction.setTag("clickaction_emmConnectAction");
                            // Disabling the row stops the default title handler set above from
                            // firing, so only the Connect button reacts to taps; the child button
                            // keeps its own enabled state.
                            moduleList.setEnabled(false);
                            break;
                        }
                        case 3:
                        {
                            if(!addItem(menuItem.id))
                            {
                                moduleList = null;
                                break;
                            }
                            // Same layout as the connect row: status icon shown, arrow hidden and
                            // Launch button visible. The cancel button stays as the layout defines
                            // it, and only its click handler is wired.
                            moduleStatus.setVisibility(View.VISIBLE);
                            moduleArrow.setVisibility(View.GONE);
                            moduleAction.setVisibility(View.VISIBLE);
                            // These references hold the Launch button, the cancel button and the
                            // status icon so that later calls can update the device-manager state.
                            mActivation = moduleAction;
                            mDeactivate = moduleActionCancel;
                            mManagerState = moduleStatus;
                            moduleAction.setText(R.string.mine_label_launch);
                            moduleAction.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activateDeviceManager();
                                }
                            });
                            moduleActionCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    inactivateDeviceManager();
                                }
                            });
                            // Disabled for the same reason as the connect row: taps must reach
                            // only the Launch and cancel buttons.
                            moduleList.setEnabled(false);
                            break;
                        }
                        case 4:
                        {
                            moduleList.setTag("clickaction_pinCodeAction");
                            break;
                        }
                        case 5:
                        {
                            moduleList.setTag("clickaction_pushSettingAction");
                            break;
                        }
                        case 6:
                        {
                            moduleList.setTag("clickaction_myDevicesAction");
                            break;
                        }
                        case 7:
                        {
                            moduleList.setTag("clickaction_settingAction");
                            break;
                        }
                        case 8:
                        {
                            // The check-update row shows no arrow but keeps the default title
                            // handler, because it sets no listener of its own.
                            moduleArrow.setVisibility(View.GONE);
                            moduleList.setTag("clickaction_checkUpdateAction");
                            break;
                        }
                        case 9:
                        {
                            moduleList.setTag("clickaction_feedbackAction");
                            break;
                        }
                        case 10:
                        {
                            moduleList.setTag("clickaction_aboutAction");
                            break;
                        }
                        case 11:
                        {
                            moduleList.setTag("clickaction_settingAction");
                            break;
                        }
                        case 12:
                        {
                            moduleList.setTag("clickaction_scannerAction");
                            break;
                        }
                        case 13:
                        {
                            moduleList.setTag("clickaction_collecttionAction");
                            break;
                        }
                        case 14:
                        {
                            moduleList.setTag("clickaction_feedbackAction");
                            break;
                        }
                        case 15:
                        {
                            moduleList.setTag("clickaction_nameCardAction");
                            break;
                        }
                        case 16:
                        {
                            // The cache row shows its size text in place of the arrow; the size is
                            // read once here and read again after each clear.
                            moduleArrow.setVisibility(View.GONE);
                            moduleTitle.setVisibility(View.VISIBLE);
                            mCacheTv = moduleTitle;
                            mCacheTv.setText(ICBaseDataUtil.getCacheSize(MineSysSettingActivity.this));
                            // Replaces the default handler, so tapping the row opens the
                            // clear-cache confirmation instead of calling onEMMClick.
                            moduleList.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearCacheTask();
                                }
                            });
                            moduleList.setTag("clickaction_clearCacheAction");
                            break;
                        }
                        case 17:
                        {
                            moduleArrow.setVisibility(View.GONE);
                            moduleTitle.setVisibility(View.VISIBLE);
                            // The version text stays empty until checkICUpdate returns an
                            // updatable result.
                            mNewVersionTv = moduleTitle;
                            // Replaces the default handler, so tapping the row starts the update
                            // request instead of calling onEMMClick.
                            moduleList.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkICUpdate();
                                }
                            });
                            moduleList.setTag("clickaction_checkUpdateAction");
                            break;
                        }
                        case 18:
                        {
                            moduleList.setTag("clickaction_chatMainAction");
                            break;
                        }
                        case 19:
                        {
                            moduleList.setTag("clickaction_wcMainAction");
                            break;
                        }
                        case 20:
                        {
                            moduleList.setTag("clickaction_exchangeEmailMainAction");
                            break;
                        }
                        case 21:
                        {
                            moduleList.setTag("clickaction_exchangeEmailMainAction");
                            break;
                        }
                        case 22:
                        {
                            moduleList.setTag("clickaction_contactsMainAction");
                            break;
                        }

                        case 23:
                        {
                            moduleList.setTag("clickaction_aboutAction");
                            break;
                        }

                        case 24:
                        {
                            moduleList.setTag("clickaction_pinCodeAction");
                            break;
                        }

                        case 25:
                        {
                            moduleList.setTag("clickaction_noticeSettingAction");
                            break;
                        }

                        case 26:
                        {
                            moduleList.setTag("clickaction_resetPwdAction");
                            break;
                        }
                        case 27:
                        {
                            moduleList.setTag("clickaction_pushSettingAction");
                            break;
                        }
                    }

                    // Null only when addItem rejected a connect or device-manager row; every other
                    // row reaches this point and is added.
                    if(moduleList != null) {
                        //Title
                        TextView itemTitleTv = (TextView) moduleList.findViewById(R.id.mine_item_title_tv);
                        itemTitleTv.setText(menuItem.title);
                        //设置高度
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(MineSysSettingActivity.this, 48.0f));
                        // Every row gets a fixed height of 48dp converted to pixels, which
                        // overrides the height from the inflated layout.
                        moduleList.setLayoutParams(lp);
                        //如果是最后一个，则不显示分隔线
                        if (j == itemCounts - 1) {
                            // The divider is hidden only under the group's last row; with 4 items,
                            // j runs from 0 to 3 and only j == 3 hides it.
                            moduleLineSplit.setVisibility(View.GONE);
                        }
                        layout.addView(moduleList);
                    }
                }

                //添加分隔线
                View view = new View(this);
                LinearLayout.LayoutParams lp;
                //如果是最后一个，则没有分隔条
                if(i == list.size() - 1)
                {
                    // After the final group a thin line is drawn; the 1 is passed straight to
                    // LayoutParams, so it is one pixel, not 1dp.
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    view.setBackgroundColor(getResources().getColor(R.color.base_line_color));
                }
                else
                {
                    // Between groups a 12dp grey gap is used instead. With 3 groups, the spacers
                    // after groups 0 and 1 are 12dp gaps and the one after group 2 is the 1-pixel
                    // line.
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2Px(getResources(), 12));
                    view.setBackgroundColor(Color.parseColor("#eeeeee"));
                }
                view.setLayoutParams(lp);
                // The spacer is added after the group's rows, so it separates that group from the
                // next one.
                layout.addView(view);
            }
        }
    }

    /**
     * 启动入口
     * @param context
     */
    public static void launch(Context context,String title) {

        // Entry point that passes the header title as the "title" extra, which initData reads
        // back.
        Intent intent = new Intent(context, MineSysSettingActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called by the device-manager row's cancel button; it performs no action in this class.
     */
    protected void inactivateDeviceManager() {

    }

    /**
     * Called by the device-manager row's Launch button; it performs no action in this class.
     */
    protected void activateDeviceManager() {

    }

    /**
     * Called by the connect-server row's Connect button; it performs no action in this class.
     */
    protected void initMDMConnect() {

    }

    /**
     * 清除缓存任务
     */
    private void clearCacheTask()
    {
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once. It runs only if the user confirms in the dialog below.
        final AsyncTask<String, Void, Void> clean = new AsyncTask<String, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before the background work starts, so the
                // progress dialog is already showing while the cache is cleared.
                showClearProgress();
            }

            @Override
            protected Void doInBackground(String... params) {
                //清除缓存
                ICBaseDataUtil.clearCache(MineSysSettingActivity.this);
                // The task carries no result; the string parameter passed to execute is ignored.
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // Runs on the UI thread after the clear finishes; it dismisses the progress dialog
                // and drops the reference so that showClearProgress starts fresh next time.
                if(dialog != null)
                {
                    dialog.dismiss();
                    dialog = null;
                }
                //更新cache
                if(mCacheTv != null)
                {
                    // Reads the cache size again so the row shows the value left after clearing.
                    mCacheTv.setText(ICBaseDataUtil.getCacheSize(MineSysSettingActivity.this));
                }
            }
        };

        cleanDialog =null;

        // Builds a centered confirmation dialog with dark grey message text using the wrap-content
        // layout.
        final CustomDialog.Builder customBuilder = new CustomDialog.Builder(MineSysSettingActivity.this);
        customBuilder.setGravity(Gravity.CENTER)
                .setLayoutId(R.layout.custom_wrap_content_dialog)
                .setMessageColor("#333333");
        //设置你的操作事项

        cleanDialog = customBuilder.setMessage(R.string.mine_dialog_clear_cache).setNegativeButton(R.string.base_label_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Cancel only dismisses the dialog; the task is never executed, so nothing
                        // is cleared.
                        arg0.dismiss();
                    }
                }).setPositiveButton(R.string.base_label_sure,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Confirm starts the background clear first and then closes the
                        // confirmation dialog.
                        clean.execute("");
                        arg0.dismiss();
                    }
                }).create();

        // Only the dialog is shown here; clearing waits for the positive button.
        cleanDialog.show();
    }

    private void showClearProgress()
    {
        // Dismisses any progress dialog that is still showing before replacing the reference, so
        // the old one is not left on screen.
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        // The dialog uses the customDialog style and stays until onPostExecute dismisses it.
        dialog = new ClearCacheDialog(this,R.style.customDialog);
        dialog.show();
    }

    protected boolean addItem(String id)
    {
        // Filter for the connect-server and device-manager rows; here it accepts every id, so both
        // rows are always added unless a subclass overrides it.
        return true;
    }

    /**
     * 检查更新信息
     */
    protected void checkICUpdate()
    {
        // Sends the update request; refreshVersionView runs only when the callback reaches
        // onUpdate.
        ICUpdateUtil.sendUpdateRequest(new ICUpdateUtil.ICUpdateCallback() {
            @Override
            public void onUpdate(final UpdateResponseBean bean) {
                // Results that arrive after the activity has started finishing are dropped, so no
                // dialog is opened on a closing screen.
                if(!MineSysSettingActivity.this.isFinishing()) {
                    // runOnUiThread moves the view update onto the UI thread, or runs it at once
                    // if the callback is already on that thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshVersionView(bean);
                        }
                    });
                }
            }
        });
    }

    /**
     * 刷新相关信息
     * @param bean
     */
    protected void refreshVersionView(UpdateResponseBean bean)
    {
        // The catch also covers a null message or data in the bean, so a malformed response only
        // prints a stack trace. A message other than "success" shows nothing at all.
        try {
            //检查更新
            if (bean != null && bean.message.equalsIgnoreCase("success")) {
                //可以更新
                if (bean.data.updatable == true) {
                    if (mNewVersionTv != null) {
                        // For example, an appVersion of 2.1 shows the new-version label followed
                        // by 2.1; a null appVersion shows a single space instead.
                        mNewVersionTv.setText((bean.data.appVersion != null ? (getString(R.string.base_label_new_version) + bean.data.appVersion) : " "));
                    }

                } else {
                    // When no update is available, a dialog with the no-update text is shown, and
                    // its button only dismisses it.
                    CheckUpdateInfoDialog.Builder builder = new CheckUpdateInfoDialog.Builder(this);
                    builder.setContent(getString(R.string.base_label_no_update));
                    builder.setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    CheckUpdateInfoDialog checkDialog = builder.create();
                    checkDialog.show();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
