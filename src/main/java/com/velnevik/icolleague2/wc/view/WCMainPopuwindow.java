/*
 * Builds the drop-down menu a chat-group screen shows, and starts the matching create or list
 * screen for the current group when an entry is tapped. The constructor stores the group id and
 * name and builds the popup at once. initPopuwindow reads menu entries from ParseXmlFile and fills
 * a list from them; if none come back, it falls back to a fixed layout with four entries. Each tap
 * builds an Intent carrying the group id and name, passes it to the WCAdapterItemOperate set by
 * the caller, and dismisses the popup. The show methods anchor it below a view.
 */
package com.velnevik.icolleague2.wc.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.adapter.BaseMenuAdapter;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.activity.WCCreateActiveActivity;
import com.velnevik.icolleague2.wc.activity.WCCreateTaskActivity;
import com.velnevik.icolleague2.wc.activity.WCCreateTextActivity;
import com.velnevik.icolleague2.wc.activity.WCCreateVoteActivity;
import com.velnevik.icolleague2.wc.activity.WCCreateWCActivity;
import com.velnevik.icolleague2.wc.activity.WCListActivity;
import com.velnevik.icolleague2.wc.activity.WCMoreListActivity;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;

import java.util.List;

public class WCMainPopuwindow {

	private Context mContext;

	private PopupWindow mPopupWindow;

	private LayoutInflater mInflater;
	/**
	 * Sent as the "wcId" and "wcName" extras on every Intent the menu builds, in both the list and
	 * the fixed layout.
	 */
	private int mCurrentWcId;
	private String mCurrentWcName;

	/**
	 * The handler is read only when an entry is clicked, so it can be set any time after
	 * construction. Until it is set, taps build an Intent that is never passed on, but the popup
	 * still closes.
	 */
	public void setWCAdapterItemOperate(
			WCAdapterItemOperate wcAdapterItemOperate) {
		this.wcAdapterItemOperate = wcAdapterItemOperate;
	}

	private WCAdapterItemOperate wcAdapterItemOperate;

	public WCMainPopuwindow(Context context, int wcId, String wcName) {
		this.mContext = context;
		mCurrentWcId = wcId;
		mCurrentWcName = wcName;

		mInflater = LayoutInflater.from(mContext);
		initPopuwindow();
	}

