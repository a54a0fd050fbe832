/*
 * Shows a titled, tabbed news panel built from JSON, with a "more" link and one list page per tab.
 * refreshData skips JSON whose MD5 matches the last one applied, reads the "more" object into the
 * link fields, then hands "data" to processNewsData. processNewsData fills mNewsList and mUrlArray
 * in the same order, and refreshNews builds the pager pages and tab strip from them. Click
 * handlers read mAppCode, mUrl, mType and mUrlArray when clicked, and the "EMM_OPEN" metadata flag
 * picks between the EMM controller and EMMBrowserUtil.
 */
package com.velnevik.icolleague2.cmp.appstore.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.BtnUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.NewsListAdapter;
import com.velnevik.icolleague2.cmp.appstore.adapter.NewsPagerAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.NewsBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.NewsDataBean;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CustomListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @brief 移动应用中自定义轻应用中的新闻数据
 * 视图结构：标题文本+更多view 切换文本+viewpage adapter中为listviewview
 */
public class CustomNewsView extends LinearLayout {

    private NewsPagerSlidingTab mNewsTab;
    private AdaptViewPager mNewsPager;
    private TextView mMoreTv;
    /**
     * One entry per tab, in the same order as the pager pages and mUrlArray.
     */
    private List<NewsDataBean.DatasEntity> mNewsList = new ArrayList<NewsDataBean.DatasEntity>();

    public CustomNewsView(Context context) {
        super(context);
        initView();
    }

