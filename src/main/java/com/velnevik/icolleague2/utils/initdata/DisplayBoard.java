package com.velnevik.icolleague2.utils.initdata;

import com.velnevik.bean.BannerBean;

import java.util.List;

/**
 * 轮播图（跑马灯）配置
 */
public class DisplayBoard {
	public String position;
	public String speed;
	public String textSpeed;
	public String textSplit;
	public String positionWith;
	public String positionHight;
	public String positionHight_H;
	public String requstUrl;
	public String textColor;
	public String textSize;
	public String textPosition;
	public List<BannerBean> mBannerList;
}
