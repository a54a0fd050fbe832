package com.velnevik.icolleague2.emmmain.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * EMM 安全桌面：开启桌面策略后作为主屏幕。显示内置功能（电话、短信、相机、相册、搜索、消息、一键报警、设置）
 * 和策略（FENCE_CHECK 的 customizeDesktopApp）允许的应用；返回键不退出桌面。
 */
public class EMMLauncherActivity extends LauncherBaseActivity {

    private final List<LauncherItem> mItems = new ArrayList<>();
    private LauncherAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(4);
        int padding = DisplayUtil.dip2px(this, 16);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setVerticalSpacing(padding);
        mAdapter = new LauncherAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(mItems.get(position));
            }
        });
        setContentView(gridView);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadItems();
    }

    /**
     * 内置功能 + 策略允许的桌面应用
     */
    private void loadItems() {
        mItems.clear();
        mItems.add(new LauncherItem(getString(R.string.emm_laucnher_phone), PhoneCallActivity.class));
        mItems.add(new LauncherItem(getString(R.string.emm_laucnher_message), EMMMmsListActivity.class));
        mItems.add(new LauncherItem(getString(R.string.emm_laucnher_camera), EMMCameraActivity.class));
        mItems.add(new LauncherItem(getString(R.string.emm_laucnher_album), EMMAlbumActivity.class));
        mItems.add(new LauncherItem(getString(R.string.emm_search), EMMLauncherSearcherActivity.class));
        mItems.add(new LauncherItem(getString(R.string.emm_nav_message), EMMMessageListActivity.class));
        mItems.add(new LauncherItem("一键报警", EMMAlarmActivity.class));
        mItems.add(new LauncherItem(getString(R.string.mine_setting), EMMLauncherSettingActivity.class));

        SecpolicyBean.SecpolicylistEntity policy = EMMPolicyDataUtil.getPolicy(this, PolicyType.FENCE_CHECK.getValue());
        if (policy != null && policy.customizeDesktopApp != null) {
            List<String> added = new ArrayList<>();
            for (SecpolicyBean.CustomizeDesktopAppEntity entity : policy.customizeDesktopApp) {
                String packageName = entity.strpackagename;
                if (TextUtils.isEmpty(packageName) || added.contains(packageName)) {
                    continue;
                }
                added.add(packageName);
                App app = AppStoreDataUtil.getAppByAppCode(this, packageName);
                String name = app != null && !TextUtils.isEmpty(app.getAppname()) ? app.getAppname() : packageName;
                LauncherItem item = new LauncherItem(name, null);
                item.packageName = packageName;
                item.app = app;
                mItems.add(item);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void openItem(LauncherItem item) {
        try {
            if (item.activityClass != null) {
                startActivity(new Intent(this, item.activityClass));
            } else if (item.app != null) {
                // 应用商店中的应用在安全空间中打开
                EMMThirdpartAppUtil.openThirdpartApp(this, item.app, null);
            } else {
                Intent intent = getPackageManager().getLaunchIntentForPackage(item.packageName);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // 作为桌面，返回键不退出
    }

    private static class LauncherItem {
        final String name;
        final Class<?> activityClass;
        String packageName;
        App app;

        LauncherItem(String name, Class<?> activityClass) {
            this.name = name;
            this.activityClass = activityClass;
        }
    }

    private class LauncherAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public LauncherItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout itemView;
            ImageView iconIv;
            TextView nameTv;
            if (convertView == null) {
                itemView = new LinearLayout(EMMLauncherActivity.this);
                itemView.setOrientation(LinearLayout.VERTICAL);
                itemView.setGravity(Gravity.CENTER_HORIZONTAL);
                iconIv = new ImageView(EMMLauncherActivity.this);
                int iconSize = DisplayUtil.dip2px(EMMLauncherActivity.this, 48);
                itemView.addView(iconIv, new LinearLayout.LayoutParams(iconSize, iconSize));
                nameTv = new TextView(EMMLauncherActivity.this);
                nameTv.setGravity(Gravity.CENTER);
                nameTv.setSingleLine(true);
                itemView.addView(nameTv);
            } else {
                itemView = (LinearLayout) convertView;
                iconIv = (ImageView) itemView.getChildAt(0);
                nameTv = (TextView) itemView.getChildAt(1);
            }
            LauncherItem item = getItem(position);
            nameTv.setText(item.name);
            Drawable icon = null;
            if (item.packageName != null) {
                try {
                    icon = getPackageManager().getApplicationIcon(item.packageName);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            if (icon == null) {
                icon = getApplicationInfo().loadIcon(getPackageManager());
            }
            iconIv.setImageDrawable(icon);
            return itemView;
        }
    }
}
