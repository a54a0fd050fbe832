/*
 * Builds the drop-down menu opened from the message list's plus button and shows it under an
 * anchor view. The constructor inflates the menu layout once and wires its click handlers, and
 * show() then displays the prepared PopupWindow. When parseChatMoreMenuXml returns a non-empty
 * list, its entries are listed and the fixed fallback section is hidden. When the list is empty or
 * null, the fallback section with its create-group and create-discussion rows is shown instead.
 * Each handler acts first and then dismisses the popup.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.adapter.BaseMenuAdapter;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.cmp.message.activity.BusinessNoActivity;
import com.velnevik.icolleague2.cmp.message.activity.BusinessSearchActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateGroupChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.SearchColleagueListActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.view.CustomListView;

import java.util.List;

/**
 * @desc 消息列表主界面，加号弹出窗
 */
public class MessageMainPopuwindow {

    /**
     * The hosting activity. It starts every target screen and is also the context for dp-to-pixel
     * conversions and resource lookups.
     */
    public Activity mContext;
    private LayoutInflater mInflater;
    private PopupWindow mPopupWindow;

    private LinearLayout createGroup;
    private LinearLayout createDiscussGroup;
    private CustomListView mListview;
    private LinearLayout mOldLayout;

    public MessageMainPopuwindow(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Runs in the constructor so that mPopupWindow exists before show() is called. The click
        // handlers read mPopupWindow only when a click happens, and that can only occur after the
        // window is built and shown.
        initPopuwindow();
    }

    public void initPopuwindow() {
        final ParseXmlFile parseXmlFile = new ParseXmlFile();

        //设置聊天弹出子Popupwindow
        View contentView = mInflater.inflate(R.layout.fragment_message_main_menu, null);
        createGroup = (LinearLayout) contentView.findViewById(R.id.create_group_layout);
        createDiscussGroup = (LinearLayout) contentView.findViewById(R.id.create_discuss_layout);
        // This fallback section replaces the list whenever the configured menu yields no entries.
        mOldLayout = (LinearLayout) contentView.findViewById(R.id.menu_old_layout);
        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CreateGroupChatActivity.class);
                // Puts the same extra as the list's create_group case, so both paths open the
                // group screen the same way.
                intent.putExtra("IS_CREATE", true);
                mContext.startActivity(intent);
                // The popup is dismissed after the activity is started, so the menu is gone when
                // the user returns.
                mPopupWindow.dismiss();
            }
        });

        createDiscussGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CreateChatActivity.class);
                mContext.startActivity(intent);
                mPopupWindow.dismiss();
            }
        });

        // The list may be null. The same reference is given to the adapter and captured by the
        // item listener, so a clicked position always indexes the list that is displayed.
        final List<MoreMenuItemBean> list = parseXmlFile.parseChatMoreMenuXml(mContext);

        mListview = (CustomListView) contentView.findViewById(R.id.listview);
        BaseMenuAdapter adapter = new BaseMenuAdapter(mContext, list);
        mListview.setAdapter(adapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The try covers list.get and startActivity. A null id makes the String switch
                // throw, and that is caught too. The dismiss below runs in every case.
                try {
                    MoreMenuItemBean itemBean = list.get(position);
                    switch (itemBean.id) {
                        case "create_group":
                            Intent intent = new Intent(mContext, CreateGroupChatActivity.class);
                            intent.putExtra("IS_CREATE", true);
                            mContext.startActivity(intent);
                            break;
                        case "create_chat":
                            Intent discuss_intent = new Intent(mContext, CreateChatActivity.class);
                            mContext.startActivity(discuss_intent);
                            break;
                        case "create_scanner":
                            BaseQRCodeZxingActivity.launch(mContext);
                            ICActionLogUtil.getInstance().addActionLogBykey("chatMainPageAction", "scannerAction");
                            break;
                        case "add_business":
                            Intent addBusinessIntent = new Intent(mContext, BusinessNoActivity.class);
                            mContext.startActivity(addBusinessIntent);
                            break;
                        case "search_business":
                            Intent busIntent = new Intent(mContext, BusinessSearchActivity.class);
                            mContext.startActivity(busIntent);
                            break;
                        // Has no action of its own; clicking it only closes the menu.
                        case "create_friend":
                            break;
                        case "join_group":
                            Intent joinIntent = new Intent(mContext, SearchColleagueListActivity.class);
                            mContext.startActivity(joinIntent);
                            break;
                        // Ids that are not recognised do nothing but close the menu.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPopupWindow.dismiss();
            }
        });

        // For example, two parsed entries show the list and hide the fallback, while a null list
        // shows only the fallback rows.
        if (list != null && list.size() > 0) {
            mOldLayout.setVisibility(View.GONE);
            mListview.setVisibility(View.VISIBLE);
        } else {
            mOldLayout.setVisibility(View.VISIBLE);
            mListview.setVisibility(View.GONE);
        }

        // The width is fixed at 128dp converted to pixels, and the height follows the inflated
        // content.
        mPopupWindow = new PopupWindow(contentView, DisplayUtil.dip2px(mContext, 128), ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //设置popupwinow的消失条件
        mPopupWindow.setOutsideTouchable(true);
        // Being focusable and outside-touchable lets a tap outside the window or the back key
        // close the popup.
        mPopupWindow.setFocusable(true);
    }

    /**
     * Shows the window below the anchor, shifted by the given pixel offsets. Nothing is shown if
     * the window or the activity is missing.
     */
    public void show(View parent, int leftOffset, int topOffset) {
        if (mPopupWindow != null && mContext != null) {
            mPopupWindow.showAsDropDown(parent, leftOffset, topOffset);
        }
    }

    /**
     * 展示popupwindow
     */
    public void show(View parent) {
        // The default placement moves the popup 92dp left of the anchor's left edge and 8dp below
        // it, both converted to pixels.
        show(parent, -DisplayUtil.dip2px(mContext, 92), DisplayUtil.dip2px(mContext, 8));
    }
}
