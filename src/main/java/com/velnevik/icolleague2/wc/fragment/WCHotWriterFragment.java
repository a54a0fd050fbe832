/*
 * Shows a ranked list of users with like counts for an activity period: the first three entries
 * sit in a podium header and the rest in a pull-to-refresh list. onCreateView reads the period
 * bounds from the app cache, then initData builds the list, the header and the tap handlers.
 * changeRefreshData starts the first load, and getDataList sends a paged request carrying the
 * period. success parses the JSON on the UI thread, fills the podium on page 1, appends the
 * remaining rows and advances the shared page field. Taps open WCMsgDetailActivity with the user
 * and the period, but only while startDate is positive and endDate is not before it.
 */
package com.velnevik.icolleague2.wc.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.activity.WCMsgDetailActivity;
import com.velnevik.icolleague2.wc.adapter.WCHotWriterAdapter;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.GetWCHotWriterRequest;
import com.velnevik.icolleague2.wcservice.response.WCHotWriterResonse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Implements NetWorkCallback so the results of its own requests come back to success and fail;
 * both callbacks post their view work through runOnUiThread and return early once the fragment has
 * no activity.
 */
public class WCHotWriterFragment extends WCBaseFragment implements NetWorkCallback {

    /**
     * Holds both the podium header and the rows of dataList; pulling down reloads from page 1,
     * pulling up asks for the current value of page.
     */
    private PullToRefreshListView mListView;

    private WCHotWriterAdapter mAdapter;

    /**
     * Backing list shared with mAdapter: the ranks from the fourth entry of page 1 onward, plus
     * every entry of later pages. The adapter is built over this same list object, so rows are
     * changed in place and followed by notifyDataSetChanged.
     */
    private List<UserBean> dataList;

    /**
     * Avatars of the three podium slots; the middle one shows the first entry of page 1 whenever
     * that page has any entries.
     */
    private RoundedImageView mLeftHeaderIv;
    private RoundedImageView mMidHeaderIv;
    private RoundedImageView mRightHeaderIv;

    /**
     * 左边布局
     */
    private RelativeLayout mLeftLayout;
    /**
     * 左名字
     */
    private TextView mLeftNameTv;
    /**
     * 左点赞
     */
    private TextView mLeftCountTv;
    /**
     * 左边背景图
     */
    private ImageView mLeftHeaderBgIv;

    /**
     * 中间布局
     */
    private RelativeLayout mMidLayout;
    /**
     * 中间名字
     */
    private TextView mMidNameTv;
    /**
     * 中间点赞
     */
    private TextView mMidCountTv;
    /**
     * 中间背景图
     */
    private ImageView mMidHeaderBgIv;

    /**
     * 右边布局
     */
    private RelativeLayout mRightLayout;
    /**
     * 右名字
     */
    private TextView mRightNameTv;
    /**
     * 右点赞
     */
    private TextView mRightCountTv;
    /**
     * 右边背景图
     */
    private ImageView mRightHeaderBgIv;

    /**
     * Users shown in the podium slots: middle from index 0, left from index 1, right from index 2
     * of the first page. A slot is set only when the response has enough entries; a null user
     * hides its slot and makes its tap do nothing.
     */
    private UserBean mLeftUser = null;
    private UserBean mMidUser = null;
    private UserBean mRightUser = null;

    /**
     * Next page to request, starting at 1; refreshDataList resets it, success overwrites it from
     * the callback argument and increments it after entries are appended.
     */
    private int page = 1;

    /**
     * Entries asked for per request; a full first page of 100 gives 3 podium users and 97 list
     * rows.
     */
    private int mPageSize = 100;

