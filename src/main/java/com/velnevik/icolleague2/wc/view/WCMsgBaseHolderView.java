/*
 * Binds one feed message bean to the views of a list row and wires every tap on that row. The
 * constructor looks up the child views, measures an average character width from the title font
 * and sizes the image grid and comment adapters from the screen width. refreshView fills the
 * header, like line, topics, comments and images from mWCMsgBean. Taps either start activities
 * directly or go to the WCAdapterItemOperate as numbered operations. One WCSpanClick, built in
 * initSpanClick, serves the like spans, the title spans, the avatar and the comment adapter, and
 * picks its action from the key string. Call setWCBean and setShowAll before refreshView, and set
 * the operate callback first, or the like, comment, topic and circle taps are ignored.
 */
package com.velnevik.icolleague2.wc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.WCSpanClick;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseReadHtmlTextActivity;
import com.velnevik.icolleague2.baseutil.ClipboardManagerUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.BaseWarnPopuwindow;
import com.velnevik.icolleague2.view.CustomGridView;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.view.QuickAction;
import com.velnevik.icolleague2.view.WordWrapView;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.activity.WCApraiseInfoActivity;
import com.velnevik.icolleague2.wc.activity.WCCommentListActivity;
import com.velnevik.icolleague2.wc.activity.WCMoreTextShowActivity;
import com.velnevik.icolleague2.wc.activity.WCMsgListByTopicActivity;
import com.velnevik.icolleague2.wc.activity.WCSettingInfoActivity;
import com.velnevik.icolleague2.wc.adapter.WCAttachImageAdapter;
import com.velnevik.icolleague2.wc.adapter.WCCommentAdapter;
import com.velnevik.icolleague2.wc.controller.impl.MyLinkMovementMethod;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.controller.impl.WCSpanableStringOnClick;
import com.velnevik.icolleague2.wc.util.WCUtil;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgCommentBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgPriaseBean;
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * @Description：这是一个基类项目继承这个基类，获取相关视图实例
 */
public class WCMsgBaseHolderView {
    /**
     * 评论的列表
     */
    public List<WCMsgCommentBean> commentBeanList = new ArrayList<WCMsgCommentBean>();
    /**
     * 图片附件的列表
     */
    public List<AttachBean> attachBeanList = new ArrayList<AttachBean>();
    /**
     * 是否显示全部
     */
    protected boolean showAll;
    /**
     * 用户头像
     */
    public RoundedImageView mUserHeadIv;
    /**
     * 用户名称
     */
    public TextView mUserNameTv;
    /**
     * 消息创建时间
     */
    public TextView mMsgCreateTimeTv;
    /**
     * 消息内容
     */
    public TextView mContentTv;
    /**
     * 创建时间
     */
    public TextView mStateTimeTv;
    /**
     * 任务的审核状态
     */
    public TextView mResultTv;
    /**
     * 任务审核状态
     */
    public TextView mResultTagTv;
    /**
     * 消息标题
     */
    public TextView mMsgTitleTv;
    /**
     * 主题的列表
     */
    public WordWrapView mWordWrapView;
    /**
     * 赞
     */
    public ImageView mMsgApriaseIv;
    /**
     * 收藏
     */
    public ImageView mMsgColllectIv;
    /**
     * 评论
     */
    public ImageView mMsgCommentIv;
    /**
     * 更多
     */
    public ImageView mMsgMoreIv;
    /**
     * 赞列表
     */
    public TextView mMsgApriaseTv;
    /**
     * 简要赞列表
     */
    public TextView mMsgApiaseTv;
    /**
     * 收藏人数
     */
    public TextView mMsgCollectTv;
    /**
     * 底部布局
     */
    public LinearLayout mMsgTotalLayout;
    /**
     * 圈子状态结果
     */
    public RelativeLayout mResultLayout;
    /**
     * 评论总列表
     */
    public LinearLayout mCommentLayout;
    /**
     * 评论的列表
     */
    public CustomListView mCommentListView;
    /**
     * 评论全部的视图
     */
    public TextView mMsgCommnetAllTv;
    /**
     * 图片列表
     */
    public CustomGridView mImageGridView;
    /**
     * 当前的消息实体
     */
    public WCMsgBean mWCMsgBean;
    /**
     * context 上下文
     */
    public Context mContext;
    /**
     * 分割线视图
     */
    public View mlineView;
    /**
     * 位置
     */
    public int position;
    /**
     * 文件图片的适配器
     */
    public WCAttachImageAdapter mAdapter;
    /**
     * 评论列表的适配器
     */
    public WCCommentAdapter mCommentAdapter;
    /**
     * Shared span callback created at the start of the constructor; it reads mWCMsgBean and
     * position only when a tap happens, so after setWCBean it acts on the new message.
     */
    public WCSpanClick spanClick;
    /**
     * Receives numbered operations (10 comment, 12/13 like toggle, 19 with an intent and a request
     * number); while it is null those taps do nothing.
     */
    protected WCAdapterItemOperate wcAdapterItemOperate;
    /**
     * 一个字占据像素的长度
     */
    private float mChartWidth;
    /**
     * 一行可容纳的字数
     */
    protected int oneRowNum;
    /**
     * 计算文字最大的宽度
     */
    private int mTitleWidth;
    /**
     * 计算赞内容的宽度
     */
    private int mApraiseWidth;
    /**
     * 评论项的大小
     */
    private int mItemSize;
    /**
     * 文字的颜色
     */
    public int spannableStringColor;
    /**
     * 展示更多字样
     */
    protected String moreText = "";

