package com.velnevik.icolleague2.cmp.appstore.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.BtnUtil;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.adapter.CustomTodoViewAdapter;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义视图-待办/邮件：标题，下方每个分组（如待办、邮件）一个标签，标签显示未读数，选中的分组列出条目；
 * 点击条目在轻应用浏览器中打开条目的 url（没有时打开分组的 url）。
 * 数据：{title, titleColor, data:[{title, appCode, url, data:[{subject|title, date, jobType, url}]}]}
 */
public class CustomTodoEmailView extends LinearLayout {

    private TextView mTitleTv;
    private LinearLayout mTabLayout;
    private ListView mListView;
    private CustomTodoViewAdapter mAdapter;
    private final List<JSONObject> mGroups = new ArrayList<>();
    private final List<TextView> mTabViews = new ArrayList<>();
    private int mCurrentGroup = 0;
    /** 内容md5，数据没有变化时不刷新 */
    private String contentMd5;

    public CustomTodoEmailView(Context context) {
        super(context);
        initView();
    }

    public CustomTodoEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = DisplayUtil.dip2px(getContext(), 12);
        mTitleTv = new TextView(getContext());
        mTitleTv.setTextSize(16);
        mTitleTv.setPadding(padding, padding / 2, padding, padding / 2);
        mTitleTv.setVisibility(GONE);
        addView(mTitleTv);

        mTabLayout = new LinearLayout(getContext());
        mTabLayout.setOrientation(HORIZONTAL);
        addView(mTabLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getContext(), 40)));

        mListView = new ListView(getContext());
        mAdapter = new CustomTodoViewAdapter(getContext(), null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BtnUtil.isFastDoubleClick() || mCurrentGroup >= mGroups.size()) {
                    return;
                }
                JSONObject group = mGroups.get(mCurrentGroup);
                JSONObject item = mAdapter.getItem(position);
                String url = item == null ? "" : item.optString("url");
                if (TextUtils.isEmpty(url)) {
                    url = group.optString("url");
                }
                if (!TextUtils.isEmpty(url)) {
                    EMMBrowserUtil.openOnlineLightApp(getContext(), group.optString("appCode"), group.optString("title"), url, "");
                }
            }
        });
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void refreshData(JSONObject obj) {
        try {
            if (obj == null) {
                return;
            }
            if (TextUtils.equals(MD5Util.MD5(obj.toString()), contentMd5)) {
                return;
            }
            contentMd5 = MD5Util.MD5(obj.toString());
            if (obj.has("title")) {
                mTitleTv.setVisibility(VISIBLE);
                mTitleTv.setText(obj.getString("title"));
            }
            if (obj.has("titleColor")) {
                mTitleTv.setTextColor(Color.parseColor(obj.getString("titleColor")));
            }
            mGroups.clear();
            mTabViews.clear();
            mTabLayout.removeAllViews();
            JSONArray groups = obj.optJSONArray("data");
            if (groups != null) {
                for (int i = 0; i < groups.length(); i++) {
                    final JSONObject group = groups.optJSONObject(i);
                    if (group == null) {
                        continue;
                    }
                    final int index = mGroups.size();
                    mGroups.add(group);
                    TextView tab = new TextView(getContext());
                    tab.setGravity(Gravity.CENTER);
                    tab.setText(group.optString("title"));
                    tab.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectGroup(index);
                        }
                    });
                    mTabViews.add(tab);
                    mTabLayout.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            }
            selectGroup(mCurrentGroup < mGroups.size() ? mCurrentGroup : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新各分组标签上的未读数，key 为分组的 appCode
     */
    public void refreshUnReadNum(Map<String, Integer> unReadNumMap) {
        for (int i = 0; i < mGroups.size() && i < mTabViews.size(); i++) {
            JSONObject group = mGroups.get(i);
            String title = group.optString("title");
            Integer num = unReadNumMap == null ? null : unReadNumMap.get(group.optString("appCode"));
            mTabViews.get(i).setText(num != null && num > 0 ? title + "(" + num + ")" : title);
        }
    }

    private void selectGroup(int index) {
        mCurrentGroup = index;
        for (int i = 0; i < mTabViews.size(); i++) {
            mTabViews.get(i).setTextColor(i == index ? Color.rgb(0x2E, 0x8B, 0xF0) : Color.DKGRAY);
        }
        JSONArray items = index < mGroups.size() ? mGroups.get(index).optJSONArray("data") : null;
        mAdapter.setData(items);
    }
}
