/*
 * Shows the user's department contacts as a pull-to-refresh list grouped by sort key, with a
 * tappable header menu above the rows, a letter index on the right and a floating letter that
 * follows scrolling. Setup in onViewCreated runs in a fixed order: views are looked up, then the
 * list, header and index are wired, then listeners are attached, and only then is the contact
 * request sent. The network callback moves to the UI thread, replaces mDataList, sorts it, builds
 * the index entries and swaps in a fresh ContactAdapter, so after a successful load the list,
 * adapter and index share one data set. When isChoose is set, taps hand a ContactVo or an
 * unstarted Intent to mFragmentCallback instead of opening screens, and the title bar is hidden. A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, patches one
 * contact's status in place.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.bean.IndexItem;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ICContactFragmentActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.SearchContactsActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ContactAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ContactHeaderAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.MyDeptContactList;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.SortByContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.MyDeptInfoRequst;
import com.velnevik.icolleague2.cmp.mycontacts.view.ContactMainPopuwindow;
import com.velnevik.icolleague2.cmp.mycontacts.view.ContactOperateLayout;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.view.IndexListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

/**
 * 通讯录主页
 */

public class ContactVerticalFragment extends BaseContactFragment {


    /**
     * Right-hand title-bar button whose look and click action come from the contact more-menu XML
     * in intHeadView; it stays null in choose mode because the title bar is never set up then.
     */
    private TextView mRightTv;
    /**
     * Replaced by a new instance on every successful load in initSortData; the one built in
     * initData only gives the list an adapter before data arrives. The receiver checks it for null
     * before patching statuses.
     */
    private ContactAdapter contactAdapter;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives across view
     * recreation; the two calls must stay paired.
     */
    private UpdateContactListReceiver updateContactListReceiver;


    /**
     * Pull-to-refresh wrapper whose inner ListView (getRefreshableView) carries the header and
     * footer rows, so raw list positions are offset from mDataList indices.
     */
    private PullToRefreshListView contactListview;
    private View mRootView;

    /**
     * Floating letter over the list showing the sort key of the first visible contact; set by the
     * scroll listener and hidden when the top of the list is reached.
     */
    private TextView indexTv;
    private TextView searchTv;
    /**
     * Letter popup handed to IndexListView in initData; dismissed in setShow when the fragment is
     * hidden.
     */
    private TextView indexDialogTv;

    /**
     * Container in which ContactOperateLayout places its per-contact operation panel; hidden again
     * on resume and whenever the fragment becomes visible.
     */
    private RelativeLayout mOperateLayout;
    private ContactOperateLayout mContactOperateLayout;

    /**
     * Bound to the inner ListView in initData and given a fresh indexItemList after each load.
     */
    private IndexListView indexListView;

    /**
     * Built with isChoose and mode; the id of each entry it returns decides where a header tap
     * leads.
     */
    private ContactHeaderAdapter mContactHeaderAdapter;
    private CustomListView mHeaderListView;


    /**
     * Raw list position last used to set the floating letter, or -1 when none is shown; it lets
     * onScroll skip work while the first visible row is unchanged.
     */
    private int currentScrollIndex = -1;
    /**
     * One IndexItem per run of equal sort keys, holding the run's first index in mDataList and its
     * upper-case key; rebuilt by initSortData.
     */
    private List<IndexItem> indexItemList;

    /**
     * Starts empty so the first show through onHiddenChanged triggers a fetch; each successful
     * load replaces it wholesale with the server's userList, nothing is merged.
     */
    private List<ContactBean> mDataList = new ArrayList<ContactBean>();


