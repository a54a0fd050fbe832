package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 获取某天的日程，返回 {code:1000, data:{appointmentList:[{startDate, endDate, subject}]}}
 */
public class GetScheduleRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	/**
	 * @param keyword 日程主题关键字，"" 表示全部
	 * @param date    日期 yyyy-MM-dd
	 */
	public GetScheduleRequest(String keyword, String date) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("username", CacheUtil.getInstance().getUserName());
		builder.add("keyword", keyword == null ? "" : keyword);
		builder.add("date", date == null ? "" : date);
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getOADomain() + "worktable/schedule/getAppointmentList")
				.tag(this.getClass().getSimpleName())
				.post(builder.build());
	}

	@Override
	public Request getRequest() {
		return rqtBuilder.build();
	}

	@Override
	public void addHeader(String key, String value) {
		rqtBuilder.addHeader(key, value);
	}
}
