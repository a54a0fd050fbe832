/*
 * Lists stored mobile security events, one row per event. Each event's type code and action code
 * are turned into display strings. getSafetyIncidents must fill datas before setAdapter reads it,
 * because the adapter is built once from that list. When no events are stored, the list is hidden
 * and an empty-state layout is shown.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanretia.log.DebugLogger;
import com.lanretia.secure.event.entity.MobileSecureEvent;
import com.lanretia.secure.event.util.EMMSecureEventDataUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMSafetyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 安全事件
 *
 */
public class EMMSecurityIncidentsActivity extends BaseActivity {

	private static final String TAG = EMMSecurityIncidentsActivity.class.getSimpleName();

	private LinearLayout mRootLayout;
	private LinearLayout mNoIncidents;
	private Toolbar mToolbar;

	// 数据
	public ArrayList<HashMap<String, String>> datas = new ArrayList<>();
	private EMMSafetyAdapter adapter;

	private ListView mListview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emm_activity_safety_incidents);

		initView();
		this.showBackButton();

		// Must run before setAdapter. setAdapter decides between the list and the empty view from
		// what this call left in datas.
		getSafetyIncidents();
		setAdapter();

	}

	private void initView() {
		mNoIncidents = (LinearLayout) findViewById(R.id.emm_safety_no_incidents);
		mRootLayout = (LinearLayout) this.findViewById(R.id.emm_safety_incidents_root_layout);
		this.setTitle(this.getResources().getString(R.string.emm_secure_secure_incidents));
		mListview = (ListView) findViewById(R.id.emm_safety_lv_listview);
	}

	private void getSafetyIncidents() {

		Map<String, MobileSecureEvent> eventStateMap = EMMSecureEventDataUtil.getEventStateMap(this);
		// With no stored events, datas stays empty, and setAdapter then shows the empty view.
		if (eventStateMap == null || eventStateMap.isEmpty()) {
			return;
		}
		// Rows appear in the key order of the map the data util returns. No sorting is done.
		for (String key : eventStateMap.keySet()) {
			MobileSecureEvent event = eventStateMap.get(key);

			String eventType = event.getEventtype();
			String behavior = event.getIeventactiontype();

			// A type or action code not listed below leaves incident or detail null, and the row
			// is still added.
			String incident = null;
			String detail = null;
			if ("551".equals(eventType)) {
				incident = getString(R.string.emm_secure_breakout_root_event);
			} else if ("554".equals(eventType)) {
				incident = getString(R.string.emm_secure_illegal_install_event);
			} else if ("555".equals(eventType)) {
				incident = getString(R.string.emm_secure_appoint_app_have_not_install);
			} else if ("557".equals(eventType)) {
				incident = getString(R.string.emm_secure_flow_data_unnormal);
			} else if ("558".equals(eventType)) {
				incident = getString(R.string.emm_secure_hardware_change);
			}

			if ("1".equals(behavior)) {
				detail = getString(R.string.emm_secure_network_behavior);
			} else if ("2".equals(behavior)) {
				detail = getString(R.string.emm_secure_system_ultra_vires_behavior);
			} else if ("3".equals(behavior)) {
				detail = getString(R.string.emm_secure_sensitive_information_leakage_behavior);
			} else if ("4".equals(behavior)) {
				detail = getString(R.string.emm_secure_harm_os_safety_behavior);
			} else if ("5".equals(behavior)) {
				detail = getString(R.string.emm_secure_illegal_operation_behavior);
			} else if ("6".equals(behavior)) {
				detail = getString(R.string.emm_secure_unnormal_attack_behavior);
			}else if("7".equals(behavior)){
				detail = getString(R.string.emm_secure_normal_behavior);
			}
			// The alarm level, time and info text are passed through unchanged from the stored
			// event.
			addToList(event.getIalarmlevel(), incident, detail, event.getStralarmtime(), event.getStralarminfo());
		}
	}

	/**
	 * Stores one row under the keys level, incident, behavior, time and description. The detail
	 * text goes under "behavior".
	 */
	private void addToList(String level, String incident, String detail, String time, String description) {
		HashMap<String, String> map = new HashMap<>();
		map.put("level", level);
		map.put("incident", incident);
		map.put("behavior", detail);
		map.put("time", time);
		map.put("description", description);
		datas.add(map);
	}

	private void setAdapter() {
		DebugLogger.log(1, TAG, "secureIncidentsList=" + datas.size());
		// An empty list shows the empty-state layout and returns before any adapter is created.
		if (datas.isEmpty() || datas == null) {
			mListview.setVisibility(View.GONE);
			mNoIncidents.setVisibility(View.VISIBLE);
			return;
		} else {
			adapter = new EMMSafetyAdapter(this, datas);
			mListview.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts this screen from any context and passes the given title as the "title" extra.
	 */
	public static void launch(Context c, String title) {
		Intent i = new Intent(c, EMMSecurityIncidentsActivity.class);
		i.putExtra("title", title);
		c.startActivity(i);
	}
}
