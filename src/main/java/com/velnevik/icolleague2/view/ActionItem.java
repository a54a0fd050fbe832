package com.velnevik.icolleague2.view;

/**
 * QuickAction / QuickVerticalAction 的一个菜单项
 */
public class ActionItem {

	private final String actionId;

	private final String title;

	public ActionItem(String actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public String getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
