package com.velnevik.icolleague2.emmmine.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanretia.base.util.StringUtils;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMBlueToothAdapter;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class EMMBlueToothActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView mEditTv;
    private LinearLayout mSelectTypeLayout, mAddBlueToothAddress, mBottomLayout, mEmptyLayout;
    private TextView mTittle, mSelectTypeTv, mToViewTv, mBottomTv;
    private SwipeMenuListView mListView;
    private ImageView mChangeIv, mArrowIv;
    private View mRootLayout;
    private EMMBlueToothAdapter mAdapter = null;

    /**
     * The tick interval equals the total, so the timer only acts as a delay of about 200 ms before
     * onFinish.
     */
    private long TOTAL_TIME = 200;
    private long ONECE_TIME = 200;

    private String[] types;
    private ArrayList<String> tempList = null;
    /**
     * Closes the progress dialog opened by the type switch and shows a toast naming the new type.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME, ONECE_TIME) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            DialogUtil.getInstance().cancelProgressDialog();
            // The title was already changed by onTypeSelect before the timer started, so it shows
            // the type that was switched to.
            Toast.makeText(EMMBlueToothActivity.this, "成功切换至：" + mTittle.getText() + "!", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_bluetooth);
        showBackButton();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mSelectTypeLayout = (LinearLayout) findViewById(R.id.emm_message_selecttype_layout);
        mEmptyLayout = (LinearLayout) findViewById(R.id.emm_bluetooth_empty_layout);
        mAddBlueToothAddress = (LinearLayout) findViewById(R.id.emm_add_mac_ll);
        mBottomLayout = (LinearLayout) findViewById(R.id.emm_bottom_finish_layout);
        mListView = (SwipeMenuListView) findViewById(R.id.emm_blue_tooth_lv);
        mEditTv = (TextView) findViewById(R.id.emm_message_edit_tv);
        mSelectTypeTv = (TextView) findViewById(R.id.emm_message_selecttype_tv);
        mToViewTv = (TextView) findViewById(R.id.emm_message_toview_tv);
        mTittle = (TextView) findViewById(R.id.header_bar_tv_title);
        mChangeIv = (ImageView) findViewById(R.id.emm_bluetooth_type_change_iv);
        mArrowIv = (ImageView) findViewById(R.id.emm_message_direction_iv);
        mBottomTv = (TextView) findViewById(R.id.emm_message_delete_tv);
        mRootLayout = findViewById(R.id.emm_bluetooth_root_layout);
    }

    private void initData() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(EMMBlueToothActivity.this);

                deleteItem.setBackground(new ColorDrawable(Color.rgb(245, 247, 248)));
                deleteItem.setWidth(DisplayUtil.dip2px(EMMBlueToothActivity.this, 60));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(12);
                deleteItem.setTitleColor(getResources().getColor(R.color.leftslide_red_text_color));
                deleteItem.setIcon(R.drawable.base_swipe_delete_icon);


                menu.addMenuItem(deleteItem);
            }

        };

        // set creator
        mListView.setMenuCreator(creator);
        mEditTv.setTextColor(getResources().getColor(R.color.blue_color));
        mChangeIv.setVisibility(View.VISIBLE);
        mSelectTypeTv.setText("点击切换类型");
        mToViewTv.setVisibility(View.GONE);
        mArrowIv.setVisibility(View.GONE);
        mBottomTv.setText("完成");
        types = new String[]{"蓝牙黑名单", "蓝牙白名单"};
        // A stored true means blacklist (types[0]) and false means whitelist (types[1]).
        setTitle(EMMPolicyDataUtil.getBlueToothType(this) ? types[0] : types[1]);

        String blueToothList = EMMPolicyDataUtil.getBlueToothList(this);
        if (blueToothList != null && !blueToothList.isEmpty()) {
            // The stored list is comma-joined, so splitting restores the entries. Wrapping in
            // ArrayList makes it growable, because Arrays.asList is fixed-size and the add handler
            // inserts into it.
            ArrayList<String> blueToothLists = new ArrayList<>(Arrays.asList(blueToothList.split(",")));
            // The adapter is created at most once, and only when there are stored entries.
            if (mAdapter == null) {
                mAdapter = new EMMBlueToothAdapter(this, blueToothLists);
                mListView.setAdapter(mAdapter);
            }
        } else {
            // With no stored entries, the edit toggle is hidden and the empty view is shown.
            mEditTv.setVisibility(View.GONE);
            setEmptyViewOrListView(View.VISIBLE, View.GONE, false);
        }
    }

    private void initListener() {
        mSelectTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching is refused while editing (the toggle reads cancel) or while the toggle
                // is hidden, which covers adding and an empty list.
                if (mEditTv.getText().equals(getResources().getString(R.string.cancel))
                        || mEditTv.getVisibility() == View.GONE) {
                    Toast.makeText(EMMBlueToothActivity.this, "请先完成添加或编辑操作！", Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtil.getInstance().showProgressDialog(EMMBlueToothActivity.this);
                    onTypeSelect();
                }
            }
        });
        mAddBlueToothAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the edit toggle during adding also blocks type switching until the finish
                // button is pressed.
                if (mEditTv.getVisibility() == View.VISIBLE) {
                    mEditTv.setVisibility(View.GONE);
                }
                if (mAdapter == null) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    // New entries go in at the top as empty strings. The finish handler refuses to
                    // save while any entry is still empty.
                    arrayList.add(0, "");
                    setEmptyViewOrListView(View.GONE, View.VISIBLE, false);
                    mAdapter = new EMMBlueToothAdapter(EMMBlueToothActivity.this, arrayList);
                    mListView.setAdapter(mAdapter);
                } else {
                    if (mAdapter.getmList().size() == 0) {
                        setEmptyViewOrListView(View.GONE, View.VISIBLE, false);
                    }
                    mAdapter.getmList().add(0, "");
                    mAdapter.notifyDataSetChanged();
                }
                mAdapter.setEdit(true);
                mBottomLayout.setVisibility(View.VISIBLE);
            }
        });

        mEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditTv.getText().equals(getResources().getString(R.string.edit))) {
                    // Keeps a copy of the adapter's list so that cancelling can write it back.
                    tempList = new ArrayList<>(mAdapter.getmList());
                    mEditTv.setText(getResources().getString(R.string.cancel));
                    mEditTv.setTextColor(getResources().getColor(R.color.message_selecttext_color));
                    mAdapter.setEdit(true);
                    mBottomLayout.setVisibility(View.VISIBLE);
                } else {
                    // Cancel stores tempList, comma-joined, and shows it again.
                    EMMPolicyDataUtil.setBlueToothList(EMMBlueToothActivity.this, StringUtils.join(tempList, ","));
                    mAdapter.refreshUI(tempList);
                    mEditTv.setText(getResources().getString(R.string.edit));
                    mEditTv.setTextColor(getResources().getColor(R.color.blue_color));
                    mAdapter.setEdit(false);
                    mBottomLayout.setVisibility(View.GONE);
                }
            }
        });

        mBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank entry blocks saving before the legality check is run.
                if (mAdapter.getmList().contains("")) {
                    Toast.makeText(EMMBlueToothActivity.this, "蓝牙地址不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a list that passes isLegal is stored, comma-joined to match the split in
                // initData.
                if (mAdapter.isLegal()) {
                    EMMPolicyDataUtil.setBlueToothList(EMMBlueToothActivity.this, StringUtils.join(mAdapter.getmList(), ","));
                    // Saving an empty list shows the empty view, and the edit toggle stays hidden.
                    if (mAdapter.getCount() == 0) {
                        setEmptyViewOrListView(View.VISIBLE, View.GONE, false);
                    } else {
                        mEditTv.setVisibility(View.VISIBLE);
                        mEditTv.setText("编辑");
                        mEditTv.setTextColor(getResources().getColor(R.color.blue_color));
                        mAdapter.notifyDataSetChanged();
                    }

                    mBottomLayout.setVisibility(View.GONE);
                    mAdapter.setEdit(false);

                    mAddBlueToothAddress.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(EMMBlueToothActivity.this, "不可包含非法字符!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 设置显示空列表或者设置列表
     *
     * @param empty           列表为空时显示的view
     * @param list            list列表
     * @param isShowBottomTab 底部Tab
     */
    public void setEmptyViewOrListView(int empty, int list, boolean isShowBottomTab) {
        // Passing true for isShowBottomTab also resets the add, finish and edit controls; every
        // call here passes false.
        mEmptyLayout.setVisibility(empty);
        mListView.setVisibility(list);
        if (isShowBottomTab) {
            mAddBlueToothAddress.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.GONE);
            mEditTv.setVisibility(View.GONE);
        }
    }

    /**
     * The current title decides the current type. Both the title and the stored flag are flipped
     * (true means blacklist), then the timer closes the dialog the caller opened.
     */
    private void onTypeSelect() {
        if (mTittle.getText().equals("蓝牙黑名单")) {
            setTitle("蓝牙白名单");
            EMMPolicyDataUtil.setBlueToothType(this, false);
        } else {
            setTitle("蓝牙黑名单");
            EMMPolicyDataUtil.setBlueToothType(this, true);
        }
        countDownTimer.start();
    }
}
