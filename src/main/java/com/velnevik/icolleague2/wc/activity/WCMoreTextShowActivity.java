/*
 * Shows a block of work-circle text on its own screen, with clickable spans. launch puts the
 * title, text and a list of users into intent extras. onCreate reads those extras back and hands
 * them to WCUtil.setSpannableString together with the click handler built by initSpanClick. The
 * handler picks its action by the span's url: an empty url opens a user's contact detail, the
 * localized "more" label opens the full-text reader, "wc" opens the circle settings, and any other
 * value is opened as a web link.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.velnevik.icolleague2.WCSpanClick;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseReadHtmlTextActivity;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.util.WCUtil;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;

import java.util.ArrayList;

/**
 * Description:工作圈全文展示界面
 *
 */
public class WCMoreTextShowActivity extends BaseActivity {

    public WCSpanClick spanClick;
    public String content;
    public int spannableStringColor;
    public ArrayList<UserBean> userList;
    public TextView mContentTv;

    /**
     * Must run before the spannable text is built in onCreate, because spanClick is passed into
     * WCUtil there.
     */
    public void initSpanClick() {
        spanClick = new WCSpanClick() {
            @Override
            public void spannableStringClick(String url, Object extra) {
                try {
                    // An empty url marks an @-mention span, whose extra is expected to be a
                    // UserBean.
                    if (TextUtils.isEmpty(url)) {
                        //@人操作
                        try {
                            // If extra is null or not a UserBean, the cast or the field access
                            // throws, and the inner catch only prints the stack trace.
                            UserBean userBean = (UserBean) extra;
                            Intent intent = new Intent();
                            // The action string is the app's package name followed by a fixed
                            // suffix, so it is resolved by an intent filter rather than by a
                            // class.
                            intent.setAction(getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                            // The user id is concatenated with an empty string, so it is sent as a
                            // String extra.
                            intent.putExtra("userid", userBean.auserId + "");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Compared against the localized "more" label, so the span's url must
                        // carry that same resource text; extra is then the text shown in full.
                        if (TextUtils.equals(getString(R.string.base_label_more), url)) {
                            //查看全文操作
                            BaseReadHtmlTextActivity.launch(WCMoreTextShowActivity.this, getString(R.string.base_title_all_content), (String) extra, false);
                        } else if (TextUtils.equals("wc", url)) {
                            //参与工作圈操作
                            WCMsgBean wcMsgBean = (WCMsgBean) extra;
                            // Only a positive circle id opens the settings screen; otherwise the
                            // click does nothing.
                            if (wcMsgBean.wcId > 0) {
                                Intent intent = new Intent(WCMoreTextShowActivity.this, WCSettingInfoActivity.class);
                                intent.putExtra("wcId", wcMsgBean.wcId);
                                intent.putExtra("wcName", wcMsgBean.wcName);
                                intent.putExtra("WC_INTENT_ACTION", true);
                                // Alongside the id and name, the settings screen gets a flag and a
                                // request code as plain extras; startActivity is not for a result.
                                intent.putExtra("WC_INTENT_REQUEST_CODE", 506);
                                startActivity(intent);
                            }
                        } else {
                            String tempUrl = url;
                            if (!url.startsWith("http")) {
                                tempUrl = "http://" + tempUrl;
                            }
                            //跳转到对应webview界面
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                Intent postContentIntent = ICContext.getInstance().getAppStoreController().
                                        getWebViewPluginIntent(WCMoreTextShowActivity.this, tempUrl, "", (String) extra, "4", "");
                                startActivity(postContentIntent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context. The extra
     * keys "text", "name" and "userBeans" are the ones onCreate reads back.
     */
    public static void launch(Context context, String title, String text, ArrayList<UserBean> _userList) {
        Intent intent = new Intent(context, WCMoreTextShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("text", text);
        intent.putExtra("name", title);
        intent.putExtra("userBeans", _userList);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_text_more_show);
        initSpanClick();
        showBackButton();
        setTitle(getIntent().getStringExtra("name"));
        mContentTv = (TextView) findViewById(R.id.content_tv);
        content = getIntent().getStringExtra("text");
        spannableStringColor = getResources().getColor(R.color.text_high_color);
        // The result is null when the caller put no list, and that null is passed straight on to
        // WCUtil.
        userList = (ArrayList<UserBean>) getIntent().getSerializableExtra("userBeans");
        // The resolved highlight color and the user list are handed to WCUtil, which applies the
        // text and spans to mContentTv.
        WCUtil.setSpannableString(this, spanClick, mContentTv, null,userList, content, 0, false, "", "", 0, spannableStringColor);

    }


}
