/*
 * Turns four chat-kind flags into an SQL fragment with matching arguments, section headers for a
 * search result list, and per-chat summary items grouped by parent. toSelection and toSelectionArg
 * walk the flags in the same order (group, discuss, private, public), so each ? lines up with its
 * ChatEntityType value. getChildList folds matched messages by chat id and looks up each chat
 * through ChatDBUtil.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFliterVo {
	private boolean searchGroup;
	private boolean searchDiscuss;
	private boolean searchPrivate;
	private boolean searchPublic;
	/**
	 * Header text for the subscribe group; it stays empty unless setBusinessTitle is called before
	 * getGroupList.
	 */
	private String businessTitle = "";

	public SearchFliterVo(boolean searchGroup, boolean searchDiscuss,
			boolean searchPrivate, boolean searchPublic) {
		this.searchGroup = searchGroup;
		this.searchDiscuss = searchDiscuss;
		this.searchPrivate = searchPrivate;
		this.searchPublic = searchPublic;
	}

	public void setBusinessTitle(String businessTitle) {
		this.businessTitle = businessTitle;
	}

	public boolean isSearchGroup() {
		return searchGroup;
	}

	public boolean isSearchDiscuss() {
		return searchDiscuss;
	}

	public boolean isSearchPrivate() {
		return searchPrivate;
	}

	public boolean isSearchPublic() {
		return searchPublic;
	}

	/**
	 * Produces, for example, " and ( chat_type in (?,?))" when two flags are set, for appending to
	 * an existing where clause. At least one flag must be true: with none, lastIndexOf returns -1
	 * and substring throws.
	 */
	public String toSelection() {
		String selection = "";
		selection += " and (";
		selection += " chat_type in (";
		StringBuilder sb = new StringBuilder();
		if (searchGroup)
			sb.append("?,");
		if (searchDiscuss)
			sb.append("?,");
		if (searchPrivate)
			sb.append("?,");
		if (searchPublic)
			sb.append("?,");
		// Drops the trailing comma left by the last appended placeholder.
		sb = new StringBuilder(sb.toString().substring(0,
				sb.toString().lastIndexOf(",")));
		selection += sb + ")";
		selection += ")";
		return selection;
	}

	/**
	 * Values come in the order in which toSelection emits placeholders, and the list size equals
	 * the number of true flags.
	 */
	public ArrayList<String> toSelectionArg() {
		ArrayList<String> arg = new ArrayList<String>();
		if (searchGroup)
			arg.add(String.valueOf(ChatEntityType.COLLEAGUE.getValue()));
		if (searchDiscuss)
			arg.add(String.valueOf(ChatEntityType.DISCUSS.getValue()));
		if (searchPrivate)
			arg.add(String.valueOf(ChatEntityType.PRIVATE.getValue()));
		if (searchPublic)
			arg.add(String.valueOf(ChatEntityType.SUBSCRIBE.getValue()));
		return arg;
	}

	/**
	 * One header per true flag, in flag order; the public header takes businessTitle.
	 */
	public ArrayList<SearchListGroupUiVo> getGroupList() {
		ArrayList<SearchListGroupUiVo> groupList = new ArrayList<SearchListGroupUiVo>();
		if (searchGroup)
			groupList.add(new SearchListGroupUiVo("同事群",
					ChatEntityType.COLLEAGUE));
		if (searchDiscuss)
			groupList
					.add(new SearchListGroupUiVo("讨论组", ChatEntityType.DISCUSS));
		if (searchPrivate)
			groupList.add(new SearchListGroupUiVo("私聊", ChatEntityType.PRIVATE));
		if (searchPublic)
			groupList
					.add(new SearchListGroupUiVo(businessTitle, ChatEntityType.SUBSCRIBE));
		return groupList;
	}

	public HashMap<Integer, ArrayList<SearchListItemUiVo>> getChildList(
			ArrayList<MessageUiVo> messageList) {
		getGroupList();
		HashMap<Integer, ArrayList<SearchListItemUiVo>> map = new HashMap<Integer, ArrayList<SearchListItemUiVo>>();
		/**
		 * 会话
		 */
		ArrayList<SearchListItemUiVo> childList = new ArrayList<SearchListItemUiVo>();
		/**
		 * 这个map是为了把相同会话的聊天记录存在一起，根据chat_id
		 */
		HashMap<String, ArrayList<SearchListItemUiVo>> mapMessageUI = new HashMap<String, ArrayList<SearchListItemUiVo>>();
		/**
		 * 找到对应的chat_id
		 */
		for (MessageUiVo messageUiVo : messageList) {
			SearchListItemUiVo searchListItemUiVo = new SearchListItemUiVo("",
					messageUiVo.getTitle(),
					messageUiVo.getChatType().getVlaue(),
					messageUiVo.getContent());
			searchListItemUiVo.setMessageId(messageUiVo.getMessageId());
			// The first message of a chat starts a new list and later ones are appended, so each
			// list keeps the input order for that chat.
			if (mapMessageUI.get(messageUiVo.getChatId()) == null) {
				ArrayList<SearchListItemUiVo> searchListItemUiVos = new ArrayList<SearchListItemUiVo>();
				searchListItemUiVos.add(searchListItemUiVo);
				mapMessageUI.put(messageUiVo.getChatId(), searchListItemUiVos);
			} else {
				ArrayList<SearchListItemUiVo> searchListItemUiVos = mapMessageUI
						.get(messageUiVo.getChatId());
				searchListItemUiVos.add(searchListItemUiVo);
				mapMessageUI.put(messageUiVo.getChatId(), searchListItemUiVos);
			}
		}
		/**
		 * 根据chat_id查询会话，为每个会话生成一条搜索结果项
		 */
		for (String chatId : mapMessageUI.keySet()) {
			// Keys come out of the HashMap in no defined order, so summary items do not follow
			// message order; three messages in one chat give the text 【3】条相关聊天记录.
			int recordSize = mapMessageUI.get(chatId).size();
			String recordCount = "【" + recordSize + "】" + "条相关聊天记录";
			if (TextUtils.equals(chatId, "sys_message")) {
				SearchListItemUiVo searchListItemUiVo = new SearchListItemUiVo(
						"", "系统消息",
						ChatType.SYS.getVlaue(), recordCount);
			} else {
				// A chat with no stored room, or with a room that has no chat type, gets no
				// summary item.
				ChatRoomVo vo = ChatDBUtil.getInstance().queryChatRoomById(
						chatId);
				if (vo != null) {
					if (vo.getChatType() != null) {
						// 子item的上级id，以便在后续能通过id更新对应group文字
						SearchListItemUiVo searchListItemUiVo = new SearchListItemUiVo(
								"", vo.getTitle(), vo.getChatType().getVlaue(),
								recordCount);
						searchListItemUiVo.setChatId(vo.getChatId());
						searchListItemUiVo.setChatRoomVo(vo);
						childList.add(searchListItemUiVo);
					}
				}
			}
		}
		for (SearchListItemUiVo searchListItemUiVo : childList) {
			// Items are bucketed by their getParent() value, so the map has a key only for parents
			// that received at least one item.
			int parent = searchListItemUiVo.getParent();
			if (map.get(parent) == null) {
				ArrayList<SearchListItemUiVo> searchListItemUiVos = new ArrayList<SearchListItemUiVo>();
				searchListItemUiVos.add(searchListItemUiVo);
				map.put(parent, searchListItemUiVos);
			} else {
				ArrayList<SearchListItemUiVo> searchListItemUiVos = map
						.get(parent);
				searchListItemUiVos.add(searchListItemUiVo);
				map.put(parent, searchListItemUiVos);
			}
		}
		return map;
	}
}
