package com.velnevik.icolleague2.utils.initdata;

import java.util.List;

/**
 * 解锁配置
 */
public class PinConfigBean {
	public List<PinItem> pinList;
	public String unlockText;
	public String settingOpenLockText;
	public String settingChangeLockText;
	public String settingLockLeftText;
	public String settingLockRightText;
}