    /**
     * The view must contain every id looked up below; the casts fail at construction if a view has
     * a different type.
     */
    public WCMsgBaseHolderView(Context context, View view,
                               WCMsgBean mWCMsgBean, int position) {
        // Must run before the comment adapter is built, because that adapter receives spanClick
        // and would otherwise get null.
        initSpanClick();
        this.position = position;
        spannableStringColor = context.getResources().getColor(R.color.text_high_color);
        mStateTimeTv = (TextView) view.findViewById(R.id.wc_time_tv);
        mUserHeadIv = (RoundedImageView) view.findViewById(R.id.wc_user_header_iv);
        mUserNameTv = (TextView) view.findViewById(R.id.wc_username_tv);
        mMsgCreateTimeTv = (TextView) view.findViewById(R.id.wc_create_time_tv);
        mResultTv = (TextView) view.findViewById(R.id.wc_progress_tv);
        mResultTagTv = (TextView) view.findViewById(R.id.wc_result_tv);
        mResultLayout = (RelativeLayout) view.findViewById(R.id.wc_result_layout);
        mContentTv = (TextView) view.findViewById(R.id.wc_content_tv);
        mMsgTitleTv = (TextView) view.findViewById(R.id.wc_msg_title_tv);
        mWordWrapView = (WordWrapView) view.findViewById(R.id.wc_word_wrap_view);
        mMsgApriaseIv = (ImageView) view.findViewById(R.id.wc_priase_iv);
        mMsgColllectIv = (ImageView) view.findViewById(R.id.wc_collect_iv);
        mMsgCommentIv = (ImageView) view.findViewById(R.id.wc_comment_iv);
        mMsgMoreIv = (ImageView) view.findViewById(R.id.wc_more_iv);
        mMsgApriaseTv = (TextView) view.findViewById(R.id.wc_priase_total_tv);
        mMsgApiaseTv = (TextView) view.findViewById(R.id.wc_priase_tv);
        mMsgCollectTv = (TextView) view.findViewById(R.id.wc_collect_total_tv);
        mMsgTotalLayout = (LinearLayout) view.findViewById(R.id.total_layout);
        mCommentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
        mCommentListView = (CustomListView) view.findViewById(R.id.wc_comment_list);
        mMsgCommnetAllTv = (TextView) view.findViewById(R.id.wc_msg_comment_all_tv);
        mImageGridView = (CustomGridView) view.findViewById(R.id.wc_grid_image_gv);
        // Image loading pauses while the grid is scrolling and while it is flinging (both flags
        // true), so bitmaps are not decoded mid-scroll.
        mImageGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mlineView = view.findViewById(R.id.line);

        this.mWCMsgBean = mWCMsgBean;
        this.mContext = context;

        //计算文字的宽度
        mChartWidth = HtmlUtil.getTextWidth("测",mMsgTitleTv.getTextSize());
        // The width of a single CJK glyph at title size serves as the per-character width for both
        // the title and the like line. The title width is the screen width less 24dp; at 1080px
        // and density 3 that gives 1080 - 72 = 1008px.
        mTitleWidth =  DisplayUtil.getWidthPixel(context) - DisplayUtil.dip2px(context, 24);
        // The like line has 48dp less than the screen; at 1080px and density 3 that gives 1080 -
        // 144 = 936px.
        mApraiseWidth = DisplayUtil.getWidthPixel(context) - DisplayUtil.dip2px(context, 48);

        // Width handed to the comment adapter: a quarter of the screen less 60dp, e.g. (1080 -
        // 180) / 4 = 225px.
        mItemSize = (DisplayUtil.getWidthPixel(context) - DisplayUtil.dip2px(context, 60)) / 4;
        moreText = context.getString(R.string.base_label_more);

        /* 获取图片最长边的大小 */
        int gridSize = (DisplayUtil.getWidthPixel(context)-DisplayUtil.dip2px(context, 32))/3;
        // Each grid cell is a third of the screen less 32dp, with integer division: (1080 - 96) /
        // 3 = 328px.
        mAdapter = new WCAttachImageAdapter(context, gridSize);
        mImageGridView.setAdapter(mAdapter);

        mCommentAdapter = new WCCommentAdapter(context, mItemSize, spanClick);
        mCommentListView.setAdapter(mCommentAdapter);
    }