    public CustomNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        View newsView = LayoutInflater.from(getContext()).inflate(R.layout.appstore_custom_news_view, null);
        mMoreTv = (TextView) newsView.findViewById(R.id.news_more_tv);
        mNewsPager = (AdaptViewPager) newsView.findViewById(R.id.newsPager);
        mNewsTab = (NewsPagerSlidingTab) newsView.findViewById(R.id.newsTab);
        mNewsTab.setItemResId(R.layout.news_tab_item);
        mNewsTab.setSelectedTextColorResource(R.color.transparent);// 设置selected背景色为透明
        addView(newsView);
        // Starts empty so the bounds checks in the "more" click handler pass safely before any
        // data has arrived.
        mUrlArray = new String[]{};
    }

    /**
     * Hash of the last JSON applied by refreshData, used to skip identical input.
     */
    private String contentMd5;//正文md5
    private String mAppCode;
    private String mAppName;
    private String mUrl;
    private String[] mUrlArray;
    private String mType;

    /**
     * Applies a news configuration, and any exception during parsing is caught and printed at the
     * end.
     */
    public void refreshData(JSONObject json) {

        if (json == null) {
            return;
        }

        try {
            // Identical JSON returns here, so repeated refreshes with the same payload neither
            // rebuild the pager nor re-register listeners.
            if (TextUtils.equals(MD5Util.MD5(json.toString()), contentMd5)) {
                return;
            }
            contentMd5 = MD5Util.MD5(json.toString());

            // The "data" parse sits inside this branch too, so JSON without "more" changes nothing
            // on screen, though its hash is still stored.
            if (json.has("more")) {
                mMoreTv.setVisibility(VISIBLE);
                JSONObject moreJson = json.getJSONObject("more");
                if(moreJson.has("textColor")){
                    // Color.parseColor throws on an unrecognised color string, which jumps to the
                    // outer catch and skips the remaining fields and the "data" parse.
                    mMoreTv.setTextColor(Color.parseColor(moreJson.getString("textColor")));
                }
                if(moreJson.has("title")){
                    mMoreTv.setText(moreJson.getString("title"));
                }
                // Absent keys leave these fields with the values from an earlier refresh rather
                // than clearing them.
                if (moreJson.has("url")) {
                    mUrl = moreJson.getString("url");
                }
                if (moreJson.has("appCode")) {
                    mAppCode = moreJson.getString("appCode");
                }

                if (moreJson.has("appName")) {
                    mAppName = moreJson.getString("appName");
                }

                if (moreJson.has("type")) {
                    mType = moreJson.getString("type");
                }

                // Replaced on each accepted refresh, and it reads the fields when clicked, not
                // when it is created.
                mMoreTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (BtnUtil.isFastDoubleClick()) {// 防重复点击
                            return;
                        }

                        // In the non-EMM path the local app store database supplies the remark, a
                        // fallback app code and app name, and a fallback URL.
                        if(!AppManagerUtil.getBooleanMetaDataByKey(getContext(), "EMM_OPEN")){
                            //非EMM打开
                            AppInfoVo appVo = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(mAppCode);
                            // appName starts empty, so the name always comes from the database
                            // record when one exists.
                            String appName = "", remark = "", url = mUrl;
                            if (appVo != null) {
                                if(TextUtils.isEmpty(mAppCode)){
                                    mAppCode=appVo.getAppCode();
                                }
                                remark = appVo.getRemark();
                                // Page i of the pager matches mUrlArray[i], so the current page's
                                // moreUrl is used when it exists. The bounds check covers the
                                // empty array set in initView. A page with an empty moreUrl
                                // uses mUrl.
                                if(mNewsPager!=null && mNewsPager.getCurrentItem() < mUrlArray.length
                                        && !TextUtils.isEmpty(mUrlArray[mNewsPager.getCurrentItem()])){
                                    url=mUrlArray[mNewsPager.getCurrentItem()];
                                }else{
                                  // URL choice is the current page's moreUrl, then the "more" url,
                                  // then the app's install URL. For example, with mUrlArray {"a",
                                  // ""} on page 1 and no "more" url, the install URL is used.
                                  if(TextUtils.isEmpty(url)){
                                      url=appVo.getInstallUrl();
                                    }
                                }
                                if(TextUtils.isEmpty(appName)){
                                    appName = appVo.getAppName();
                                }
                            }

                            // With no database record and no "more" url, nothing opens.
                            if(!TextUtils.isEmpty(url)){
                                // Type "5" treats the URL as an inner-app keyword instead of a web
                                // address.
                                if(TextUtils.equals(mType,"5")){
                                    InnerAppUtil.openInnerAppByKeyword(getContext(), url, null, null);
                                }else{
                                    EMMBrowserUtil.openOnlineLightApp(getContext(), mAppCode, appName, url, remark);

                                }

                            }




                        }else{//EMM情况下直接调用EMM的方法即可
                            // The EMM path skips the database lookup and passes the chosen URL,
                            // the app code, an empty string and mType to the controller.
                            String url = mUrl;
                            if(mNewsPager!=null && mNewsPager.getCurrentItem() < mUrlArray.length
                                    && !TextUtils.isEmpty(mUrlArray[mNewsPager.getCurrentItem()])){
                                url=mUrlArray[mNewsPager.getCurrentItem()];
                            }
                            // When no EMM controller is registered, the click does nothing.
                            if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                ICContext.getInstance().getEMMICAppStoreController().openApp(getContext(),url,mAppCode,"",mType);
                            }

                        }
                    }
                });

                if (json.has("data")) {
                    JSONArray dataArray = json.getJSONArray("data");
                    processNewsData(dataArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every item must have "name" and "moreUrl", because getString throws otherwise. The exception
     * is caught here, so a bad item leaves mNewsList partly filled and refreshNews is not called.
     */
    private void processNewsData(JSONArray array) {
        try{
            mNewsList.clear();
            // Sized before the loop, so entries after a failing item stay null, and
            // TextUtils.isEmpty treats null as empty in the click fallback.
            mUrlArray = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                NewsDataBean.DatasEntity datasEntity = new NewsDataBean.DatasEntity();
                datasEntity.name = array.getJSONObject(i).getString("name");
                mUrlArray[i] = array.getJSONObject(i).getString("moreUrl");
                // Always a non-null list, even without "value", so formatNewsList and refreshNews
                // can iterate it.
                datasEntity.value = new ArrayList<NewsBean>();
                if (array.getJSONObject(i).has("value")) {
                    JSONArray valueArray = array.getJSONObject(i).getJSONArray("value");
                    for (int j=0;j<valueArray.length();j++) {
                        JSONObject obj = valueArray.getJSONObject(j);
                        NewsBean bean= new NewsBean();
                        if(obj.has("createTime")){
                            bean.docPublishTime=obj.getString("createTime");
                        }
                        if(obj.has("creatorName")){
                            bean.author=obj.getString("creatorName");
                        }
                        if(obj.has("subject")){
                            bean.docSubject=obj.getString("subject");
                        }
                        if(obj.has("link")){
                            // The item's link is stored in fdId and later opened as the detail
                            // URL.
                            bean.fdId=obj.getString("link");
                        }

                        datasEntity.value.add(bean);
                    }
                }
                mNewsList.add(datasEntity);
            }

            refreshNews();
        }catch (Exception e){
            e.printStackTrace();
        }
       }

    /**
     * Rebuilds every page and the tab strip from mNewsList after stripping HTML from subjects.
     */
    private void refreshNews() {
        formatNewsList();

        List<View> latestNoticeViews = new ArrayList<View>();
        for (int i = 0; i < mNewsList.size(); i++) {
            View newsListView = LayoutInflater.from(getContext()).inflate(R.layout.appstore_news_listview, null);
            CustomListView listview = (CustomListView) newsListView.findViewById(R.id.listview);
            final NewsListAdapter adapter = new NewsListAdapter(getContext(), false);
            // Captured per tab so each page's click handler sends its own flag.
            final boolean showWater = mNewsList.get(i).showWater;
            // A tab with no items still gets a page, but without an adapter or click handler.
            if (mNewsList.get(i).value != null && mNewsList.get(i).value.size() > 0) {
                adapter.setData(mNewsList.get(i).value);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (BtnUtil.isFastDoubleClick()) {// 防重复点击
                            return;
                        }
                        // 跳转到新闻详情
                        String params = "";
                        try {
                            JSONObject json = new JSONObject();
                            json.put("showWater", showWater);
                            // The browser receives this as a JSON string such as
                            // {"showWater":true}.
                            params = json.toString();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        NewsBean news = adapter.getItem(position);
                        // The EMM path passes the link, app code and subject. The other path
                        // passes the subject as title and the link as URL, with the showWater
                        // params.
                        if (AppManagerUtil.getBooleanMetaDataByKey(getContext(), "EMM_OPEN")) {
                            if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(getContext(), news.fdId, mAppCode, news.docSubject);
                            }
                        }else{
                            EMMBrowserUtil.openOnlineLightApp(getContext(), "", news.docSubject, news.fdId, "", params);
                        }

                    }
                });
            }
            latestNoticeViews.add(newsListView);
        }
        mNewsPager.setAdapter(new NewsPagerAdapter(latestNoticeViews));
        // The limit equals the tab count, so all pages stay created while swiping.
        mNewsPager.setOffscreenPageLimit(mNewsList.size());
        mNewsTab.setmItems(mNewsList);
        // The tab strip is bound after the pager adapter is set, then reset to the first tab.
        mNewsTab.setViewPager(mNewsPager);
        mNewsTab.setCurrentItem(0);
    }

    /**
     * 去掉新闻标题中的html标签
     */
    private void formatNewsList() {
        // Removes anything between angle brackets from each subject. For example, "<b>News</b>
        // today" becomes "News today", and empty or null subjects are left unchanged.
        for (int i = 0; i < mNewsList.size(); i++) {
            List<NewsBean> listData = mNewsList.get(i).value;
            for (int j = 0; j < listData.size(); j++) {
                if (!TextUtils.isEmpty(mNewsList.get(i).value.get(j).docSubject)) {
                    Pattern p = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(mNewsList.get(i).value.get(j).docSubject);
                    mNewsList.get(i).value.get(j).docSubject = m.replaceAll(""); // 过滤html标签
                }
            }
        }
    }
}
