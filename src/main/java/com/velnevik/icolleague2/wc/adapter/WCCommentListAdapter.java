/*
 * Binds a list of comment beans to list rows. Each row shows the author's avatar, a clickable
 * author line (for replies, also the replied-to user), a relative time, comment text with links,
 * emoticons and @-mentions, and an optional grid of attachments. Every name and link span created
 * here calls the one WCSpanClick built in the constructor, which opens contact details, the
 * full-text page or a web view. Taps on a row, its text or blank grid space go to
 * showCommentOperateDialog, which calls the WCAdapterItemOperate set by setWCAdapterItemOperate,
 * and a long press on the text opens a copy menu.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseReadHtmlTextActivity;
import com.velnevik.icolleague2.baseutil.ClipboardManagerUtil;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.BaseWarnPopuwindow;
import com.velnevik.icolleague2.view.CustomClickGridView;
import com.velnevik.icolleague2.view.QuickAction;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.MyLinkMovementMethod;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.controller.impl.WCSpanableStringOnClick;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgCommentBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 评论列表adapter
 */
public class WCCommentListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Passed unchanged to each WCAttachImageAdapter built for a row's attachment grid.
     */
    private int mItemSize;
    /**
     * Resolved once from text_high_color and used for every name, link and mention span.
     */
    private int spannableStringColor;
    /**
     * Replaced by the constructor and setDataList with the caller's list; getCount returns 0 for a
     * null list.
     */
    private List<WCMsgCommentBean> dataList = new ArrayList<>();
    private DisplayImageOptions options;
    private WCAdapterItemOperate wcAdapterItemOperate;
    private long msgId;
    private WCSpanClick spanClick;
    /**
     * Set by setUserInfo; collection falls back to cached values when these are empty and writes
     * the fallback back into them.
     */
    private String userId, userName;

    /**
     * Keeps the caller's list reference rather than a copy, so changes to that list appear after
     * notifyDataSetChanged.
     */
    public WCCommentListAdapter(Context context, List<WCMsgCommentBean> list, int itemSize) {
        this.dataList = list;
        this.context = context;
        this.mItemSize = itemSize;
        this.mInflater = LayoutInflater.from(context);
        spannableStringColor = context.getResources().getColor(R.color.text_high_color);
        // Must run before any getView call, because every span made there holds spanClick.
        initSpanClick();
        // Avatars are cached in memory and on disk, and show the default header image when loading
        // fails.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.base_default_header_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public long getItemId(int arg0) {

        // The position doubles as the id, so ids shift when items are inserted or removed.
        return arg0;
    }

    /**
     * Only stored here; getView hands these to each attachment adapter, and collection sends them.
     */
    public void setUserInfo(String id, String name) {
        this.userId = id;
        this.userName = name;
    }

    /**
     * 单击处理
     */
    public void initSpanClick() {
        // An empty url means a user name or mention was clicked and o is a UserBean; the 'more'
        // label means o is the full text; any other url is a link and o is its display text.
        spanClick = new WCSpanClick() {
            @Override
            public void spannableStringClick(String url, Object o) {
                try {
                    //url为空时进入联系人详情
                    if (TextUtils.isEmpty(url)) {
                        try {
                            Intent intent = new Intent();
                            // Opens contact details through an implicit action scoped to the app
                            // package, with the user id as a string; a failed cast or missing
                            // activity is caught and only printed.
                            intent.setAction(context.getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                            intent.putExtra("userid", "" + ((UserBean) o).auserId);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (TextUtils.equals(context.getString(R.string.base_label_more), url)) {
                            //跳转阅读全文页面
                            BaseReadHtmlTextActivity.launch(context, context.getString(R.string.base_title_all_content), (String) o, false);
                            return;
                        }
                        //处理链接URL
                        if (!url.startsWith("http")) {
                            url = "http://" + url;
                        }
                        //内部浏览器
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            String str = (String) o;
                            Intent _intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(context, url, "", str, "4", "");
                            context.startActivity(_intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void setWCAdapterItemOperate(WCAdapterItemOperate listener, long msgId) {
        this.wcAdapterItemOperate = listener;
        this.msgId = msgId;
    }


    public void setDataList(List<WCMsgCommentBean> list) {
        this.dataList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    @Override
    public WCMsgCommentBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every listener, text and visibility is set again on each call, because a recycled row
        // still carries the previous position's state.
        final ViewHolde holde;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.activity_wc_comment_item, null);
            holde = new ViewHolde();
            holde.mUserHeaderIv = (RoundedImageView) convertView.findViewById(R.id.wc_user_header_iv);
            holde.mWCCommentUserTv = (TextView) convertView.findViewById(R.id.wc_comment_user_tv);
            holde.mWCCommentTimeTv = (TextView) convertView.findViewById(R.id.wc_comment_time_tv);
            holde.mWCCommentContentTv = (TextView) convertView.findViewById(R.id.wc_commet_content_tv);
            holde.mLineView = convertView.findViewById(R.id.line);
            holde.mImageGridView = (CustomClickGridView) convertView.findViewById(R.id.wc_comment_image_gv);

            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        WCMsgCommentBean bean = getItem(position);
        String content = bean.creator;
        // Type "2" marks a reply: creator A replying to B gives "A" + reply label + "B: ".
        if (TextUtils.equals(bean.type, "2")) {
            content = bean.creator
                    + context.getString(R.string.base_menu_reply) + bean.commentUserName + ": ";
        }


        SpannableString spanContent = new SpannableString(content);

        // Splitting on the reply label gives one part for a plain comment and two for a reply, and
        // the loop runs at least once. Part 0 links to the creator, part 1 to the replied-to user;
        // for "A<reply>B: " part 1 is "B: ", so the colon and space are inside the clickable span.
        String[] splitContent = content.split(context.getString(R.string.base_menu_reply));
        for (int i = 0; i < (splitContent.length > 1 ? splitContent.length : 1); i++) {
            int start = content.indexOf(splitContent[i]);
            int end = start + splitContent[i].length();
            UserBean userBean = new UserBean();
            if (i == 0) {
                userBean.auserId = bean.createBy;
                userBean.auserName = bean.creator;
            }
            if (i == 1) {
                userBean.auserId = bean.commentUserId;
                userBean.auserName = bean.commentUserName;
            }
            spanContent.setSpan(new WCSpanableStringOnClick("", userBean, spanClick), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanContent.setSpan(new ForegroundColorSpan(spannableStringColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        holde.mWCCommentUserTv.setText(spanContent, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the clickable name spans would not receive taps.
        holde.mWCCommentUserTv.setMovementMethod(LinkMovementMethod.getInstance());

        // A zero or negative time leaves the label empty; otherwise it shows "· " plus DateUtil's
        // chat-style time.
        if (bean.createTime > 0) {
            holde.mWCCommentTimeTv.setText("· " + DateUtil.getChatTime(bean.createTime));
        } else {
            holde.mWCCommentTimeTv.setText("");
        }

        //头像
        ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadContactHeadUrl(bean.createBy + ""), holde.mUserHeaderIv, options);
        //列表滑动时暂停图片下载
        holde.mImageGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // setCommentLine installs LinkMovementMethod, which the lines below replace with
        // MyLinkMovementMethod.
        setCommentLine(holde.mWCCommentContentTv, bean);

        if (TextUtils.isEmpty(bean.contentFormat)) {
            holde.mWCCommentContentTv.setVisibility(View.GONE);
        } else {
            holde.mWCCommentContentTv.setVisibility(View.VISIBLE);
        }
        holde.mWCCommentContentTv.setMovementMethod(MyLinkMovementMethod.getInstance());

        //内部点击监听，处理长按与点击问题
        holde.mWCCommentContentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //判断tag为clickType，则不响应事件
                    if (TextUtils.equals((String) v.getTag(), "clickType")) {
                        // The tag is cleared so only one tap is swallowed and the next tap opens
                        // the dialog. A non-String tag throws ClassCastException, which is
                        // ignored, and the dialog opens.
                        v.setTag("");
                        return;
                    }
                } catch (Exception e) {
                }

                // getItem is read at click time, so it reflects the list as it is then, not when
                // the row was bound.
                showCommentOperateDialog(getItem(position), position, holde.mLineView);

            }
        });

        holde.mWCCommentContentTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the raw content field, not the formatted text shown; returning true
                // consumes the press, so onClick does not also fire.
                showCopyMenu(v, getItem(position).content);
                return true;
            }
        });

        if (dataList.get(position).attachList != null
                && dataList.get(position).attachList.size() > 0) {

            // A new attachment adapter is built on every bind, with the shared user info.
            WCAttachImageAdapter adapter = new WCAttachImageAdapter(
                    context, dataList.get(position).attachList, mItemSize);
            adapter.setUserInfo(this.userId, this.userName);

            // One column only when the single attachment is type "1" with positive width and
            // height; any other case uses four columns.
            if (dataList.get(position).attachList.size() == 1 && TextUtils.equals(dataList.get(position).attachList.get(0).type, "1")
                    && dataList.get(position).attachList.get(0).height > 0 && dataList.get(position).attachList.get(0).width > 0) {
                holde.mImageGridView.setNumColumns(1);
            } else {
                holde.mImageGridView.setNumColumns(4);
            }

            holde.mImageGridView.setAdapter(adapter);
            holde.mImageGridView.setVisibility(View.VISIBLE);
        } else {
            holde.mImageGridView.setVisibility(View.GONE);
        }

        //回复评论
        holde.mImageGridView.setOnTouchBlankPositionListener(new CustomClickGridView.OnTouchBlankPositionListener() {

            @Override
            public void onTouchBlank(MotionEvent event) {
                // Only the finger lift on blank grid space opens the dialog, so a down and up pair
                // fires it once.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showCommentOperateDialog(getItem(position), position, holde.mLineView);
                }
            }
        });

        // A tap anywhere else on the row opens the same dialog as the text and the blank grid
        // space.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentOperateDialog(getItem(position), position, holde.mLineView);
            }
        });

        return convertView;
    }

    /**
     * @方法描述 处理评论和回复评论
     */
    protected void setCommentLine(TextView tv, WCMsgCommentBean bean) {
        //获取url和网络链接
        List<HtmlAMatch> htmlAList = HtmlUtil.getMatchHtmlContent(bean.contentFormat);
        //转换html内容
        String textContent = HtmlUtil.getTextFromHtml(bean.contentFormat);

        // Text starting with '[' gets a leading space, so "[smile]hi" becomes " [smile]hi"; every
        // later index search uses this padded string, so offsets line up with strContent.
        if (textContent.startsWith("[")) {
            textContent = " " + textContent;
        }

        SpannableString strContent = new SpannableString(textContent);

        //表情转换
        if (textContent.contains("[") && textContent.contains("]")) {
            // The converter's result replaces strContent; later spans still use textContent
            // offsets and are skipped where they would run past strContent's length.
            strContent = EmotionUtil.getInstance().convertSpannableStringToEmotion(context, strContent, null);
        }
        //特殊内容处理
        if (htmlAList != null && htmlAList.size() > 0) {
            for (int i = 0; i < htmlAList.size(); i++) {
                String keyword = htmlAList.get(i).content;
                // Every occurrence of each anchor text is linked to its href. For "go here and
                // here" with anchor "here", the first match is 3..7, then searching from 7 finds
                // 12..16.
                int indexStart = textContent.indexOf(keyword);
                while (indexStart > -1) {
                    int indexEnd = indexStart + keyword.length();
                    //处理链接标签
                    if (indexStart > -1 && indexEnd <= strContent.length()) {
                        strContent.setSpan(new WCSpanableStringOnClick(htmlAList.get(i).href, keyword, spanClick), indexStart, indexEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        strContent.setSpan(new ForegroundColorSpan(spannableStringColor), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    indexStart = textContent.indexOf(keyword, indexEnd);
                }
            }
        }

        // Mention patterns are "@name " with a trailing space, so a space is appended to the
        // searched text.
        String str = textContent + " ";
        //@指定人的处理
        if (bean.auserList != null) {
            for (int i = 0; i < bean.auserList.size(); i++) {

                UserBean userBean = bean.auserList.get(i);

                // A user named Li gives "@Li "; the span covers the trailing space, and every
                // occurrence is marked.
                String nameStr = "@" + userBean.auserName + " ";
                int indexStart = str.indexOf(nameStr);
                while (indexStart > -1) {
                    int indexEnd = indexStart + nameStr.length();
                    // An occurrence ending past strContent's length gets no span.
                    if (indexStart > -1
                            && indexEnd <= strContent.length()) {
                        strContent.setSpan(new WCSpanableStringOnClick("", userBean, spanClick), indexStart, indexEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        strContent.setSpan(new ForegroundColorSpan(spannableStringColor), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    indexStart = str.indexOf(nameStr, indexEnd);
                }

            }
        }
        // getView replaces this movement method right after the call returns.
        tv.setText(strContent, TextView.BufferType.SPANNABLE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showCommentOperateDialog(WCMsgCommentBean bean, int position, View view) {
        // Own comments (creator equal to the cached WC user id) go to operate with code 16 and the
        // comment id. Others open a reply with code 10, the line view's screen y, type 2 and the
        // creator's id and name.
        if (bean.createBy == WCCacheUtil.getInstance().getWcUserId()) {
            if (wcAdapterItemOperate != null) {
                wcAdapterItemOperate.operate(position, 16, bean.commentId);
            }
        } else {
            //回复评论
            ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcRestoreAction");

            // location[1] is the line view's y position on screen, passed to the caller.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            wcAdapterItemOperate.operate(position,
                    10,
                    null,
                    location[1],
                    2,
                    bean.commentId,
                    bean.createBy,
                    bean.creator);
        }
    }

    public void showCopyMenu(final View v, final String content) {
        // The view is highlighted until the menu is dismissed; the menu holds a single copy item
        // with action type "0".
        v.setTag("textOnLongClick");
        v.setBackgroundColor(context.getResources().getColor(R.color.dialog_btn_color_selected));
        QuickAction quickAction = new QuickAction(context,
                0);
        quickAction.addActionItem(new ActionItem("0", context
                .getString(R.string.base_menu_bottom_copy)));

        quickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                    @Override
                    public void onItemClick(QuickAction source, int pos, String actionType) {
                        switch (actionType) {
                            case "0":
                                // 复制
                                ClipboardManagerUtil.copy(content, context);
                                break;
                            case "1":
                                collection(content);
                                break;

                            default:
                                break;
                        }
                    }
                });
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the highlight set when the menu opened.
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        quickAction.show(v);
    }

    /**
     * Needs a network connection. Shows a progress dialog that both callbacks close, and sends the
     * HTML-stripped text, with users formatted as names, in two request fields.
     */
    private void collection(String content) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            DialogUtil.getInstance().showProgressDialog(context);
            String _content = BaseUtil.getFormatUserToName(HtmlUtil.getTextFromHtml(content));
            // The fallback values are written back into the fields, so later calls reuse them.
            userId = TextUtils.isEmpty(userId) ? CacheUtil.getInstance().getUserId() : userId;
            userName = TextUtils.isEmpty(userName) ? CacheUtil.getInstance().getChineseName() : userName;
            AddCollectionRequest request = new AddCollectionRequest("text", _content,
                    _content, userId, userName, context.getPackageName() + "wc", "");
            ICWCNetWork.getInstance().sendRequest(request, new NetWorkCallback() {
                @Override
                public void success(final String respnseString, Response response, Object... objects) {
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject obj = new JSONObject(respnseString);
                                    String msg = obj.getString("message");
                                    // A missing "message" key throws and lands in the catch, which
                                    // shows the failure toast; an empty message falls back to the
                                    // same text.
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = context.getString(R.string.base_toast_collected_fail);
                                    }
                                    String code = obj.getString("code");
                                    //code为1000时弹出提示窗
                                    if (TextUtils.equals(code, "1000")) {
                                        BaseWarnPopuwindow collectionPop = new BaseWarnPopuwindow(context);
                                        collectionPop.show();
                                    } else {
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                                }
                                // Runs after the try and its catch, so the progress dialog closes
                                // whether or not the response parsed.
                                DialogUtil.getInstance().cancelProgressDialog();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int i, String s, Object... objects) {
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
            Toast.makeText(context, context.getString(R.string.base_toast_check_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds a row's views in its tag, so recycled rows skip findViewById.
     */
    class ViewHolde {
        public RoundedImageView mUserHeaderIv;
        public TextView mWCCommentUserTv;
        public TextView mWCCommentTimeTv;
        public TextView mWCCommentContentTv;
        public View mLineView;
        public CustomClickGridView mImageGridView;

    }

}