    /**
     * Only read by refreshView, so it takes effect on the next refresh.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * The key decides the action. The ellipsis label with the current like count expands the like
     * line, and the collapse label shrinks it again. The "more" label opens the full text, and
     * "wc" opens the circle settings. Any other non-empty key is treated as a web address, and an
     * empty key means the entity is a UserBean whose contact page is opened.
     */
    public void initSpanClick() {
        spanClick = new WCSpanClick() {

            @Override
            public void spannableStringClick(String key, Object entity) {
                try {
                    if (!TextUtils.isEmpty(key)) {
                        // The label is rebuilt with the like count as it is now, the same way
                        // initPriase builds it, so the match only works if the count has not
                        // changed since the line was drawn.
                        if (mWCMsgBean.content != null && mWCMsgBean.content.likeList != null
                                && TextUtils.equals(key, mContext.getString(R.string.wc_label_ellipsize_person, new Object[]{mWCMsgBean.content.likeList.size()}))) {
                            if (mWCMsgBean.content != null) {
                                initPriase(mMsgApiaseTv, mWCMsgBean.content.likeList, true);
                            } else {
                                initPriase(mMsgApiaseTv, null, true);
                            }
                        } else if (TextUtils.equals(mContext.getString(R.string.wc_label_pickup), key)) {
                            if (mWCMsgBean.content != null) {
                                initPriase(mMsgApiaseTv, mWCMsgBean.content.likeList, false);
                            } else {
                                initPriase(mMsgApiaseTv, null, false);
                            }

                        } else if (TextUtils.equals(mContext.getString(R.string.base_label_more), key)) {
                            // 查看更多
                            ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcMsgTextAllAction");
                           // Here the entity must be the full text string; text that contains HTML
                           // goes to the HTML reader, anything else to the plain-text screen.
                           if(HtmlUtil.isContainHtml((String)entity)){
                               BaseReadHtmlTextActivity.launch(mContext, mContext.getString(R.string.base_title_all_content), (String) entity, false);
                           }else {
                               // The content's auserList goes along with the plain-text view; when
                               // content is null, null is passed instead.
                               WCMoreTextShowActivity.launch(mContext, mContext.getString(R.string.base_title_all_content), (String) entity, mWCMsgBean.content == null ? null : mWCMsgBean.content.auserList);
                           }

                        } else if(TextUtils.equals("wc", key)){
                            //圈子
                            if(wcAdapterItemOperate != null) {
                                // The entity must be a WCMsgBean; a wcId of zero or less ignores
                                // the tap.
                                WCMsgBean wcMsgBean = (WCMsgBean) entity;
                                if (wcMsgBean.wcId > 0) {
                                    Intent intent = new Intent(mContext, WCSettingInfoActivity.class);
                                    intent.putExtra("wcId", wcMsgBean.wcId);
                                    intent.putExtra("wcName", wcMsgBean.wcName);
                                    // The intent is not started here; it goes to the operate
                                    // callback with code 19 and request number 506, so the list
                                    // owner decides how to launch it.
                                    wcAdapterItemOperate.operate(position, 19, wcMsgBean, intent, 506);
                                }
                            }
                        } else {
                            String accessUrl = key;
                            if (!key.startsWith("http")){
                                accessUrl = "http://"+key;
                            }
                            // With no app store controller registered, a link tap does nothing.
                            if(ICContext.getInstance().getAppStoreController() != null){
                                //进入H5 container
                                Intent webIntent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(mContext,accessUrl,"",(String)entity,"4","");
                                mContext.startActivity(webIntent);
                            }
                        }

                    } else {
                        // Implicit intent whose action is derived from the package name, so the
                        // contact screen it opens is resolved by the manifest and not named here.
                        Intent intent = new Intent();

                        intent.setAction(mContext.getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                        // The user id is sent as a string extra, built by concatenating auserId
                        // with "".
                        intent.putExtra("userid", (((UserBean) entity).auserId) + "");
                        mContext.startActivity(intent);

                    }
                } catch (Exception e) {

                    // Any failure, such as an entity of the wrong type, is only logged and the tap
                    // has no effect.
                    e.printStackTrace();
                }


            }
        };
    }

    /**
     * 设置评论列表
     *
     * @param commentBeansList
     */
    public void setCommentList(List<WCMsgCommentBean> commentBeansList) {
        // The caller's list is copied into the holder's own list, which the adapter then shares;
        // clearing first makes a rebind replace the old comments instead of appending to them.
        commentBeanList.clear();
        if (commentBeansList != null && commentBeansList.size() > 0) {
            commentBeanList.addAll(commentBeansList);
            // This runs after refreshView has set the "all comments" visibility from showAll, so
            // on every refresh with a bean the comment count decides the final state.
            mMsgCommnetAllTv.setVisibility(View.VISIBLE);
        } else {
            mMsgCommnetAllTv.setVisibility(View.GONE);
        }
        if (mCommentAdapter != null) {
            // At most four comments are shown in the row: 7 comments give a count of 4, and 3 give
            // 3.
            if (commentBeanList.size() > 4) {
                mCommentAdapter.setShowCount(4);
            } else {
                mCommentAdapter.setShowCount(commentBeanList.size());
            }
            mCommentAdapter.setDataList(commentBeanList);
        }
    }

    /**
     * 设置图片列表
     *
     * @param attachList
     */
    public void setImages(List<AttachBean> attachList) {
        // Cleared first so that a null or empty list leaves the grid with no images from an
        // earlier bind.
        attachBeanList.clear();
        if (attachList != null && attachList.size() > 0) {
            attachBeanList.addAll(attachList);
        }
        // A single attachment of type "1" or "2" with both sizes known gets a full-width single
        // column. For example, one type "1" image of 800x600 gets one column, while the same image
        // with height 0, or two images, get three columns.
        if (attachBeanList.size() == 1 && (TextUtils.equals(attachList.get(0).type, "1") || TextUtils.equals(attachList.get(0).type, "2"))
                && attachBeanList.get(0).height > 0 && attachBeanList.get(0).width > 0) {
            mImageGridView.setNumColumns(1);
        } else {
            mImageGridView.setNumColumns(3);
        }
        if (attachBeanList.size() > 0) {
            mImageGridView.setVisibility(View.VISIBLE);
        } else {
            mImageGridView.setVisibility(View.GONE);
        }
        // The adapter receives the holder's list itself, so later setImages calls change the same
        // list the adapter holds.
        if (mAdapter != null) {
            mAdapter.setDataList(attachBeanList);
        }
    }

    public void setWCAdapterItemOperate(WCAdapterItemOperate wcAdapterItemOperate) {
        this.wcAdapterItemOperate = wcAdapterItemOperate;
    }

    /**
     * 重新设置消息对象
     *
     * @param wcMsgBean
     * @param position
     */
    public void setWCBean(WCMsgBean wcMsgBean, int position) {
        // Only swaps the fields; nothing on screen changes until refreshView runs.
        this.mWCMsgBean = wcMsgBean;
        this.position = position;
    }

    /**
     * 刷新界面
     */
    public void refreshView(int type) {

        // Setting only the base state; setCommentList below overrides it whenever a bean is bound.
        if (showAll) {
            mMsgCommnetAllTv.setVisibility(View.GONE);
        } else {
            mMsgCommnetAllTv.setVisibility(View.VISIBLE);
        }
        //默认情况下隐藏状态
        mResultLayout.setVisibility(View.GONE);
        // The result layout and content text are hidden on every refresh, and nothing in this
        // method shows them again.
        mContentTv.setVisibility(View.GONE);
        // With no bean bound, only the three visibility changes above happen and every other view
        // keeps what it last showed.
        if (mWCMsgBean != null) {
            // The creator id and name go to both adapters before any data is set, so they can tell
            // the poster's items from others.
            mAdapter.setUserInfo(mWCMsgBean.createBy + "", mWCMsgBean.creator);
            mCommentAdapter.setUserInfo(mWCMsgBean.createBy + "", mWCMsgBean.creator);
            mCommentAdapter.setWCAdapterItemOperate(wcAdapterItemOperate, position, mWCMsgBean.msgId);
            mCommentAdapter.setShowAll(showAll);
            // Built on every refresh and captured by the "all comments" listener below, which
            // passes it to the comment list screen.
            WCSelectBean wcSelectBean = new WCSelectBean();
            wcSelectBean.wcId = mWCMsgBean.wcId;
            wcSelectBean.wcName = mWCMsgBean.wcName;
            mCommentAdapter.setWCSelectBean(wcSelectBean);
            mCommentAdapter.setmWCMsgBean(mWCMsgBean, mlineView);

            // The avatar address comes from the creator id, so the image follows createBy, not the
            // display name.
            String displayUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(
                    mWCMsgBean.createBy + "");
            ImageLoader.getInstance().displayImage(displayUrl,
                    mUserHeadIv);
            mUserNameTv.setText(mWCMsgBean.creator);
            mMsgCreateTimeTv.setText(mWCMsgBean.creatTimeStr);
            // The avatar reuses the span callback with an empty key, which takes the contact
            // detail branch with a UserBean built from the creator.
            mUserHeadIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (spanClick != null) {
                        UserBean userBean = new UserBean();
                        userBean.auserName = mWCMsgBean.creator;
                        userBean.auserId = mWCMsgBean.createBy;
                        spanClick.spannableStringClick("", userBean);

                    }
                }
            });
            // With no content, each helper is called with null so the like line, comments and
            // images are hidden; the topic row is only recalculated from the views it already
            // holds.
            if (mWCMsgBean.content != null) {
                initPriase(mMsgApiaseTv, mWCMsgBean.content.likeList, false);
                initTopic(mWCMsgBean.content.topicList);
                setCommentList(mWCMsgBean.content.commentList);
                setImages(mWCMsgBean.content.attachList);
            } else {
                initPriase(mMsgApiaseTv, null, false);
                initTopic(null);
                setCommentList(null);
                setImages(null);
            }

