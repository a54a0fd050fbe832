/*
 * Binds the comments of one feed message into list rows. Each row shows the author (and, for
 * replies, the replied-to user), the comment text with tappable links, emoticons and @mentions,
 * and an optional image grid. The host configures the adapter through its setters: data, the
 * show-all flag, the row limit, the owning message and the operate callback. getCount,
 * setCommentLine and setSpannableString all read showAll, so it should be set before rows are
 * built. setCommentLine estimates how many characters fit on a row and passes a cut-off to
 * setSpannableString, which builds and applies the styled text. Taps send an action through
 * WCAdapterItemOperate, and long presses open a copy menu.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.HtmlAMatch;
import com.velnevik.icolleague2.WCSpanClick;
import com.velnevik.icolleague2.baseutil.ClipboardManagerUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.BaseWarnPopuwindow;
import com.velnevik.icolleague2.view.CustomClickGridView;
import com.velnevik.icolleague2.view.QuickAction;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.MyLinkMovementMethod;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.controller.impl.WCSpanableStringOnClick;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgCommentBean;
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * @ClassName: WCCommentAdapter
 * @Description: 评论
 */
public class WCCommentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<WCMsgCommentBean> dataList = new ArrayList<WCMsgCommentBean>();
    private int spannableStringColor;//超链接字体的颜色
    /**
     * Cell size handed to each row's WCAttachImageAdapter.
     */
    private int mItemSize;
    /**
     * Label appended to truncated comments and made tappable; its length is subtracted from the
     * cut-off so the label fits inside the limit.
     */
    private String moreText = "";
    private WCSpanClick spanClick;
    /**
     * When false, getCount caps rows at showCount, long comments are truncated and each image grid
     * shows at most four images.
     */
    private boolean showAll;
    /**
     * Row limit used when showAll is false; it starts at 0, so no rows appear until setShowCount
     * or setShowAll(true) is called.
     */
    private int showCount;
    private WCMsgBean mWCMsgBean;
    private WCAdapterItemOperate wcAdapterItemOperate;
    /**
     * List position of the owning message, sent back in operate calls; this is a different value
     * from the row position passed to getView.
     */
    private int position;
    private long msgId;
    /**
     * View whose on-screen Y coordinate is sent with the reply action in showCommentOperateDialog.
     */
    private View mlineView;
    private String userId, userName;
    private WCSelectBean mWCSelectBean;

    //添加对控件的计算，为了设置line
    private int mTitleWidth;
    /**
     * Width of one CJK glyph at the text view's size; recomputed for every row in setCommentLine.
     */
    private float mChartWidth;

    public WCCommentAdapter(Context context, int itemSize, WCSpanClick spanClick) {
        this.context = context;
        mItemSize = itemSize;
        mInflater = LayoutInflater.from(context);
        spannableStringColor = context.getResources().getColor(R.color.text_high_color);
        this.spanClick = spanClick;
        moreText = context.getString(R.string.base_label_more);
        // Width used for the characters-per-row estimate: screen width minus 98dp.
        mTitleWidth = DisplayUtil.getWidthPixel(context) - DisplayUtil.dip2px(context, 98);
    }

    public void setUserInfo(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    /**item的属性*/
    public void setmWCMsgBean(WCMsgBean mWCMsgBean, View v) {
        this.mWCMsgBean = mWCMsgBean;
        mlineView = v;
    }

    public void setWCSelectBean(WCSelectBean wcSelectBean) {
        this.mWCSelectBean = wcSelectBean;
    }

    /**
     * Stores the callback together with the message's list position and id, which
     * showCommentOperateDialog sends back.
     */
    public void setWCAdapterItemOperate(WCAdapterItemOperate wcAdapterItemOperate, int position, long msgId) {
        this.wcAdapterItemOperate = wcAdapterItemOperate;
        this.position = position;
        this.msgId = msgId;
    }

    public void setShowCount(int count) {
        this.showCount = count;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Keeps the given list reference as is, then redraws.
     */
    public void setDataList(List<WCMsgCommentBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**设置msgId*/
    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public int getCount() {
        // Example: 5 comments with showCount 3 give 3 rows, and with showCount 10 give 5; a null
        // list gives 0.
        if (showAll) {//如果是查看所有，就把我所有的集合的个数返回回去
            return dataList != null ? dataList.size() : 0;
        }
        //如果非所有，就取控制的计数方式
        return dataList != null ? (showCount <= dataList.size() ? showCount : dataList.size()) : 0;
    }

    @Override
    public WCMsgCommentBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolde viewHolde = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_wc_list_comment_item, null);
            viewHolde = new ViewHolde();
            viewHolde.mWCCommentContentTv = (TextView) convertView.findViewById(R.id.wc_commet_content_tv);
            viewHolde.mImageGridView = (CustomClickGridView) convertView.findViewById(R.id.wc_comment_image_gv);
            convertView.setTag(viewHolde);
        } else {
            viewHolde = (ViewHolde) convertView.getTag();
        }
        // Pauses ImageLoader while the image grid scrolls or flings.
        viewHolde.mImageGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // Runs before the next statement because setSpannableString installs LinkMovementMethod;
        // setting MyLinkMovementMethod afterwards makes it the one that stays.
        setCommentLine(viewHolde.mWCCommentContentTv, getItem(position));

        //内部字体颜色的控制，点击问题
        viewHolde.mWCCommentContentTv.setMovementMethod(MyLinkMovementMethod.getInstance());
        viewHolde.mWCCommentContentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A "clickType" tag swallows this one click and is then cleared. Any other
                    // tag, including the "textOnLongClick" set by showCopyMenu, lets the click
                    // through. The cast sits inside the try, so a non-String tag is ignored and
                    // the dialog still opens.
                    if (TextUtils.equals((String) v.getTag(), "clickType")) {
                        v.setTag("");
                        return;
                    }
                } catch (Exception e) {

                }
                //弹出好友评论框
                showCommentOperateDialog(getItem(position));
            }
        });
        viewHolde.mWCCommentContentTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Copies the raw content field, not the contentFormat text that is displayed.
                showCopyMenu(view, getItem(position).content);
                return true;
            }
        });
        //有图片，显示，没有，不显示
        if (dataList.get(position).attachList != null && dataList.get(position).attachList.size() > 0) {
            WCAttachImageAdapter adapter = new WCAttachImageAdapter(context, dataList.get(position).attachList, mItemSize);
            adapter.setUserInfo(userId, userName);
            //如果非所查看，就限制图片个数
            if (!showAll) {
                // Limits the grid to four images when not in show-all mode.
                adapter.setShowCount(4);
            }
            // A single attachment of type "1" with positive width and height gets a one-column
            // grid; every other case uses four columns.
            if (dataList.get(position).attachList.size() == 1 && TextUtils.equals(dataList.get(position).attachList.get(0).type, "1") && dataList.get(position).attachList.get(0).height > 0 && dataList.get(position).attachList.get(0).width > 0)
                viewHolde.mImageGridView.setNumColumns(1);
            else
                viewHolde.mImageGridView.setNumColumns(4);
            viewHolde.mImageGridView.setAdapter(adapter);
            viewHolde.mImageGridView.setVisibility(View.VISIBLE);
        } else
            viewHolde.mImageGridView.setVisibility(View.GONE);

        // Taps on empty grid space act like taps on the row; the listener fires only on ACTION_UP,
        // so one touch opens one dialog.
        viewHolde.mImageGridView.setOnTouchBlankPositionListener(new CustomClickGridView.OnTouchBlankPositionListener() {
            @Override
            public void onTouchBlank(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //弹出好友评论框
                    showCommentOperateDialog(getItem(position));
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //弹出好友评论框
                showCommentOperateDialog(getItem(position));
            }
        });
        return convertView;
    }

    class ViewHolde {
        public TextView mWCCommentContentTv;
        public CustomClickGridView mImageGridView;
    }

    /**评论换行显示的问题*/
    protected void setCommentLine(TextView textView, WCMsgCommentBean wcMsgCommentBean) {
        // The length check uses content after BaseUtil.getFormatUserToName with the HTML stripped,
        // while the displayed text comes from contentFormat in setSpannableString.
        String content=BaseUtil.getFormatUserToName(wcMsgCommentBean.content);
        mChartWidth = HtmlUtil.getTextWidth("测", textView.getTextSize());
        // Characters per row, using a wide CJK glyph as the unit.
        oneRowNum = (int) (mTitleWidth / mChartWidth);
        String textStr = HtmlUtil.getTextFromHtml(content);
        // Example: a 980px width and 40px glyphs give 24 characters per row. When not showing all,
        // text over 144 characters (6 rows) is cut to 120 (5 rows) plus the more label.
        if (!showAll && textStr.length() > oneRowNum * 6) {
            textView.setMaxLines(6);
            setSpannableString(textView, wcMsgCommentBean, oneRowNum * 5, true);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
            setSpannableString(textView, wcMsgCommentBean, textStr.length(), false);
        }
    }

    private int oneRowNum;

    public void setSpannableString(TextView contentTextView, final WCMsgCommentBean wcMsgCommentBean, int showNumLength, boolean defaut) {
        //匹配两种模式：内嵌的html中的连接，模拟的自己的结构中的连接
        //假如是回复形式，需要处理回复的人的姓名显示
        String creatorStr = "";
        if (TextUtils.equals(wcMsgCommentBean.type, "2")) {
            // For a reply, the prefix is creator + reply word + commentUserName + ": ", so
            // splitting on the reply word below yields the two name parts to link.
            creatorStr = wcMsgCommentBean.creator + context.getString(R.string.base_menu_reply) + wcMsgCommentBean.commentUserName + ": ";
        } else {
            creatorStr = wcMsgCommentBean.creator + ": ";
        }
        String commetStr = wcMsgCommentBean.contentFormat;
        //拆分出评论人和被回复人
        String[] creatorStrArrary = creatorStr.split(context.getString(R.string.base_menu_reply));
        List<HtmlAMatch> list = HtmlUtil.getMatchHtmlContent(commetStr);
        String textStr = HtmlUtil.getTextFromHtml(commetStr);
        // Because the prefix starts the text, offsets found in creatorStr are also valid offsets
        // in sp for the author spans below.
        textStr = creatorStr + textStr;
        //换行超过三个的，以第三个换行的位置判断是否截取
        int lineNumber = 3;
        // Looks for the third newline: the loop advances from the first to the next two. If the
        // second is missing, lessLines is set; if only the third is missing, index ends at -1.
        int index = textStr.indexOf("\n");
        if (index > -1) {
            int i = 1;
            boolean lessLines = false;
            while (i < lineNumber) {
                if (index <= -1) {
                    lessLines = true;
                    break;
                }
                index = textStr.indexOf("\n", index + 1);
                i++;
            }
            // When three lines were found and there is room, the cut point is moved past the label
            // length, so the check below, which subtracts that length again, compares against the
            // newline itself.
            if (!lessLines && index + moreText.length() <= showNumLength)
                index += moreText.length();
        } else {
            // With no newline, the cut point is the character limit.
            index = showNumLength;
        }
        if (defaut) {
            // Example: no newline, showNumLength 120 and a 2-character label give 120 > 118, so
            // the text is cut to 118 characters and the label brings it back to 120.
            if (showNumLength > index - moreText.length()) {
                textStr = textStr.substring(0, showNumLength - moreText.length());
            }
            int startIndex = textStr.lastIndexOf("[");
            int endIndex = textStr.lastIndexOf("]");
            // Drops a trailing "[" that sits after the last "]" and within four characters of it,
            // so a half-cut emoticon code is not shown. With no "]" at all, this applies to a "["
            // in the first four characters.
            if (startIndex > endIndex && startIndex <= endIndex + 4)
                textStr = textStr.substring(0, startIndex);
            textStr += moreText;
        }

        Spannable sp = new SpannableString(textStr);
        // Emoticon codes are converted only when both brackets occur; the spans below are bounded
        // by sp.length() rather than textStr.
        sp = textStr.contains("[") && textStr.contains("]") ? (Spannable) EmotionUtil.getInstance().convertSpannableStringToEmotion(context, (SpannableString) sp, null) : sp;

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String aText = list.get(i).content;
                // Every occurrence of the link text gets a click span carrying the href plus a
                // colour span; the search resumes after each match.
                int startIndex = textStr.indexOf(aText);
                while (startIndex > -1) {
                    int endIndex = startIndex + aText.length();
                    if (startIndex > -1 && endIndex <= sp.length()) {
                        sp.setSpan(new WCSpanableStringOnClick(list.get(i).href, aText, spanClick), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(spannableStringColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    startIndex = textStr.indexOf(aText, endIndex);
                }
            }
        }
        //自己添加评论：评论人-回复-被回复人
        for (int i = 0; i < (creatorStrArrary.length > 1 ? creatorStrArrary.length : 1); i++) {
            int startIndex = creatorStr.indexOf(creatorStrArrary[i]);
            int endIndex = startIndex + creatorStrArrary[i].length();
            UserBean userBean = new UserBean();
            if (i == 0) {
                userBean.auserId = wcMsgCommentBean.createBy;
                userBean.auserName = wcMsgCommentBean.creator;
            }
            if (i == 1) {
                userBean.auserId = wcMsgCommentBean.commentUserId;
                userBean.auserName = wcMsgCommentBean.commentUserName;
            }
            sp.setSpan(new WCSpanableStringOnClick("", userBean, spanClick), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(spannableStringColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The padding exists only in the search string, so "@name " can still be found at the very
        // end; sp keeps its length and each span is checked against it.
        textStr = textStr + " ";
        //设置@的人员的属性
        if (wcMsgCommentBean.auserList != null) {
            for (int i = 0; i < wcMsgCommentBean.auserList.size(); i++) {
                UserBean userBean = wcMsgCommentBean.auserList.get(i);
                String uStr = "@" + userBean.auserName + " ";
                int startIndex = textStr.indexOf(uStr);
                int endIndex = startIndex + uStr.length();
                // Walks every occurrence of each mention, recomputing endIndex from each new
                // start.
                while (startIndex > -1) {//有多个人@的时候
                    if (startIndex > -1 && endIndex <= sp.length()) {
                        sp.setSpan(new WCSpanableStringOnClick("", userBean, spanClick), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(spannableStringColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    startIndex = textStr.indexOf(uStr, endIndex);
                    endIndex = startIndex + uStr.length();
                }
            }
        }
        //defaunt点击处理
        if (defaut) {
            try {
                // Covers the last moreText.length() characters and carries the full raw content
                // for the click handler.
                sp.setSpan(new WCSpanableStringOnClick(moreText, wcMsgCommentBean.content, spanClick), sp.length() - moreText.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(spannableStringColor), sp.length() - moreText.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!showAll) {
            // When not showing all, the view is limited to two lines, replacing the limit set in
            // setCommentLine.
            contentTextView.setMaxLines(2);
        }
        contentTextView.setText(sp, TextView.BufferType.SPANNABLE);
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 显示评论操作的Dialog
     *
     * @param wcMsgCommentBean
     */
    private void showCommentOperateDialog(WCMsgCommentBean wcMsgCommentBean) {
        try {
            //只有发表者本人可以删除自己的评论
            if (wcMsgCommentBean.createBy == WCCacheUtil.getInstance().getWcUserId()) {
                if (wcAdapterItemOperate != null) {
                    wcAdapterItemOperate.operate(position, 16, null, msgId, wcMsgCommentBean.commentId);
                }
            } else {
                if (wcAdapterItemOperate != null) {
                    int[] location = new int[2];
                    mlineView.getLocationOnScreen(location);
                    wcAdapterItemOperate.operate(position, 10, mWCMsgBean, location[1], 2, wcMsgCommentBean.commentId, wcMsgCommentBean.createBy, wcMsgCommentBean.creator);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showCopyMenu(final View view, final String content) {
        // Marks and highlights the pressed view; the highlight is cleared when the menu is
        // dismissed.
        view.setTag("textOnLongClick");
        view.setBackgroundColor(context.getResources().getColor(R.color.dialog_btn_color_selected));
        final QuickAction mQuickAction = new QuickAction(context, 0);
        mQuickAction.addActionItem(new ActionItem(String.valueOf(0), context.getString(R.string.base_menu_bottom_copy)));
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction quickAction, int pos, String actionId) {
                switch (actionId) {
                    case "0":
                        ClipboardManagerUtil.copy(content, context);
                        break;
                    case "1":
                        collection(content);
                        break;
                }
            }
        });
        mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        mQuickAction.show(view);


    }

    /**
     * Saves the comment as plain text through AddCollectionRequest, with a progress dialog while
     * the request runs. Both callbacks cast context to Activity to post back to the UI thread.
     */
    private void collection(String content) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            DialogUtil.getInstance().showProgressDialog(context);
            content = BaseUtil.getFormatUserToName(HtmlUtil.getTextFromHtml(content));
            // A missing user id or name falls back to the cached login values and is written back
            // to the fields, so later calls reuse them.
            userId = TextUtils.isEmpty(userId) ? CacheUtil.getInstance().getUserId() : userId;
            userName = TextUtils.isEmpty(userName) ? CacheUtil.getInstance().getChineseName() : userName;
            ICWCNetWork.getInstance().sendRequest(new AddCollectionRequest("text", content, content, userId, userName, context.getPackageName() + "wc", ""), new NetWorkCallback() {

                @Override
                public void success(final String responseString, Response response, Object... tags) {
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String errorMsg = jsonObject.getString("message");
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        errorMsg = context.getString(R.string.base_toast_collected_fail);
                                    }

                                    String code = jsonObject.getString("code");
                                    // Code "1000" shows the success popup. Any other code shows
                                    // the server message, or a generic failure text when that
                                    // message is empty. The progress dialog is closed after either
                                    // outcome, including after parse errors.
                                    if (TextUtils.equals(code, "1000")) {
                                        BaseWarnPopuwindow mBaseWarnPopuwindow = new BaseWarnPopuwindow(context);
                                        mBaseWarnPopuwindow.show();
                                    } else {
                                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                                }
                                DialogUtil.getInstance().cancelProgressDialog();
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int statusCode, String msg, Object... tags) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                            DialogUtil.getInstance().cancelProgressDialog();

                        }
                    });

                }
            });
        } else {
            // Without a connection, no request is sent and no progress dialog is shown.
            Toast.makeText(context, context.getString(R.string.base_toast_check_network), Toast.LENGTH_SHORT).show();
        }
    }

}