    /**
     * Bounds of the activity period read from the cache; they stay 0 if a value is missing or not
     * a number, and a start of 0 blocks every detail navigation.
     */
    private long startDate = 0;
    private long endDate = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pull_load_listview_layout, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.scroll_parent);
        // Both values are parsed inside one try, so if the start parses and the end fails,
        // startDate keeps its value and endDate stays 0; the endDate >= startDate guard then
        // rejects every tap.
        try {
            startDate = Long.parseLong(CacheUtil.getInstance().getAppData("ic_wc_ad_active_startDate"));
            endDate = Long.parseLong(CacheUtil.getInstance().getAppData("ic_wc_ad_active_endDate"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // initData needs mListView already found, since it configures it and attaches the header
        // to it.
        initData();
        return view;
    }

    private void initData() {
        // A transparent selector and zero divider height remove the default row highlight and the
        // separators between rows.
        mListView.getRefreshableView().setSelector(new ColorDrawable(0));
        mListView.getRefreshableView().setDividerHeight(0);
        dataList = new ArrayList<>();
        mAdapter = new WCHotWriterAdapter(getActivity(), dataList);
        mListView.setAdapter(mAdapter);
        // OnRefreshListener2 splits the two gestures: pull-down restarts at page 1 with no
        // progress dialog, pull-up fetches whatever page currently holds.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshDataList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getDataList(false);
            }
        });
        mListView.getRefreshableView().setVerticalScrollBarEnabled(false);
        mListView.getRefreshableView().setFastScrollEnabled(false);
        // With both flags true, ImageLoader pauses loading while the list is scrolled or flung and
        // resumes when it stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.onRefreshComplete();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Header with three podium slots; each slot has a layout, a name, a like count, a round
        // avatar and a frame image behind the avatar.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_wc_msg_hot_writer_header, null);

        mLeftCountTv = (TextView) headerView.findViewById(R.id.left_count_tv);

        mLeftNameTv = (TextView) headerView.findViewById(R.id.left_name_tv);

        mLeftHeaderIv = (RoundedImageView) headerView.findViewById(R.id.left_header_iv);
        mLeftHeaderBgIv = (ImageView) headerView.findViewById(R.id.left_header_bg_iv);

        mMidHeaderBgIv = (ImageView) headerView.findViewById(R.id.mid_header_bg_iv);
        mRightHeaderBgIv = (ImageView) headerView.findViewById(R.id.right_header_bg_iv);
        mMidCountTv = (TextView) headerView.findViewById(R.id.mid_count_tv);

        mMidNameTv = (TextView) headerView.findViewById(R.id.mid_name_tv);

        mMidHeaderIv = (RoundedImageView) headerView.findViewById(R.id.mid_header_iv);

        mRightCountTv = (TextView) headerView.findViewById(R.id.right_count_tv);

        mRightNameTv = (TextView) headerView.findViewById(R.id.right_name_tv);

        mRightHeaderIv = (RoundedImageView) headerView.findViewById(R.id.right_header_iv);

        mLeftLayout = (RelativeLayout) headerView.findViewById(R.id.leftLayout);
        mMidLayout = (RelativeLayout) headerView.findViewById(R.id.midLayout);
        mRightLayout = (RelativeLayout) headerView.findViewById(R.id.rightLayout);

        // The header is added before any data arrives, so it sits above every data row and shifts
        // the row positions reported to the item click listener.
        mListView.getRefreshableView().addHeaderView(headerView);

        //查看中间点赞人的详情
        mMidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap opens the detail screen only when the slot has a user and the period is
                // valid; for example, startDate 0 or an endDate before startDate leaves the tap
                // with no effect. Each opening also records an action under wcMainPageAction and
                // wcPersonMsgAction.
                if (mMidUser != null) {
                    if(startDate > 0 && (endDate >= startDate)) {
                        Intent intent = new Intent(getActivity(), WCMsgDetailActivity.class);
                        intent.putExtra("userId", mMidUser.userId);
                        intent.putExtra("title", mMidUser.userName);
                        // The start date travels under the key "startDate" and the end under
                        // "endDate". These keys must match what WCMsgDetailActivity reads.
                        intent.putExtra("startDate", startDate);
                        intent.putExtra("endDate", endDate);
                        startActivity(intent);
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcPersonMsgAction");
                    }
                }
            }
        });

        //查看左边点赞人的详情
        mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard and extras as the middle slot, using the user from index 1 of the
                // first page.
                if (mLeftUser != null) {
                    if(startDate > 0 && (endDate >= startDate)) {
                        Intent intent = new Intent(getActivity(), WCMsgDetailActivity.class);
                        intent.putExtra("userId", mLeftUser.userId);
                        intent.putExtra("title", mLeftUser.userName);
                        intent.putExtra("startDate", startDate);
                        intent.putExtra("endDate", endDate);
                        startActivity(intent);
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcPersonMsgAction");
                    }
                }
            }
        });
        //查看右边点赞人的详情
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard and extras as the other slots, using the user from index 2 of the
                // first page.
                if (mRightUser != null) {
                    if(startDate > 0 && (endDate >= startDate)) {
                        Intent intent = new Intent(getActivity(), WCMsgDetailActivity.class);
                        intent.putExtra("userId", mRightUser.userId);
                        intent.putExtra("title", mRightUser.userName);
                        intent.putExtra("startDate", startDate);
                        intent.putExtra("endDate", endDate);
                        startActivity(intent);
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcPersonMsgAction");
                    }
                }
            }
        });
        // Replaces the empty item listener set earlier, so only this one is active.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //活动时间有效时才能进入详情
                if(startDate > 0 && (endDate >= startDate)) {
                    //因为上面还有一个headerview
                    int newPosition = position-2;
                    // Positions count the header rows before dataList, so position 2 maps to index
                    // 0; a tap on a header row gives a negative index, get throws, and the catch
                    // leaves the tap with no effect.
                    try {
                        Intent intent = new Intent(getActivity(), WCMsgDetailActivity.class);
                        intent.putExtra("userId", dataList.get(newPosition).userId);
                        intent.putExtra("title", dataList.get(newPosition).userName);
                        intent.putExtra("startDate", startDate);
                        intent.putExtra("endDate", endDate);
                        startActivity(intent);
                        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcPersonMsgAction");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void changeRefreshData() {
        // Loads only when nothing has been loaded yet, so returning to this page with rows already
        // shown keeps them; this first load shows a progress dialog.
        if (null == dataList || (null != dataList && dataList.size() == 0)){
            refreshDataList(true);
        }
    }

    private void refreshDataList(boolean isShowProgress){
        // Resetting page makes success treat the answer as the first page, which clears dataList
        // and refills the podium.
        page = 1;
        getDataList(isShowProgress);
    }

    private void getDataList(boolean isShowProgress){
        // When offline, no request is sent and page is unchanged; the refresh indicator is stopped
        // so a pull gesture does not keep spinning.
        if (!NetWorkUtil.isNetworkConnected(getActivity())){
            DialogUtil.showCustomToast(getActivity(), getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });

        }else {
            if (isShowProgress){
                DialogUtil.getInstance().showProgressDialog(getActivity());
            }

            // The request carries page, mPageSize and the period; page is also passed as the
            // trailing argument, and success reads objs[0] as the page.
            ICWCNetWork.getInstance().sendRequest(new GetWCHotWriterRequest(page,mPageSize,startDate, endDate), this, page);
        }
    }
    @Override
    public void success(final String data, final Response response, final Object... objs) {
        // A callback that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed for every response, even an empty one, while
                // onRefreshComplete runs only when data is non-empty.
                DialogUtil.getInstance().cancelProgressDialog();

                if (!TextUtils.isEmpty(data)) {
                    try {
                        mListView.onRefreshComplete();
                        if (response != null && response.request() != null) {
                            // Only a response whose request tag text is GetWCHotWriterRequest is
                            // parsed; any other tag falls to default and changes nothing.
                            switch (response.request().tag().toString()) {
                                case "GetWCHotWriterRequest":
                                    Gson gson = new Gson();
                                    WCHotWriterResonse resonse = gson.fromJson(data, WCHotWriterResonse.class);

                                    try {
                                        // If objs is empty or its first value is not an Integer,
                                        // the exception is caught and page keeps its current
                                        // value.
                                        page = (Integer) objs[0];
                                    } catch (Exception e) {
                                        //当前不更新page
                                    }

                                    // Only code 1000 updates the screen; any other code, or a null
                                    // parse result, leaves the list and the podium as they were.
                                    if (resonse != null && TextUtils.equals(resonse.code, "1000")) {

                                        // The first page clears the rows and fills the podium; a
                                        // later page only appends.
                                        if (page == 1) {
                                            dataList.clear();
                                            // The number of entries decides how many slots get a
                                            // user; for example, 2 entries set middle and left,
                                            // and 0 entries fall to default and set none. A slot
                                            // that is not set keeps the user from an earlier load.
                                            switch (resonse.data.data.size()){
                                                case 1:
                                                    mMidUser = resonse.data.data.get(0);
                                                    break;
                                                case 2:
                                                    mMidUser = resonse.data.data.get(0);
                                                    mLeftUser = resonse.data.data.get(1);
                                                    break;
                                                default:
                                                    if (resonse.data.data.size() >=3){
                                                        mMidUser = resonse.data.data.get(0);
                                                        mLeftUser = resonse.data.data.get(1);
                                                        mRightUser = resonse.data.data.get(2);
                                                    }
                                                    break;
                                            }

                                            // When the left user has rowno 1, the slot takes the
                                            // first-place frame and copies the middle avatar and
                                            // frame sizes, so it matches the middle slot.
                                            if (mLeftUser != null) {
                                                mLeftLayout.setVisibility(View.VISIBLE);
                                                mLeftNameTv.setText(mLeftUser.userName);
                                                mLeftCountTv.setText(mLeftUser.beLikeCount + "");
                                                if (mLeftUser.rowno == 1) {
                                                    mLeftHeaderBgIv.setBackgroundResource(R.drawable.wc_list_first);

                                                    // header图片
                                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLeftHeaderIv.getLayoutParams();
                                                    // The pixel sizes come from the middle views as they
                                                    // are measured at this moment.
                                                    lp.width     = mMidHeaderIv.getWidth();
                                                    lp.height    = mMidHeaderIv.getHeight();

                                                    // header背景图片
                                                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mLeftHeaderBgIv.getLayoutParams();
                                                    lp2.width     = mMidHeaderBgIv.getWidth();
                                                    lp2.height    = mMidHeaderBgIv.getHeight();
                                                }
                                                // The avatar URL is built by ConfigUtil from the
                                                // user id as text, and ImageLoader loads it into the
                                                // view asynchronously.
                                                ImageLoader.getInstance().displayImage(ConfigUtil.getInst()
                                                    .getDownloadContactHeadUrl(mLeftUser.userId+""), mLeftHeaderIv);
                                            } else {
                                                // INVISIBLE rather than GONE keeps the slot's space,
                                                // so the other two slots stay in place.
                                                mLeftLayout.setVisibility(View.INVISIBLE);
                                            }

                                            if (mMidUser != null) {
                                                mMidLayout.setVisibility(View.VISIBLE);
                                                mMidNameTv.setText(mMidUser.userName);
                                                mMidCountTv.setText(mMidUser.beLikeCount + "");

                                                ImageLoader.getInstance().displayImage(ConfigUtil.getInst()
                                                    .getDownloadContactHeadUrl(mMidUser.userId+""), mMidHeaderIv);
                                            } else {
                                                mMidLayout.setVisibility(View.INVISIBLE);
                                            }

                                            if (mRightUser != null) {
                                                mRightLayout.setVisibility(View.VISIBLE);
                                                mRightNameTv.setText(mRightUser.userName);
                                                mRightCountTv.setText(mRightUser.beLikeCount + "");

                                                ImageLoader.getInstance().displayImage(ConfigUtil.getInst()
                                                    .getDownloadContactHeadUrl(mRightUser.userId+""), mRightHeaderIv);

                                                // The right slot's sizes follow its rank: rowno 1
                                                // gets the first-place frame with a 68 avatar in a
                                                // 76 by 103 frame, rowno 2 the second-place frame
                                                // with a 56 avatar in a 64 by 86.5 frame. Any other
                                                // rank keeps the sizes and frame from the layout.
                                                if (mRightUser.rowno == 1) {
                                                    mRightHeaderBgIv.setBackgroundResource(R.drawable.wc_list_first);
                                                    // header图片
                                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRightHeaderIv.getLayoutParams();
                                                    lp.width     = DisplayUtil.dip2px(getActivity(), 68);
                                                    lp.height    = DisplayUtil.dip2px(getActivity(), 68);

                                                    // header背景图片
                                                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mRightHeaderBgIv.getLayoutParams();
                                                    lp2.width     = DisplayUtil.dip2px(getActivity(), 76);
                                                    lp2.height    = DisplayUtil.dip2px(getActivity(), 103);

                                                } else if (mRightUser.rowno == 2) {
                                                    mRightHeaderBgIv.setBackgroundResource(R.drawable.wc_list_second);
                                                    // header图片
                                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRightHeaderIv.getLayoutParams();
                                                    lp.width     = DisplayUtil.dip2px(getActivity(), 56);
                                                    lp.height    = DisplayUtil.dip2px(getActivity(), 56);

                                                    // header背景图片
                                                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mRightHeaderBgIv.getLayoutParams();
                                                    lp2.width     = DisplayUtil.dip2px(getActivity(), 64);
                                                    lp2.height    = DisplayUtil.dip2px(getActivity(), 86.5f);
                                                }
                                            } else {
                                                mRightLayout.setVisibility(View.INVISIBLE);
                                            }
                                        }

                                        // On the first page only entries from index 3 on are appended
                                        // to the list, since indices 0 to 2 fill the podium. For
                                        // example, 10 entries append 7 rows and move page from 1 to 2.
                                        // Later pages append all their entries.
                                        int start = page == 1 ? 3 : 0;
                                        if (resonse.data.data != null && resonse.data.data.size() > start) {
                                            dataList.addAll(resonse.data.data.subList(start, resonse.data.data.size()));
                                            // Page advances only when entries were appended, so
                                            // after a short response the next pull-up asks for the
                                            // same page again.
                                            page++;
                                        }
                                        // Called even when nothing was appended, so a refresh that
                                        // cleared the rows shows the empty list.
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in parsing or binding is printed and dropped; the refresh
                        // indicator was already stopped before parsing.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void fail(int code, String s, Object... objects) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mListView is null after onDestroy, hence the check; page is not changed here, so
                // a retry asks for the same page.
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }
    @Override
    public void onDestroy() {
        // Unregisters this fragment from NetWorkObserver before the fragment drops its references
        // to the list, adapter and view.
        NetWorkObserver.getInstance().removeObserver(this, WCHotWriterFragment.class);
        mAdapter = null;
        dataList = null;
        mListView = null;
        super.onDestroy();
    }

    @Override
    public View getScrollableView() {
        // Exposes the inner ListView rather than the pull-to-refresh wrapper.
        return mListView.getRefreshableView();
    }
}
