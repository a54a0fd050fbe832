/*
 * Binds a chat item that shares either a web link or another internal message, choosing the branch
 * from the message type. refreshView first resets the type icon, then fills the caption through
 * setTitleLine and the share card title through WCUtil.setSpannableString. It also rewires the
 * card's click and long-click listeners for the current message. The two share beans are read from
 * the bound message on each refresh and are then captured by those listeners.
 */
package com.velnevik.icolleague2.wc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.activity.WCMsgDetailActivity;
import com.velnevik.icolleague2.wc.util.WCUtil;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgShareBean;
import com.velnevik.icolleague2.wcservice.bean.WCWebShareBean;
import com.velnevik.icolleague2.wcservice.util.MsgType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @description:分享消息
 */
public class WCMsgShareHolderView extends WCMsgBaseHolderView {

    /**
     * Taken from mWCMsgBean.content on each refreshView and read later by the click listeners, so
     * they act on the message bound most recently.
     */
    public WCMsgShareBean msgShareBean;
    public WCWebShareBean msgWebShareBean;

    public RelativeLayout mShareLayout;
    public TextView mShareTitleTv;
    public ImageView mShareTypeIv;
    /**
     * Loading and failure placeholder for link logos loaded from a URL, cached in memory and on
     * disk so a reused row does not fetch again.
     */
    public DisplayImageOptions options;
    public DisplayImageOptions wcOptions;

    public WCMsgShareHolderView(Context context, View itemview, WCMsgBean wcone, int position) {
        super(context, itemview, wcone, position);
        /** 分享布局 **/
        mShareLayout = (RelativeLayout) itemview.findViewById(R.id.wc_share_mid_layout);
        mShareTitleTv = (TextView) itemview.findViewById(R.id.wc_msg_share_title_tv);
        mShareTypeIv = (ImageView) itemview.findViewById(R.id.wc_share_type_iv);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_share_from_linked)
                .showImageOnFail(R.drawable.base_share_from_linked)
                .cacheInMemory(true).cacheOnDisk(true).build();
        wcOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_share_from_wc)
                .showImageOnFail(R.drawable.base_share_from_wc)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void refreshView(final int position) {
        super.refreshView(position);
        // Lifts any line limit on the caption so the full shared text is shown.
        mMsgTitleTv.setMaxLines(Integer.MAX_VALUE);
        // The holder is reused across rows, so the icon is reset before either branch may replace
        // it.
        mShareTypeIv.setImageResource(R.drawable.base_share_from_wc);
        if (mWCMsgBean.content != null) {
            msgShareBean = mWCMsgBean.content.share;
            msgWebShareBean = mWCMsgBean.content.shareWeb;
            String content = "";
            String wcName = "";
            // The bracketed discussion-name prefix is added only when position is -1; for any
            // other position wcName stays empty.
            if (position == -1 && !TextUtils.isEmpty(mWCMsgBean.wcName)) {
                wcName = "[" + mWCMsgBean.wcName + "]  ";
            }
            if (TextUtils.equals(mWCMsgBean.type, MsgType.ShareWeb.getValue())) {
                //分享链接
                if (msgWebShareBean != null) {
                    //展示logo
                    if (!TextUtils.isEmpty(msgWebShareBean.shareLogoUrl)) {
                        ImageLoader.getInstance().displayImage(msgWebShareBean.shareLogoUrl, mShareTypeIv, options);
                    } else {
                        mShareTypeIv.setImageResource(R.drawable.base_share_from_linked);
                    }

                    setTitleLine("", msgWebShareBean.content, wcName, "", "");
                    // The card shows the link title; if the web bean is null, content stays "" and
                    // the card text ends up empty.
                    content = msgWebShareBean.shareTitle;
                    mShareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Nothing happens on tap when no app store controller is registered,
                            // because the web view intent comes from it.
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcJqBrowserAction");
                                //跳转到JQBrowser
                                Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent((Activity) mContext, msgWebShareBean.shareUrl
                                        , "", msgWebShareBean.shareTitle, "4", "");
                                // The extras pass the source, logo, description and more-menu
                                // items to the web view page; null logo and description become ""
                                // so the page never receives null for them.
                                intent.putExtra("OA_FROM", msgWebShareBean.shareFrom);
                                intent.putExtra("OA_IMG_URL", msgWebShareBean.shareLogoUrl == null ? "" : msgWebShareBean.shareLogoUrl);
                                intent.putExtra("OA_FORCE_SHOW_TITLE", true);
                                intent.putExtra("OA_CONTENT_DES", msgWebShareBean.shareContent != null ? msgWebShareBean.shareContent : "");
                                intent.putExtra("moreItemMenuBgResId", R.drawable.base_more_selector);
                                intent.putExtra("moreItemMenus", new ParseXmlFile().getMoreMenuOperateItmeBean(mContext));
                                mContext.startActivity(intent);
                            }
                        }
                    });
                    mShareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            //长按复制
                            showCopyMenu(v, msgWebShareBean.shareTitle);
                            // Returning true consumes the long press, so the tap handler does not
                            // also fire.
                            return true;
                        }
                    });
                }
            } else {
                //内部消息分享
                mShareTypeIv.setImageResource(R.drawable.base_share_from_wc);
                if (msgShareBean != null) {
                    setTitleLine("", msgShareBean.content, wcName, "", "");
                    content = msgShareBean.shareTitleStr;
                    mShareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcMsgDetailAction");
                            Intent intent = new Intent(mContext, WCMsgDetailActivity.class);
                            intent.putExtra("msgId", msgShareBean.shareMsgId);
                            // Instead of starting the detail screen itself, the holder passes the
                            // prepared intent to the adapter callback; if no callback is set, the
                            // tap does nothing.
                            if (wcAdapterItemOperate != null) {
                                //点击进入详情
                                wcAdapterItemOperate.operate(WCMsgShareHolderView.this.position, 19, mWCMsgBean, intent, 500);
                            }
                        }
                    });
                    mShareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            //长按复制
                            showCopyMenu(v, msgShareBean.shareTitle);
                            return true;
                        }
                    });
                }
            }
            // Converts the HTML title to plain text before styling; its length is passed as the
            // span length, so the whole string is covered.
            String showContent = HtmlUtil.getTextFromHtml(content);
            WCUtil.setSpannableString(
                    mContext,
                    spanClick,
                    mShareTitleTv,
                    mWCMsgBean,
                    null,
                    showContent,
                    showContent.length(),
                    false,
                    "",
                    "",
                    oneRowNum, spannableStringColor);

            // Clears the title's movement method after the spannable text is set, so the TextView
            // does not handle link taps or text scrolling itself.
            mShareTitleTv.setMovementMethod(null);

        }

    }
}
