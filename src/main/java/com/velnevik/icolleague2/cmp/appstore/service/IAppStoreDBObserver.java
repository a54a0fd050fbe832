package com.velnevik.icolleague2.cmp.appstore.service;

/**
 * 应用商店数据库表变更观察者，由 AppStoreDBObserver 按表名通知
 */
public interface IAppStoreDBObserver {

	/** 关注的表数据发生了变化 */
	void onChange();
}