	@SuppressWarnings("static-access")
	public void initPopuwindow() {
		View popuView;

		// A null or empty result selects the fixed layout in the else branch.
		final List<MoreMenuItemBean> list = new ParseXmlFile()
				.getWCMainMenuOperateItmeBean(mContext);
		if (list != null && list.size() > 0) {
			// drop the hot item when the hot active is not switched on
			for (int i = list.size() - 1; i > -1; i--) {
				if (TextUtils.equals(list.get(i).id, "wc_hot_msg")) {
					String isFlag = CacheUtil.getInstance().getAppData(
							"ic_wc_ad_active_status");
					if (!TextUtils.equals(isFlag, "1")) {
						list.remove(i);
						break;
					}
				}
			}
			popuView = mInflater.inflate(R.layout.base_menu_layout, null);
			// Giving the root view a listener makes it clickable, so taps on its empty area are
			// handled there and do nothing.
			popuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			CustomListView listView = (CustomListView) popuView
					.findViewById(R.id.listview);
			BaseMenuAdapter adapter = new BaseMenuAdapter(mContext, list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 跳转到相应界面
					Intent intent = null;
					// The id of the tapped bean picks the target, and position indexes the same
					// filtered list the adapter shows.
					switch (list.get(position).id) {
					case "wc_text_msg":
						intent = new Intent(mContext,
								WCCreateTextActivity.class);
						break;
					case "wc_task_msg":
						intent = new Intent(mContext,
								WCCreateTaskActivity.class);
						break;
					case "wc_active_msg":
						intent = new Intent(mContext,
								WCCreateActiveActivity.class);
						break;
					case "wc_vote_msg":
						intent = new Intent(mContext,
								WCCreateVoteActivity.class);
						break;
					case "wc_create_wc":
						intent = new Intent(mContext,
								WCCreateWCActivity.class);
						break;
					case "wc_all_list":
						// Of all the menu entries, only the full-list one logs an action before
						// launching.
						ICActionLogUtil.getInstance().addActionLogBykey(
								"wcMainPageAction",
								"wcAllListAction");
						intent = new Intent(mContext,
								WCMoreListActivity.class);
						break;
					case "wc_exchange_msg":
						intent = new Intent(mContext, WCListActivity.class);
						break;
					case "wc_hot_msg":
						// The hot entry builds an implicit Intent whose action is the app's
						// package name plus a fixed suffix. Whatever component is registered for
						// that action receives it.
						intent = new Intent();
						intent.setAction(mContext.getPackageName()
								+ ".action.WC_HOT_ACTION");
						break;
					default:
						break;
					}
					// An id not matched by any case leaves intent null, so the tap is ignored and
					// the popup stays open.
					if (intent == null) {
						return;
					}
					intent.putExtra("wcId", mCurrentWcId);
					intent.putExtra("wcName", mCurrentWcName);
					if (wcAdapterItemOperate != null) {
						// Every entry, in both layouts, passes these same arguments. Only the
						// Intent differs.
						wcAdapterItemOperate.operate(0,
								19, null,
								intent, 501);
					}

					mPopupWindow.dismiss();
				}
			});
		} else {
			// The fixed layout offers only text, task, activity and vote. It has no entries for
			// creating a group, the full list, switching, or hot.
			popuView = mInflater.inflate(R.layout.popuwindow_wc_fragment_main,
					null);
			popuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});

			// 点击发言
			LinearLayout wc_main_menu_send_msg_layout = (LinearLayout) popuView
					.findViewById(R.id.wc_main_menu_send_msg_layout);
			wc_main_menu_send_msg_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									WCCreateTextActivity.class);
							intent.putExtra("wcId", mCurrentWcId);
							intent.putExtra("wcName", mCurrentWcName);
							if (wcAdapterItemOperate != null) {
								wcAdapterItemOperate
										.operate(
												0,
												19,
												null, intent,
												501);
							}
							mPopupWindow.dismiss();
						}
					});
			// 点击任务
			LinearLayout wc_main_menu_task_msg_layout = (LinearLayout) popuView
					.findViewById(R.id.wc_main_menu_task_layout);
			wc_main_menu_task_msg_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									WCCreateTaskActivity.class);
							intent.putExtra("wcId", mCurrentWcId);
							intent.putExtra("wcName", mCurrentWcName);
							if (wcAdapterItemOperate != null) {
								wcAdapterItemOperate
										.operate(
												0,
												19,
												null, intent,
												501);
							}
							mPopupWindow.dismiss();
						}
					});
			// 点击活动
			LinearLayout wc_main_menu_active_msg_layout = (LinearLayout) popuView
					.findViewById(R.id.wc_main_menu_activity_layout);
			wc_main_menu_active_msg_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									WCCreateActiveActivity.class);
							intent.putExtra("wcId", mCurrentWcId);
							intent.putExtra("wcName", mCurrentWcName);
							if (wcAdapterItemOperate != null) {
								wcAdapterItemOperate
										.operate(
												0,
												19,
												null, intent,
												501);
							}
							mPopupWindow.dismiss();
						}
					});
			// 点击投票
			LinearLayout wc_main_menu_vote_msg_layout = (LinearLayout) popuView
					.findViewById(R.id.wc_main_menu_vote_layout);
			wc_main_menu_vote_msg_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									WCCreateVoteActivity.class);
							intent.putExtra("wcId", mCurrentWcId);
							intent.putExtra("wcName", mCurrentWcName);
							if (wcAdapterItemOperate != null) {
								wcAdapterItemOperate
										.operate(
												0,
												19,
												null, intent,
												501);
							}
							mPopupWindow.dismiss();
						}
					});
		}

		// mPopupWindow is assigned only after the click listeners are attached. The listeners read
		// it only when clicked, and by then it is set. Width is fixed at 140dp and height follows
		// the content.
		mPopupWindow = new PopupWindow(popuView,
				DisplayUtil.dip2px(mContext, 140), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set, even though it is transparent, because on older platform
		// versions PopupWindow needs one to dismiss on outside touches.
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.color.transparent));

		mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);
		// Being focusable and touchable outside lets the popup take key input, and a touch outside
		// it dismisses it.
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
	}

	/**
	 * PopupWindow 显示方法
	 * 
	 * @param parent
	 *            参考view
	 * @param xoff
	 *            x轴偏移
	 * @param yoff
	 *            y轴偏移
	 */
	public void show(View parent, int xoff, int yoff) {
		if (mPopupWindow != null) {
			mPopupWindow.showAsDropDown(parent, xoff, yoff);
		}
	}

	/**
	 * PopupWindow 显示方法
	 * 
	 * @param parent
	 *            参考view
	 */
	public void show(View parent) {
		// With no offsets given, the popup is shifted 104dp to the left of the anchor's left edge
		// and 4dp below it. For its 140dp width, that leaves 36dp overlapping the anchor's start.
		int pd = DisplayUtil.dip2px(mContext, 104);
		show(parent, -pd, DisplayUtil.dip2px(mContext, 4));
	}
}