            // The unchanged layout params are set again; setLayoutParams requests a new layout, so
            // the grid is re-measured after its column count and data changed.
            LinearLayout.LayoutParams flay = (LinearLayout.LayoutParams) mImageGridView.getLayoutParams();

            mImageGridView.setLayoutParams(flay);
            mImageGridView.invalidate();

            // The comment block stays visible if there is at least one comment or at least one
            // like; it is hidden when content is null or both lists are empty.
            if (mWCMsgBean.content != null
                    && ((mWCMsgBean.content.commentList != null && mWCMsgBean.content.commentList.size() != 0)
                    ||
                    (mWCMsgBean.content.likeList != null && mWCMsgBean.content.likeList.size() != 0))) {
                mCommentLayout.setVisibility(View.VISIBLE);
            } else {
                mCommentLayout.setVisibility(View.GONE);
            }
            // Same re-layout step as for the grid, after the comment adapter's data changed.
            LinearLayout.LayoutParams cLay = (LinearLayout.LayoutParams) mCommentListView
                    .getLayoutParams();
            mCommentListView.setLayoutParams(cLay);
            mCommentListView.invalidate();

            // isLike picks the drawable, and the like button below uses the same flag to choose
            // between operations 13 and 12.
            if (mWCMsgBean.content != null && mWCMsgBean.content.isLike) {
                mMsgApriaseIv.setImageResource(R.drawable.wc_apriasenot_operate_selector);
            } else {
                mMsgApriaseIv.setImageResource(R.drawable.wc_apriase_operate_selector);
            }
            // Opens the like list screen with the whole likeList as an extra, only when there is
            // at least one like.
            mMsgApriaseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWCMsgBean.content.likeList.size() > 0) {
                        Intent intent = new Intent(mContext, WCApraiseInfoActivity.class);
                        intent.putExtra("title", mContext.getString(R.string.base_label_apraise));
                        intent.putExtra("datas", mWCMsgBean.content.likeList);
                        mContext.startActivity(intent);
                    }

                }
            });

            // If the user has already liked the message, operation 13 is sent; otherwise 12. The
            // choice reads isLike when tapped, not when bound.
            mMsgApriaseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wcAdapterItemOperate != null) {
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction","wcCollectAction");
                        if (mWCMsgBean.content != null && mWCMsgBean.content.isLike) {
                            wcAdapterItemOperate.operate(position, 13, mWCMsgBean);
                        } else {
                            wcAdapterItemOperate.operate(position, 12, mWCMsgBean);
                        }
                    }
                }
            });
            mMsgCommentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wcAdapterItemOperate != null) {
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction","wcRestoreAction");

                        // The divider's on-screen y position (location[1]) is passed with
                        // operation 10, giving the list owner a vertical reference for the comment
                        // input.
                        int[] location = new int[2];
                        mlineView.getLocationOnScreen(location);

                        wcAdapterItemOperate.operate(position, 10, mWCMsgBean,
                                location[1], 1, 0, 0, "");
                    }
                }
            });
            mMsgMoreIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new action sheet is built on each tap with the bean and callback as they
                    // are at that moment.
                    final WCMoreActionSheet actionSheet = new WCMoreActionSheet(mContext, mWCMsgBean, wcAdapterItemOperate);
                    actionSheet.show();
                }
            });
            // Opens the full comment list with the message id, creator, circle and all comments,
            // not just the four shown in the row.
            mMsgCommnetAllTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction","wcAllCommentAction");
                    Intent intent = new Intent(mContext, WCCommentListActivity.class);
                    intent.putExtra("msgId", mWCMsgBean.msgId);
                    intent.putExtra("createBy", mWCMsgBean.createBy);
                    intent.putExtra("creator", mWCMsgBean.creator);
                    intent.putExtra("wcBean", wcSelectBean);
                    intent.putExtra("datas", mWCMsgBean.content.commentList);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /*
     * topic列表添加view
     */
    private void initTopic(List<TopicBean> topiclist) {
        // When topiclist is null the existing child views are not removed, so the visibility below
        // follows whatever topic views are already in the row.
        if (topiclist != null) {
            mWordWrapView.removeAllViews();
            for (int i = 0; i < topiclist.size(); i++) {
                mWordWrapView.addView(creatWordWrapViewItem(topiclist.get(i)));
            }
        }
        // The row is shown only if at least one topic view is present.
        if(mWordWrapView.getChildCount() > 0) {
            mWordWrapView.setVisibility(View.VISIBLE);
        } else {
            mWordWrapView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated without a parent, then added to the wrap view by initTopic.
     */
    private View creatWordWrapViewItem(final TopicBean bean) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wc2_topic_label_item, null);
        TextView tv = (TextView) view.findViewById(R.id.wc_topic_label_tv);
        // Each label is capped at 280dp so one long topic cannot take more than that width on the
        // row.
        tv.setMaxWidth(DisplayUtil.dip2px(mContext, 280));
        tv.setText(" " + bean.topicName);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the circle link, the intent goes to the operate callback (code 19,
                // request number 507) and is not started here.
                if (wcAdapterItemOperate != null) {
                    Intent intent = new Intent(mContext, WCMsgListByTopicActivity.class);
                    intent.putExtra("topic", bean);
                    wcAdapterItemOperate.operate(position, 19, mWCMsgBean, intent, 507);
                }
            }
        });
        return view;
    }

    /*
     * 设置标题内容
     */
    protected void setTitleLine(String label, String titleText, String wcName, String titlePrefix, String titleSuffix) {
        // A null titleText becomes "" so the concatenation below never contains "null".
        String title = titleText;
        if (TextUtils.isEmpty(titleText)) {
            title = "";
        }
        try {
            // The title is built from label, prefix, text and suffix, then passed through the
            // user-name formatter before it is rendered as spans.
            String fromhtml = BaseUtil.getFormatUserToName(label + titlePrefix + title + titleSuffix);
            // Cleared first so that if span building throws, the title shows nothing instead of
            // the previous row's title.
            mMsgTitleTv.setText("");
            // The plain-text length is used only to estimate lines; the spans are still built from
            // fromhtml.
            String plainText = HtmlUtil.getTextFromHtml(fromhtml);
            // wcName is counted in the length check but is not part of fromhtml; it is passed to the
            // span builder separately.
            if(!TextUtils.isEmpty(wcName)){
                plainText = wcName+plainText;
            }
            // Characters per row, e.g. 1008 / 42 = 24. Text longer than 6 rows (144 characters) is
            // cut to 5 rows (120) with a "more" link and at most 8 lines. Shorter text is passed
            // in full with no line limit. oneRowNum is a shared field that initPriase overwrites
            // with a different width.
            oneRowNum = (int)( mTitleWidth / mChartWidth);
            if (plainText.length() > oneRowNum * 6) {
                mMsgTitleTv.setMaxLines(8);
                // Reads content.auserList, so a bean with null content throws here; the catch
                // below leaves the title empty.
                WCUtil.setSpannableString(mContext, spanClick, mMsgTitleTv, mWCMsgBean,
                        mWCMsgBean.content.auserList, fromhtml,
                        oneRowNum*5, true, wcName, moreText, oneRowNum,spannableStringColor);
            } else {
                mMsgTitleTv.setMaxLines(Integer.MAX_VALUE);
                WCUtil.setSpannableString(mContext, spanClick, mMsgTitleTv, mWCMsgBean,
                        mWCMsgBean.content.auserList, fromhtml,
                        plainText.length(), false, wcName, moreText, oneRowNum,spannableStringColor);
            }
        } catch (Exception e) {

            // Failures are only logged; the long-press menu is still attached afterwards.
            e.printStackTrace();
        }
        // A long press offers the titleText string captured here for copy and collect, not the full
        // rendered title.
        final String resStr = title;
        mMsgTitleTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so no click fires after it.
                showCopyMenu(v, resStr);
                return true;
            }
        });
    }

    /*
     * 赞操作
     */
    private void initPriase(TextView mMsgApiaseTv,
                            List<WCMsgPriaseBean> likeList, boolean isShowall) {
        // Cleared first so a failed or skipped build cannot leave the previous row's likes.
        mMsgApiaseTv.setText("");
        oneRowNum = (int)( mApraiseWidth / mChartWidth);
        // Allowed length is two rows of the like width, e.g. 936 / 42 = 22 characters per row,
        // giving a cutLength of 44.
        int cutLength = oneRowNum*2;
        // The two leading spaces reserve index 0 for the thumb icon span and a gap after it.
        StringBuffer mStringBuffer = new StringBuffer("  ");
        if (likeList != null && likeList.size() > 0) {
            String pickup = "";
            // 每添加一个名字，允许的长度加一
            int j = 0;
            // In collapsed mode, a name is appended if it fits within cutLength plus the number
            // already added, since each ", " adds length. For example, with cutLength 44: "Alice"
            // fits (2 + 5 <= 44), giving length 9; "Bob" fits (9 + 3 <= 45). The first name that
            // does not fit ends the loop with the ellipsis label.
            for (int i = 0; i < likeList.size(); i++) {
                if (isShowall) {
                    mStringBuffer.append(likeList.get(i).creator + ", ");

                } else if (mStringBuffer.length() + likeList.get(i).creator
                        .length() <= cutLength + j) {
                    mStringBuffer.append(likeList.get(i).creator + ", ");

                } else {
                    // The label includes the total like count, which is how spanClick recognises
                    // it as the expand key.
                    pickup = mContext.getString(R.string.wc_label_ellipsize_person, likeList.size());

                    break;

                }
                j++;
            }
            // The two deletes remove the trailing ", " left after the last appended name.
            mStringBuffer.deleteCharAt(mStringBuffer.length() - 1);
            mStringBuffer.deleteCharAt(mStringBuffer.length() - 1);
            // When expanded, the collapse label is added only if the full text is longer than
            // cutLength plus the number of names, so short lists get no collapse link.
            if (isShowall) {
                if (mStringBuffer.length() > cutLength + j) {
                    pickup = mContext.getString(R.string.wc_label_pickup);
                }
            }
            mStringBuffer.append(pickup);

            SpannableString spannableString = new SpannableString(mStringBuffer.toString());
            CustomImageSpan imgSpan = new CustomImageSpan(mContext, R.drawable.wc_fabulous_check);
            imgSpan.getDrawable().setBounds(0, 0, DisplayUtil.dip2px(mContext, 16), DisplayUtil.dip2px(mContext, 16));
            spannableString.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // For every liker, the name is located in the text: name plus "," for all but the
            // last, the bare name for the last. A name not found returns -1 and gets no clickable
            // span.
            for (int i = 0; i < likeList.size(); i++) {
                int startpos = 0;
                if (i == likeList.size() - 1) {
                    startpos = mStringBuffer.toString().lastIndexOf(likeList.get(i).creator);
                } else {
                    startpos = mStringBuffer.toString().lastIndexOf(likeList.get(i).creator + ",");
                }
                int endpos = startpos + likeList.get(i).creator.length();
                UserBean bean = new UserBean();
                bean.auserId = likeList.get(i).createBy;
                bean.auserName = likeList.get(i).creator;
                if (startpos > -1) {
                    spannableString.setSpan(
                            new WCSpanableStringOnClick("", bean, spanClick), startpos,
                            endpos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
            // The whole line gets the highlight color; INCLUSIVE at the end lets the color cover
            // text that is later appended.
            spannableString.setSpan(new ForegroundColorSpan(spannableStringColor),
                    0, mStringBuffer.toString().length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (!TextUtils.isEmpty(pickup)) {

                // The expand or collapse label gets its own click span keyed by the label text,
                // with "" as the entity, which routes it to the first two branches of spanClick.
                spannableString
                        .setSpan(
                                new WCSpanableStringOnClick(pickup, "",
                                        spanClick),
                                mStringBuffer.toString()
                                        .lastIndexOf(pickup),
                                mStringBuffer.toString()
                                        .lastIndexOf(pickup)
                                        + pickup.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString
                        .setSpan(new ForegroundColorSpan(mContext
                                        .getResources().getColor(
                                                R.color.text_high_color)), mStringBuffer
                                        .toString().lastIndexOf(pickup),
                                mStringBuffer.toString().lastIndexOf(
                                        pickup)
                                        + pickup.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            mMsgApiaseTv.setText(spannableString);
            // Without this movement method the click spans would not receive taps on the text.
            mMsgApiaseTv.setMovementMethod(MyLinkMovementMethod.getInstance());
            mMsgApiaseTv.setVisibility(View.VISIBLE);
        } else {
            // An empty or null list hides the line completely.
            mMsgApiaseTv.setVisibility(View.GONE);
        }
    }
    public void showCopyMenu(final View view, final String htmlStr) {
        // The tag and highlight mark the view while the menu is open; both exits below reset the
        // background to transparent.
        view.setTag("textOnLongClick");
        view.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_btn_color_selected));
        //对话框内容
        QuickAction mQuickAction = new QuickAction(mContext,
                0);
        mQuickAction.addActionItem(new ActionItem("0",
                mContext.getString(R.string.base_menu_bottom_copy)));
        // The collect item is left out when the app's manifest meta-data HIDE_COLLECT_OPERATE is
        // true; copy is always offered.
        if (!AppManagerUtil.getBooleanMetaDataByKey(mContext,"HIDE_COLLECT_OPERATE")){
            mQuickAction.addActionItem(new ActionItem("1",
                    mContext.getString(R.string.base_menu_bottom_collect)));
        }

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, String actionId) {
                switch (actionId) {
                    case "0":
                        // The string is copied as received, which for the title is titleText and
                        // not the rendered text.
                        ClipboardManagerUtil.copy(htmlStr, mContext);
                        break;
                    case "1":
                        collection(htmlStr);
                        break;
                }
                //恢复背景透明
                view.setBackgroundColor(Color.TRANSPARENT);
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
    /*
     * 收藏
     */
    private void collection(String htmlContent) {
        // Without a connection only a toast is shown and no request is sent.
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            // The collected text is the plain text of the HTML, passed through the same user-name
            // formatter the title uses.
            htmlContent = BaseUtil.getFormatUserToName(HtmlUtil.getTextFromHtml(htmlContent));
            String createBy = mWCMsgBean.createBy + "";
            String creator = mWCMsgBean.creator;
            if (TextUtils.isEmpty(createBy)) {
                createBy = CacheUtil.getInstance().getUserId();
            }
            if (TextUtils.isEmpty(createBy)) {
                creator = CacheUtil.getInstance().getChineseName();
            }
            // The same text is sent in both content fields with type "text"; the source is the
            // package name with "wc" appended.
            ICWCNetWork.getInstance().sendRequest(new AddCollectionRequest("text", htmlContent, htmlContent, createBy, creator, mContext.getPackageName() + "wc", ""), new NetWorkCallback() {

                @Override
                public void success(final String response, Response ret, Object... params) {
                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The response must be JSON with "message" and "code"; code
                                    // "1000" shows the success popup, and any other code shows the
                                    // server message or, if that is empty, the generic failure
                                    // text.
                                    JSONObject jsonObject = new JSONObject(response);
                                    String msg = jsonObject.getString("message");
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = mContext.getString(R.string.base_toast_collected_fail);
                                    }
                                    String code = jsonObject.getString("code");
                                    if (TextUtils.equals(code, "1000")) {
                                        BaseWarnPopuwindow baseWarnPopuwindow = new BaseWarnPopuwindow(mContext);
                                        baseWarnPopuwindow.show();
                                    } else {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A parse error or a missing key falls back to the generic
                                    // failure toast.
                                    Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                                }
                                // Runs after both outcomes inside the runnable, so the progress
                                // dialog closes whether the parse succeeded or not.
                                DialogUtil.getInstance().cancelProgressDialog();
                            }
                        });

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int i, String s, Object... params) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A network or server failure shows the generic failure toast and
                            // closes the progress dialog opened before the request.
                            Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });
                }
            });

        } else {
            // Shown instead of a progress dialog, so there is nothing to close on this path.
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

}
