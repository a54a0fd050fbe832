/*
 * Renders the pinned entries from InitConfig as rows above the message list and keeps their text
 * and badges current. initLayoutView builds one row for each TopItem. initTopMap parses a JSON
 * name/value response into topMap, stripping HTML tags from the values. refreshViewData then
 * replaces #key# placeholders in each row's title, content and badge with topMap values, and
 * returns the sum of the positive badge counts. Because refreshViewData pairs child i with topList
 * element i, it depends on the rows having been built from the same topList. A tap on a row goes
 * to goToTopAction, which picks a browser or an inner app from optionalType.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.TopItemBean;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.TopItem;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息列表界面上部顶论项
 */
public class TopLayoutView extends LinearLayout {

    /**
     * Set on every initLayoutView call. Child row i corresponds to element i, so this list must
     * not change between building the rows and refreshing them.
     */
    private List<TopItem> topList ;

    /**
     * Maps placeholder keys to values from the last initTopMap call. When it is empty, content
     * placeholders show a loading text instead.
     */
    private Map<String, String> topMap;

    public TopLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopLayoutView(Context context) {
        super(context);
    }

    /**
     * All children are removed first, so calling this again rebuilds the rows rather than
     * appending duplicates.
     */
    public void initLayoutView() {

        //得到配置文件中的置顶
        this.topList = InitConfig.getInstance().topList;
        //清空所有的子view
        this.removeAllViews();

        if (topList != null && topList.size()>0) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
            String packageName = this.getContext().getPackageName();
            for (int i = 0; i < topList.size(); i++) {
                final TopItem topItem = topList.get(i);

                View topFragmentView = layoutInflater.inflate(R.layout.fragment_message_item, null);
                RoundedImageView head_picIV = (RoundedImageView) topFragmentView.findViewById(R.id.message_fragment_header_pic_iv);
                TextView contentText = (TextView) topFragmentView.findViewById(R.id.message_fragment_content_tv);
                TextView titleText = (TextView) topFragmentView.findViewById(R.id.message_fragment_title_tv);

                View line = topFragmentView.findViewById(R.id.line);
                // The divider is hidden only under the last row.
                if (i == topList.size() - 1) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }

                // The icon name is looked up as a drawable in the app's own package, for example
                // "pkg:drawable/name". getIdentifier returns 0 when no such drawable exists, and
                // the default header image is used then.
                int resId = this.getResources().getIdentifier(packageName + ":drawable/" + topItem.icon, null, null);
                if (resId > 0) {
                    head_picIV.setImageResource(resId);
                } else {
                    head_picIV.setImageResource(R.drawable.base_default_header_img);
                }
                // Any #key# placeholders are shown as raw text until refreshViewData substitutes
                // them.
                titleText.setText(topItem.title == null ? "" : topItem.title);
                contentText.setText(topItem.content == null ? "" : topItem.content);
                topFragmentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToTopAction(topItem);
                    }
                });
                this.addView(topFragmentView);
            }
        }
    }

    /**
     * 置顶的跳转
     */
    private void goToTopAction(TopItem topItem) {

        if(topItem == null) {
            return;
        }
        try{
            // Items of any other optionalType do nothing when tapped.
            if (TextUtils.equals(topItem.optionalType, "open-browser")) {
                CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatMainPageAction"));

                String optionalPara = topItem.optionalPara;
                // A relative path gets the contact domain as a prefix, so "/page" becomes domain +
                // "/page". Values starting with "http", which includes "https", and empty values
                // are left unchanged.
                if (!TextUtils.isEmpty(optionalPara) && !optionalPara.startsWith("http")) {
                    optionalPara = ConfigUtil.getInst().getContactDomain() + optionalPara;
                }
                // The EMM_OPEN meta-data flag chooses the normal web-view plugin or the EMM
                // browser. If the chosen controller is null, the tap does nothing.
                if (!AppManagerUtil.getBooleanMetaDataByKey(getContext(), "EMM_OPEN")) {
                    if (ICContext.getInstance().getAppStoreController() != null) {
                        Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(getContext(),
                                optionalPara, topItem.appcode, topItem.title, "4", "", "listStyle");
                        getContext().startActivity(intent);
                    }
                } else {
                    if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                        ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(getContext(), optionalPara, topItem.appcode, topItem.title);
                    }
                }
            }else if(TextUtils.equals(topItem.optionalType, "open-innerapp")){//原生应用的跳转
                // Only this appcode is handled. Any other open-innerapp item does nothing.
                if("velnevik.pluginapp.exchangemail".equals(topItem.appcode)){
                    Intent itent = new Intent();
                    // Uses an implicit intent whose action is built from the app's package name.
                    // If no activity matches, the exception is caught below.
                    itent.setAction(getContext().getPackageName()+".action.EXCHANGE_EMAIL_INIT_ACTION");
                    getContext().startActivity(itent);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 初始置顶Map
     * {
     * "result":"success",
     * "dataList":[
     * {
     * "name":"badge.external.icon",
     * "value":"21",
     * },
     * {
     * "name":"badge.global.icon",
     * "value":"3",
     * },
     * {
     * "name":"badge.app.apps",
     * "value":"11",
     * }
     * ]
     * }
     */
    public void initTopMap(String stringResp) {
        //topMap为key-value结构
        if (topMap == null) {
            // The map is created lazily and cleared on every call. Each response therefore
            // replaces the old values completely, and a failed parse leaves the map empty.
            topMap = new HashMap<>();
        }
        topMap.clear();
        try {
            Gson gson = new Gson();
            TopItemBean topItemBean = gson.fromJson(stringResp, TopItemBean.class);
            // A response that fails these checks is only logged. The map stays empty, so refreshed
            // rows keep showing placeholders or the loading text.
            if (topItemBean == null || !TextUtils.equals(topItemBean.getResult(), "success") || topItemBean.getDataList() == null) {
                LogUtil.getInstance().debugLog("pares topResp fail  responseStr=" + stringResp);
            } else {
                int dataSize = topItemBean.getDataList().size();
                if (dataSize > 0) {
                    for (int i = 0; i < dataSize; i++) {
                        TopItemBean.DataListBean dbean = topItemBean.getDataList().get(i);
                        // Removes every tag, so a value of "<b>21</b>" is stored as "21". A null
                        // value makes the matcher throw. The catch then ends the loop, and the
                        // entries already stored are kept.
                        Pattern p = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
                        Matcher m1 = p.matcher(dbean.getValue());
                        String value = m1.replaceAll("");
                        // If two entries share a name, the later value replaces the earlier one.
                        topMap.put(dbean.getName(), value);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.getInstance().debugLog("pares topResp fail  e=" + e.getMessage()+ "  responseStr=" + stringResp);
        }
    }

    /**
     * 刷新置顶数据
     */
    public int refreshViewData() {
        if (topMap == null) {
            topMap = new HashMap<>();
        }

        int maxUnreadCount = 0;//未读数总和
        try {
            int childCount = this.getChildCount();
            // If topList is null or shorter than the child count, the exception is caught and the
            // sum collected so far is returned.
            for (int i = 0; i < childCount; i++) {
                View fragmentView = this.getChildAt(i);
                TextView contentText = (TextView) fragmentView.findViewById(R.id.message_fragment_content_tv);
                TextView titleText = (TextView) fragmentView.findViewById(R.id.message_fragment_title_tv);

                ImageView newMessageIv = (ImageView) fragmentView.findViewById(R.id.message_fragment_newmessage_iv);
                TextView newMessageTV = (TextView) fragmentView.findViewById(R.id.message_fragment_newmessage_tv);

                // Titles are resolved with isContent false, so while topMap is empty a title
                // placeholder stays as raw text.
                String title = patternStr(topList.get(i).title, false);
                titleText.setText(title);
                String content = patternStr(topList.get(i).content, true);
                contentText.setText(content);

                //设置未读消息
                int unReadCount = setBadgeNum(topList.get(i), newMessageTV, newMessageIv);
                // Only positive counts are added, so the -1 dot marker is left out. For example,
                // badges 3, -1 and 120 give 123.
                if(unReadCount > 0) {
                    maxUnreadCount += unReadCount;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxUnreadCount;
    }

    /**
     * 设置置顶项未读数
     */
    private int setBadgeNum(TopItem topItem, TextView messageCountTV, ImageView newMessageIV) {
        // Both badge views are hidden and cleared first, so a badge that has dropped to zero no
        // longer shows a stale value.
        int badgeNum = 0;
        try{
            messageCountTV.setText("");
            newMessageIV.setVisibility(GONE);
            messageCountTV.setVisibility(GONE);
            // The badge may itself be a placeholder. For example, "#badge.app.apps#" with a map
            // value of "11" resolves to "11" and then to 11.
            String badgeStr = patternStr(topItem.bage, false);

            if (!TextUtils.isEmpty(badgeStr)) {
                // Text that is not a number, such as a placeholder that was never resolved, throws
                // inside the try. badgeNum then stays 0 and no badge is shown.
                badgeNum = Integer.parseInt(badgeStr);
            } else {
                badgeNum = 0;
            }
            // A value of -1 shows only the new-message dot, without a number, and -1 is returned.
            if (badgeNum == -1) {
                newMessageIV.setVisibility(VISIBLE);
            } else if (badgeNum > 99) {
                // Counts above 99 are shown as "99+" in smaller text, but the full count is still
                // returned for the total.
                messageCountTV.setText("99+");
                messageCountTV.setTextSize(DisplayUtil.px2sp(this.getContext(), DisplayUtil.dip2px(this.getContext(), 8)));
                messageCountTV.setVisibility(VISIBLE);
            } else if (badgeNum > 0) {
                messageCountTV.setText(badgeNum + "");
                messageCountTV.setTextSize(DisplayUtil.px2sp(this.getContext(), DisplayUtil.dip2px(this.getContext(), 10)));
                messageCountTV.setVisibility(VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return badgeNum;
    }

    /**
     * 替换字符串中#***#
     */
    public String patternStr(Object str, boolean isContent) {
        // The argument must be a String or null. A null argument is treated as an empty string.
        String result = "";
        if (str != null) {
            result = (String) str;
        }
        if (topMap != null && topMap.size() != 0) {
            try {
                String key = "";
                // The key is the text between the first and second '#', so "Unread #n# items"
                // gives the key "n". A single trailing '#' leaves no second part, and the
                // resulting exception is caught with the text unchanged.
                if (result.contains("#")) {
                    String[] temp = result.split("#");
                    key = temp[1];
                }
                if (!TextUtils.isEmpty(key)) {
                    // Every occurrence of that one #key# is replaced. A key missing from topMap
                    // gives a null replacement, which throws, and the catch leaves the text
                    // unchanged.
                    result = result.replace("#" + key + "#", topMap.get(key));
                }
            } catch (Exception e) {
            }
        } else {
            try {
                // With no data loaded, only content placeholders become the loading text. Titles
                // and badges keep their raw placeholders.
                if (isContent) {
                    String key = "";
                    if (result.contains("#")) {
                        String[] temp = result.split("#");
                        key = temp[1];
                    }
                    if (!TextUtils.isEmpty(key)) {
                        result = result.replace("#" + key + "#", "[加载中]");
                    }
                }
            } catch (Exception e) {
            }

        }
        return result;
    }


}