    /**
     * Handed to each new adapter only when it has entries.
     */
    private Map<String, String> selectedMap = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateContactListReceiver = new UpdateContactListReceiver(this);
        // Listens only for the contact-status action built from the current context; onReceive
        // checks the same action again before acting.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateContactListReceiver,
                new IntentFilter(Constants.getContactsStatusUpdateAction(getActivity())));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_contact_vertical, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: findViews fills the view fields that initData and initListener
        // dereference, and getData comes last because its callback uses contactListview and
        // indexListView.
        findViews(view);
        initData();
        initListener();
        getData();
    }

    private void initListener() {
        // The tag is an action-log key chosen by mode: 35 gets the choice key, 37 and 38 the
        // transfer key, and any other mode or non-choose use the plain search key.
        if(isChoose) {
            switch (mode){
                case 35:
                    searchTv.setTag("clickaction_contactsChoiceSearchAction");
                    break;

                case 37:
                case 38:
                    searchTv.setTag("clickaction_contactsTransferSearchAction");
                    break;
                default:
                    searchTv.setTag("clickaction_contactsSearchAction");
                    break;
            }

        }else{
            searchTv.setTag("clickaction_contactsSearchAction");
        }

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), SearchContactsActivity.class);
                // In choose mode the search screen opens in mode 35 for a result with request code
                // 12; it is started from the activity, so the activity rather than this fragment
                // receives onActivityResult.
                if(isChoose){
                    intent.putExtra("Mode", 35);
                    getActivity().startActivityForResult(intent,12);
                }else{
                    getActivity().startActivity(intent);
                }
                //设置过度动画
                getActivity().overridePendingTransition(R.anim.activity_face_in_anim, 0);
            }
        });
        // Rows get a list-level click handler only when showEmailLabel is false; with it set, the
        // list itself reacts to no row taps.
        if(!showEmailLabel) {
            contactListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition,
                                        long id) {
                    // Example: itemPosition 2 maps to mDataList[0] and itemPosition 5 to
                    // mDataList[3]; a tap on row 0 or 1 or on the footer yields an index outside
                    // mDataList, get throws and the catch below ignores the tap.
                    int position = itemPosition - 2;
                    try {

                        ContactBean bean = mDataList.get(position);

                        // Only choose mode with a callback returns the picked contact as a
                        // ContactVo under code "1"; choose mode without a callback falls through
                        // to the detail screen.
                        if (isChoose && mFragmentCallback != null) {
                            ContactVo vo = new ContactVo();
                            vo.setContactId(bean.userId);
                            vo.setContactName(bean.userName);
                            vo.setContactCode(bean.userCode);
                            vo.setDepartmentId(bean.deptId);
                            vo.email = bean.email;
                            mFragmentCallback.onFragmentOperate("1", vo);
                        } else {
                            Intent intent = new Intent(getActivity(), ContactsDetailActivity.class);
                            intent.putExtra("userid", bean.userId);
                            intent.putExtra("deptId", bean.deptId);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        }

        contactListview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int position, int visibleItemCount,
                                 int totalItemCount) {

                try {
                    // Whenever row 0 is at the top the letter is hidden, and resetting
                    // currentScrollIndex lets it reappear as soon as a data row is first again.
                    int firstVisible = view.getFirstVisiblePosition(); // 第一个出现ListView范围中的item
                    if (firstVisible == 0) { // 不显示
                        currentScrollIndex = -1;
                        indexTv.setVisibility(View.GONE);
                    }
                    // The floating letter is updated only when the first visible row changes, and
                    // only while a data row is first; the two header rows come before mDataList.
                    if (position >= -1 && position != currentScrollIndex && mDataList != null && mDataList.size() >= 1) {
                        //滚动是否超出可见范围
                        if(position >= 2 && position - 2 < mDataList.size()){
                            //超出可见范围的item
                            indexTv.setText(mDataList.get(position - 2).sortKey);
                            // Example: first visible position 7 shows mDataList[5].sortKey and
                            // stores 7, so later calls at 7 do nothing; position 1, the menu
                            // header, changes nothing either, leaving the last letter until
                            // position 0 hides it.
                            indexTv.setVisibility(View.VISIBLE);
                            //改变全局变量值
                            currentScrollIndex = position;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void findViews(View view) {
        //整个页面的根View
        mRootView = view.findViewById(R.id.contact_main_root_view);
        //用于整个布局下的相关页面操作
        mOperateLayout = (RelativeLayout) view.findViewById(R.id.operateLayout);
        //用于搜索的TextView
        searchTv = (TextView) view.findViewById(R.id.search_tv);
        //最主要的联系人列表 下拉
        contactListview = (PullToRefreshListView) view.findViewById(R.id.contact_listview);
        //获取拼音首字母的TextView 属于浮动TextView
        indexTv = (TextView) view.findViewById(R.id.contact_index);

        //显示当前字母的浮动提示
        indexDialogTv = (TextView) view.findViewById(R.id.index_dialog);
        //右侧字母列表
        indexListView = (IndexListView) view.findViewById(R.id.index_listview);
        // In choose mode the title bar is hidden and intHeadView is skipped, so mRightTv, the back
        // button and the title stay unset.
        if(isChoose){
            closeHeadView(view);

        }else{
            intHeadView(view);
        }
    }

    /**
     * Wires the index to the inner ListView, installs pull-to-refresh and adds the header menu and
     * footer before the first adapter is set.
     */
    private void initData() {
        //右侧的字母列表 与 listview  绑定
        indexListView.setSourceListView(contactListview.getRefreshableView());
        //设置显示拼音首字母  浮动  的dialog
        indexListView.setmTextDialog(indexDialogTv);
        //去除源listview的selector
        contactListview.getRefreshableView().setSelector(new ColorDrawable(0x00000000));
        // Together with the transparent selector above, zero divider height removes the ListView's
        // default row highlight and separators.
        contactListview.getRefreshableView().setDividerHeight(0);

        // Only pull-down is enabled, so onPullUpToRefresh below is not reached; each pull-down
        // refetches the whole list through getData.
        contactListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        contactListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.base_choice_footer_layout, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The header row holds a nested CustomListView of menu entries, separate from the contact
        // rows.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contact_header_view,null);
        mHeaderListView = (CustomListView) headerView.findViewById(R.id.header_listview);
        mContactHeaderAdapter = new ContactHeaderAdapter(getActivity(),isChoose,mode);
        mHeaderListView.setAdapter(mContactHeaderAdapter);


        mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItemNav menuItemNav = mContactHeaderAdapter.getItem(position);
               // Ids frequent, deptment and company open ICContactFragmentActivity explicitly;
               // discuss, group, team, businessNo and officeAccount use the package-prefixed
               // MY_GROUP_ACTION; any other id does nothing. In choose mode the unstarted Intent
               // goes to mFragmentCallback with code "-1" and a choice or forward title, leaving
               // the host to launch it; otherwise the entry's own title is used and the screen
               // starts here.
               switch (menuItemNav.id){
                    case "frequent":
                    case "deptment":
                    case "company":
                       Intent intent = new Intent(getActivity(), ICContactFragmentActivity.class);
                       intent.putExtra("fragmentId",menuItemNav.id);
                       intent.putExtra("Mode", mode);
                       intent.putExtra("IS_CHOOSE", isChoose);
                       if(isChoose) {
                           intent.putExtra("title", getString(R.string.contacts_title_choice));
                           if(mFragmentCallback != null){
                               mFragmentCallback.onFragmentOperate("-1",intent);
                           }
                       }else {
                           intent.putExtra("title",menuItemNav.title);
                           startActivity(intent);
                       }

                       break;
                   case "discuss":
                   case "group":
                   case "team":
                   case "businessNo":
                   case "officeAccount":
                       Intent intent2 = new Intent();
                       intent2.setAction(getActivity().getPackageName()+".action.MY_GROUP_ACTION");
                       intent2.putExtra("fragmentId",menuItemNav.id);
                       intent2.putExtra("Mode", mode);
                       intent2.putExtra("IS_CHOOSE", isChoose);
                       if(isChoose) {
                           intent2.putExtra("title", getString(R.string.contacts_title_forword));
                           if(mFragmentCallback != null){
                               mFragmentCallback.onFragmentOperate("-1",intent2);
                           }
                       }else {
                           intent2.putExtra("title",menuItemNav.title);
                           startActivity(intent2);
                       }

                       break;
               }
           }
       });
        // Header and footer are added before setAdapter below, because older Android versions
        // reject addHeaderView on a ListView that already has an adapter.
        contactListview.getRefreshableView().addHeaderView(headerView);
        contactListview.getRefreshableView().addFooterView(footerView);

        // Empty placeholder so the list has an adapter before data arrives; initSortData replaces
        // it.
        contactAdapter = new ContactAdapter(getActivity());

        contactListview.setAdapter(contactAdapter);
    }

    /**
     * Hides the whole title bar; called in choose mode instead of intHeadView.
     */
    private void closeHeadView(View view) {
        View headerRoot = view.findViewById(R.id.header_bar_root);
        headerRoot.setVisibility(View.GONE);
    }

    /**
     * Fills the title bar from fragment arguments: a left logo or title text, left or centred
     * placement, an optional back button, and a right button built from the contact more-menu XML.
     */
    private void intHeadView(View view) {

        TextView mHeadviewTitle = (TextView) view.findViewById(R.id.header_bar_tv_title);
        ImageView leftLogo = (ImageView) view.findViewById(R.id.header_bar_left_logo);
        try {
            String title = getArguments().getString("title");
            // A null or empty title argument falls back to the default main title string.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.contacts_title_main);
            }
            String icon = getArguments().getString("leftLogoIcon");
            int defIconResId = 0;
            try {
                // Resolves the drawable by name; getIdentifier returns 0 when the name matches no
                // drawable, which keeps the text title.
                defIconResId = getContext().getResources().getIdentifier(getContext().getPackageName() + ":drawable/" + icon, null, null);
            } catch (Exception e) {
            }

            // A resolved logo replaces the title text; with no logo the title text is shown
            // instead.
            if (defIconResId > 0) {
                mHeadviewTitle.setVisibility(View.GONE);
                leftLogo.setVisibility(View.VISIBLE);
                leftLogo.setImageResource(defIconResId);
            } else {
                leftLogo.setVisibility(View.GONE);
                mHeadviewTitle.setVisibility(View.VISIBLE);
                mHeadviewTitle.setText(title);
            }
        } catch (Exception e) {
            // Any failure in the block above leaves only the default title text set, while both
            // views keep the visibility the layout gave them.
            mHeadviewTitle.setText(R.string.contacts_title_main);
        }

        // Position "left" pins the title to the left edge with a 12dp margin and shows no back
        // button; any other value centres the title and shows a back button that finishes the host
        // activity when hasBack is set.
        if (TextUtils.equals(getArguments().getString("position"), "left")) {

            RelativeLayout headerTitlelayout =  (RelativeLayout) view.findViewById(R.id.header_bar_title_layout);
            RelativeLayout.LayoutParams headerTitleLayoutParams = (RelativeLayout.LayoutParams) headerTitlelayout.getLayoutParams();
            headerTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            headerTitleLayoutParams.setMargins(DisplayUtil.dip2px(getActivity(), 12), 0, 0, 0);
            headerTitlelayout.setLayoutParams(headerTitleLayoutParams);
        } else {
            if (hasBack) {
                TextView backTv = (TextView) view.findViewById(R.id.header_bar_tv_back);
                backTv.setVisibility(View.VISIBLE);
                backTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                });
            }

            RelativeLayout headerTitlelayout =  (RelativeLayout) view.findViewById(R.id.header_bar_title_layout);
            RelativeLayout.LayoutParams headerTitleLayoutParams = (RelativeLayout.LayoutParams) headerTitlelayout.getLayoutParams();
            headerTitleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            headerTitlelayout.setLayoutParams(headerTitleLayoutParams);

        }

        // 右侧按钮
        mRightTv = (TextView) view.findViewById(R.id.header_bar_tv_more);
        // A null list leaves the right button untouched, and so does the app-data flag
        // ic_contact_hideTopAdd set to "1".
        final List<MoreMenuItemBean> list = new ParseXmlFile().parseContactMoreMenuXml(getActivity());
        if (list != null) {
            boolean hideTopAdd = TextUtils.equals(CacheUtil.getInstance().getAppData("ic_contact_hideTopAdd"), "1") ? true : false;
            if (!hideTopAdd) {
                // Exactly one entry gives the button a direct action; more than one opens
                // ContactMainPopuwindow anchored to the button; an empty list adds nothing.
                if (list.size() == 1) {
                    final MoreMenuItemBean moreMenuItemBean = list.get(0);
                    // An entry without a name is shown as its icon, resolved by drawable name; if
                    // the icon cannot be resolved the button keeps its layout state and
                    // visibility, though the click handler is still attached.
                    if (TextUtils.isEmpty(moreMenuItemBean.name)) {
                        int defIconResId = 0;
                        if (!TextUtils.isEmpty(moreMenuItemBean.iconIdName)) {
                            try {
                                defIconResId = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/" + moreMenuItemBean.iconIdName, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (defIconResId != 0) {
                            mRightTv.setBackgroundResource(defIconResId);
                            mRightTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRightTv.setText(moreMenuItemBean.name);
                        mRightTv.setVisibility(View.VISIBLE);
                    }
                    mRightTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                int type = -1;
                                //按名称区分固定的Action
                                switch (moreMenuItemBean.id) {
                                    case "create_scanner":
                                        type = 0;
                                        break;
                                    case "add_business":
                                        type = 1;
                                        break;
                                    case "search_business":
                                        type = 2;
                                        break;

                                    case "join_group":
                                        type = 3;
                                        break;
                                    case "create_group":
                                        type = 4;
                                        break;
                                    case "create_chat":
                                        type = 5;
                                        break;
                                    default:
                                        break;
                                }
                                switch (type) {
                                    case 0:
                                        BaseQRCodeZxingActivity.launch(getActivity());
                                        break;
                                    case 1: {
                                        Intent intent = new Intent();
                                        //对应商务号的 添加action
                                        intent.setAction(getActivity().getPackageName() + ".action.BUSINESS_LIST_ACTION");
                                        startActivity(intent);
                                    }
                                    break;
                                    case 2: {
                                        Intent intent = new Intent();
                                        //对应商务号的 查找action
                                        intent.setAction(getActivity().getPackageName() + ".action.BUSINESS_SEARCH_ACTION");
                                        startActivity(intent);
                                    }
                                    break;
                                    case 3: {
                                        Intent intent = new Intent();
                                        //对应群的 添加action
                                        intent.setAction(getActivity().getPackageName() + ".action.SEARCH_CHAT_ACTION");
                                        startActivity(intent);
                                    }
                                    break;
                                    case 4: {
                                        Intent intent = new Intent();
                                        //对应群的 创建action
                                        intent.setAction(getActivity().getPackageName() + ".action.CREATE_GROUP_ACTION");
                                        intent.putExtra("IS_CREATE", true);
                                        startActivity(intent);
                                    }
                                    break;
                                    case 5: {
                                        Intent intent = new Intent();
                                        //创建讨论组 创建action
                                        intent.setAction(getActivity().getPackageName() + ".action.CREATE_DISCUSS_ACTION");
                                        startActivity(intent);
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (list.size() > 1) {
                    // Several entries show the generic more icon, and a new popup is built on
                    // every tap.
                    mRightTv.setBackgroundResource(R.drawable.contact_main_more_selector);
                    mRightTv.setVisibility(View.VISIBLE);
                    mRightTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ContactMainPopuwindow popuwindow = new ContactMainPopuwindow(getActivity());
                            popuwindow.show(mRightTv);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when the fragment is shown or has a back button is any open operation panel hidden
        // and the status bar reapplied, so a hidden instance leaves both alone on resume.
        if(isShow || hasBack){
            if(mOperateLayout != null) mOperateLayout.setVisibility(View.GONE);
            setStatusBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isShow mirrors the hidden state for the check in onResume.
        isShow = !hidden;
        if(!hidden) {
            if(!isChoose) {
                setStatusBar();
                // The watermark is drawn on the root view only when the app's EMM_OPEN meta-data
                // is true, an EMM controller exists and showWaterMark is set; it runs on every
                // show outside choose mode.
                if (AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN") && ICContext.getInstance().getEMMICAppStoreController() != null && showWaterMark) {
                    ICContext.getInstance().getEMMICAppStoreController().createWatermark(getActivity(), mRootView);
                }
            }
            if(mOperateLayout != null) mOperateLayout.setVisibility(View.GONE);

            // Stores the contacts-main-page action code in the cache each time the page becomes
            // visible.
            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("contactsMainPageAction"));
            // Refetches only when nothing is loaded, so an earlier failed or empty load is retried
            // on the next show.
            if (mDataList == null || mDataList.size() == 0) {
                getData();
            }
        }
    }

    private void setStatusBar(){
        // Applies the translucent full-screen status bar to status_layout, with white styling per
        // the STATUS_BAR_WHITE meta-data; skipped in choose mode, before the view exists and after
        // detachment.
        if(!isChoose && mRootView != null && getActivity() != null){
            ICViewUtil.setStatusBarTranslucentFullScreen(getActivity(), mRootView.findViewById(R.id.status_layout),
                    AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "STATUS_BAR_WHITE"));
        }
    }

    @Override
    public void setShow(boolean isShow) {
        super.setShow(isShow);
        // Hiding dismisses the index letter popup so it is not left showing once the page is
        // hidden.
        if(!isShow){
            if(indexListView != null) indexListView.setTextDialogDismiss();
        }
    }

    private void getData(){
        // Any earlier request to the same URL is cancelled first, so a repeated pull or show does
        // not leave an older request running alongside the new one.
        ICHttpClient.getInstance().cancelRequestByUrl(ConfigUtil.getInst().getMyDeptPersonUrl());
        NetWork.getInstance().sendRequest(new MyDeptInfoRequst(), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... obj) {
                // The callback may arrive after the fragment has detached; getActivity() is null
                // then and the response is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The refresh spinner is stopped before parsing, so it ends even when
                            // the body is empty or malformed.
                            contactListview.onRefreshComplete();
                            if (!TextUtils.isEmpty(responseString)) {
                                MyDeptContactList c = new Gson().fromJson(responseString, MyDeptContactList.class);
                                // Only a true success flag replaces mDataList; otherwise the list
                                // already shown stays.
                                if (c.success) {
                                    // The server's list becomes mDataList directly, and
                                    // initSortData sorts and flags it in place.
                                    mDataList = c.data.userList;
                                    initSortData();
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(int code, String message, Object... obj) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactListview.onRefreshComplete();
                        // Failure also dismisses any progress dialog; the list keeps its previous
                        // data.
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * 按首字母排序
     */
    private void initSortData() {
        try {
            int length = mDataList.size();
            indexItemList = new ArrayList<>();
            String lastKey = "";
            // Sorting happens before keys are normalised, so entries whose key becomes "#" keep
            // the place the comparator gave their original key.
            if(length > 0){
                Collections.sort(mDataList, new SortByContactBean());
            }
            for (int i = 0; i < length; i++) {
                // Empty or "Z#" keys are rewritten to "#" in the bean itself, so the row, the
                // floating letter and the index all show "#".
                if (TextUtils.isEmpty(mDataList.get(i).sortKey) || TextUtils.equals(mDataList.get(i).sortKey, "Z#")) {
                    mDataList.get(i).sortKey = "#";
                }
                String currentStr = mDataList.get(i).sortKey.toUpperCase(Locale.getDefault());//将第i个人开头的字母赋值给currentStr
                // Every key is non-empty after normalisation, so the first row always opens a
                // group. Example: sorted keys a, A, b, # give groups at 0 ("A"), 2 ("B") and 3
                // ("#"); rows 0, 2 and 3 get showIndex, and row 1 falls under the "A" heading.
                if (!currentStr.equalsIgnoreCase(lastKey)) {//首字母与上一个不同时，在indexItemList中记录该位置
                    mDataList.get(i).showIndex = true;
                    indexItemList.add(new IndexItem(i, currentStr));
                    lastKey = currentStr;
                }
            }
            // A fresh adapter is built and fully configured on each load before it is attached to
            // the list below.
            contactAdapter = new ContactAdapter(activity);
            contactAdapter.setIsEmail(isEmail);
            contactAdapter.setData(mDataList);
            contactAdapter.setShowEmailLabel(showEmailLabel);
            if (selectedMap != null && selectedMap.size() > 0) {
                contactAdapter.setSelectedMap(selectedMap);
            }
            contactAdapter.setItemOperateListener(mAdapterOnItemOperte);
            //把indexItemList传递给IndexListVew
            indexListView.setIndexItemList(indexItemList);
            contactListview.setAdapter(contactAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * adapter item操作回调
     */
    private AdapterOnItemOperate mAdapterOnItemOperte = new AdapterOnItemOperate() {
        @Override
        public void onItemClick(String receiveLabel, Object... objects) {
            // objects[0] is an index straight into mDataList, with no header offset unlike the
            // list click handler, and objects[1] is the tapped view, used only for the "operate"
            // label.
            int position = (Integer) objects[0];
            if (position < 0 || position > mDataList.size()) {
                return;
            }
            ContactBean bean = mDataList.get(position);
            // Choose mode sends a ContactVo that, unlike the list click handler, also carries fdId
            // and the receiveLabel, under code "1".
            if (isChoose && mFragmentCallback != null) {
                ContactVo vo = new ContactVo();
                vo.setContactId(bean.userId );
                vo.setContactName(bean.userName);//姓名
                vo.setContactCode(bean.userCode);
                vo.setDepartmentId(bean.deptId );
                vo.setFdId(bean.fdId);
                vo.email = bean.email;
                vo.receiveLabel = receiveLabel;
                mFragmentCallback.onFragmentOperate("1", vo);
            } else {
                // The "operate" label opens this contact's operation panel inside mOperateLayout,
                // anchored to the tapped view; the panel object is created once and reused.
                if (TextUtils.equals(receiveLabel,"operate")) {
                    if (mContactOperateLayout == null)
                        mContactOperateLayout = new ContactOperateLayout(getActivity());
                    mContactOperateLayout.initOperateLayout(bean, (View) objects[1],mOperateLayout);
                } else {
                    // Any other label opens the contact's detail screen with its user and
                    // department ids.
                    Intent intent = new Intent(getActivity(), ContactsDetailActivity.class);
                    intent.putExtra("userid", mDataList.get(position ).userId);
                    intent.putExtra("deptId", mDataList.get(position ).deptId);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onItemOperate(int flag) {

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate, then clears the two view fields.
        if (updateContactListReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateContactListReceiver);
        mRightTv = null;
        searchTv = null;
    }

    @Override
    public void initAdvertisingView(View view, RelativeLayout.LayoutParams layoutParams) {
        try {
            // Adds a caller-supplied view to the root, which is cast to RelativeLayout; nothing
            // happens before the view exists, and a cast failure is caught and printed.
            if (mRootView != null) ((RelativeLayout) mRootView).addView(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收联系人状态更新
     */
    public static class UpdateContactListReceiver extends BroadcastReceiver {
        /**
         * Weak reference so the registered receiver does not keep a destroyed fragment alive; the
         * class is static for the same reason, holding no implicit outer reference.
         */
        private final WeakReference<ContactVerticalFragment> mFragment;

        public UpdateContactListReceiver(ContactVerticalFragment fragment) {
            mFragment = new WeakReference<>(fragment);

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Matches only the status-update action; the Serializable "data" extra carries the
                // changed ContactBean.
                if (TextUtils.equals(intent.getAction(),Constants.getContactsStatusUpdateAction(context))) {
                    ContactBean serializableExtra = (ContactBean) intent.getSerializableExtra("data");
                    if (serializableExtra != null && mFragment.get().contactAdapter != null && mFragment.get()
                            .mDataList != null) {
                        // Linear search by userId; only the first match gets the new
                        // contactStatus, and its other fields stay as they are.
                        for (int i = 0; i < mFragment.get().mDataList.size(); i++) {
                            if (TextUtils.equals(mFragment.get().mDataList.get(i).userId,
                                    serializableExtra.userId)) {
                                mFragment.get()
                                        .mDataList.get(i).contactStatus = serializableExtra.contactStatus;
                                break;
                            }
                        }
                    }
                    // The adapter is refreshed whenever the action matches, even when no contact
                    // matched or the extra was missing.
                    mFragment.get().contactAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
