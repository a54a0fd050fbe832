package com.velnevik.icolleague2.cmp.appstore.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.BtnUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.CustomWorkDynamicAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.TopItem;
import com.velnevik.icolleague2.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomWorkDynamicView extends LinearLayout {

    private RelativeLayout mTitleLayout;
    private TextView mTitleTv;
    private HorizontalListView mDynamicLv;

    private CustomWorkDynamicAdapter mDynamicAdapter;

    private List<TopItem> mDatas = new ArrayList<>();
    private TextView mEmptyTv;
    /**
     * 内容md5
     */
    private String contentMd5;
    private String mChatAppCodeStr;
    private int mChatUnreadNum;

    public CustomWorkDynamicView(Context context) {
        super(context);
        initView();
    }

    public CustomWorkDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomWorkDynamicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.appstore_custom_work_dynamic_view, null));
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mEmptyTv = (TextView) findViewById(R.id.empty_tv);
        mDynamicLv = (HorizontalListView) findViewById(R.id.dynamic_hlv);
        mDynamicAdapter = new CustomWorkDynamicAdapter(getContext());
        mDynamicLv.setAdapter(mDynamicAdapter);
        mDynamicLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BtnUtil.isFastDoubleClick()) {//快速点击
                    return;
                }
                String appcode = mDatas.get(position).appcode;
                String title = mDatas.get(position).title;
                String optionalPara = mDatas.get(position).optionalPara;
                String optionalType = mDatas.get(position).optionalType;
                if (!AppManagerUtil.getBooleanMetaDataByKey(getContext(), "EMM_OPEN")) {
                    //查询本地应用信息补全缺失字段
                    AppInfoVo bean = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(appcode);
                    String remark = "";
                    if (bean != null) {
                        if (TextUtils.isEmpty(appcode)) {
                            appcode = bean.getAppCode();
                        }
                        if (TextUtils.isEmpty(optionalPara)) {
                            optionalPara = bean.getInstallUrl();
                        }
                        if (TextUtils.isEmpty(title)) {
                            title = bean.getAppName();
                        }
                        remark = bean.getRemark();
                    }
                    if (!TextUtils.isEmpty(optionalPara)) {
                        if (TextUtils.equals(optionalType, "5")) {//原生应用
                            InnerAppUtil.openInnerAppByKeyword(getContext(), optionalPara, null, null);
                        } else {
                            EMMBrowserUtil.openOnlineLightApp(getContext(), appcode, title, optionalPara, remark);
                        }
                    }
                } else {
                    //EMM模式下交给应用商店控制器打开
                    if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                        ICContext.getInstance().getEMMICAppStoreController().openApp(getContext(), optionalPara, appcode, title, optionalType);
                    }
                }
            }
        });

        // 收集顶部配置中的应用编码，用于统计未读数
        List<TopItem> list = InitConfig.getInstance().topList;
        StringBuffer sb = new StringBuffer();
        if (list != null && !list.isEmpty()) {
            for (TopItem item : list) {
                if (!TextUtils.isEmpty(item.appcode)) {
                    sb.append(item.appcode + ",");
                }
            }
        }
        mChatAppCodeStr = sb.toString();
    }

    public void refreshData(JSONObject obj) {
        try {
            if (obj != null) {
                if (TextUtils.equals(MD5Util.MD5(obj.toString()), contentMd5)) {//数据没有变化不更新
                    return;
                }
                contentMd5 = MD5Util.MD5(obj.toString());
                if (obj.has("title")) {
                    mTitleLayout.setVisibility(View.VISIBLE);
                    mTitleTv.setVisibility(View.VISIBLE);
                    mTitleTv.setText(obj.getString("title"));
                }
                if (obj.has("titleColor")) {
                    mTitleTv.setTextColor(Color.parseColor(obj.getString("titleColor")));
                }
                mDatas.clear();
                int unReadTotal = 0;
                if (obj.has("data")) {
                    JSONArray dataArr = obj.getJSONArray("data");
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject itemObj = dataArr.getJSONObject(i);
                        TopItem item = new TopItem();
                        if (itemObj.has("title")) {
                            item.title = itemObj.getString("title");
                        }
                        if (itemObj.has("url")) {
                            item.optionalPara = itemObj.getString("url");
                        }
                        if (itemObj.has("bgUrl")) {
                            item.bgImg = itemObj.getString("bgUrl");
                        }
                        if (itemObj.has("unReadNum")) {
                            item.bage = itemObj.getString("unReadNum");
                        }
                        if (itemObj.has("type")) {
                            item.optionalType = itemObj.getString("type");
                        }
                        if (itemObj.has("appCode")) {
                            item.appcode = itemObj.getString("appCode");
                        }
                        if (!TextUtils.isEmpty(mChatAppCodeStr) && item.appcode != null && mChatAppCodeStr.contains(item.appcode)) {
                            if (!TextUtils.isEmpty(item.bage)) {
                                try {
                                    int sub = Integer.parseInt(item.bage);
                                    unReadTotal = unReadTotal + sub;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mDatas.add(item);
                    }
                }
                mDynamicAdapter.setData(mDatas);
                if (mDatas.size() == 0) {
                    mDynamicLv.setVisibility(View.GONE);
                    mEmptyTv.setVisibility(View.VISIBLE);
                } else {
                    mDynamicLv.setVisibility(View.VISIBLE);
                    mEmptyTv.setVisibility(View.GONE);
                }
                if (mChatUnreadNum != unReadTotal) {
                    if (ICContext.getInstance().getMessageController() != null) {
                        ICContext.getInstance().getMessageController().refreshMessageList(true);
                    }
                    mChatUnreadNum = unReadTotal;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
