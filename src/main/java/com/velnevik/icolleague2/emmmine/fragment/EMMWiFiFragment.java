/*
 * Shows one of two Wi-Fi lists in a ListView and connects to whichever network the user taps. The
 * WIFI_TYPE argument set by newInstance picks the list. The inside list is parsed from a JSON
 * asset. The outside list comes from the policy data held by EMMWifiDataUtil, is refreshed through
 * WifiUtil.updateWifiConfig when none is cached, and has its entries of itype "0" removed.
 * connectWiFi picks a connection path from the password and isafe value, and the fragment receives
 * the outcome as an EMMWiFiConnectCallback, updating the host EMMChooseWiFiActivity and, on
 * failure, trying once to rejoin that activity's current network.
 */
package com.velnevik.icolleague2.emmmine.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.secure.policy.net.EMMWiFiConnectCallback;
import com.lanretia.secure.policy.net.EMMWifiDataUtil;
import com.lanretia.secure.policy.net.WifiUtil;
import com.lanretia.tools.entity.EMMWifiInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.activity.EMMChooseWiFiActivity;
import com.velnevik.icolleague2.emmmine.adapter.EMMWiFiListAdapter;
import com.velnevik.icolleague2.emmmine.nac.EMMWifiManagerUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能简介：展示WiFi的类
 */
public class EMMWiFiFragment extends BaseFragment implements EMMWiFiConnectCallback {
	/**
	 * Bundle key read by setData; its value must be WIFI_INSIDE or WIFI_OUTSIDE, since any other
	 * value loads no list and leaves mAdapter null.
	 */
	public static final String WIFI_TYPE = "wifi_type";
	public static final int WIFI_INSIDE = 1;
	public static final int WIFI_OUTSIDE = 2;
	private ListView mListView;
	private List<EMMWifiInfo> mWifiInfoList;
	private EMMWiFiListAdapter mAdapter;
	private int mType;
	/**
	 * Limits onFailure to a single automatic retry: it is cleared just before the retry and set
	 * again by a success or by the next failure.
	 */
	private boolean isNeedReconnect = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.emm_fragment_wifi_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// initView must run first because setData can set the adapter on mListView at once; for an
		// uncached outside list the adapter is set later from the refresh callback.
		setData();
		initListenter();

	}

	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.switch_wifi_list);
	}

	//联网
	private void initListenter() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connectWiFi(mAdapter.getItem(position));
				try {
					Field ff = AdapterView.class.getDeclaredField("mOldSelectedPosition");
					ff.setAccessible(true);
					ff.setInt(mAdapter, -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	//设置数据
	private void setData() {
		// Arguments exist only when the fragment was built through newInstance; a missing key
		// reads as 0, which matches neither type.
		mType = getArguments().getInt(WIFI_TYPE);
		if (mType == WIFI_INSIDE) {
			//内网wifi
			initInsideWifi();
		} else if (mType == WIFI_OUTSIDE) {
			//安全策略返回的wifi
			mWifiInfoList = EMMWifiDataUtil.getInstance(getActivity()).getWifiInfoList();
			//更新安全策略并添加
			if (mWifiInfoList == null) {
				// With nothing cached, the list is requested first and the adapter is built only
				// in onSuccess; onError leaves the list null and the view empty.
				WifiUtil.updateWifiConfig(getActivity(), new ResponseCallback() {
					@Override
					public void onError(int errorCode) {
						//did nothing
					}

					@Override
					public void onSuccess(String t) {
						mWifiInfoList = EMMWifiDataUtil.getInstance(getActivity()).getWifiInfoList();
						initOutsideWifi();
					}

					@Override
					public void onStart() {
						//did nothing
					}
				});
			} else {
				initOutsideWifi();
			}
		}
	}

	//内网wifi设置
	public void initInsideWifi() {
		try {
			// The asset holds a JSON array of EMMWifiInfo; each line is trimmed and joined without
			// separators, so JSON split over several lines still parses as one string.
			InputStream ins = getActivity().getAssets().open("DesignatedWifi.properties");
			BufferedReader br = new BufferedReader(new InputStreamReader(ins));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line.trim());
			}

			// Gson yields null for empty input, which the null check below turns into no adapter.
			List<EMMWifiInfo> mWifiInfoList1 = new Gson().fromJson(sb.toString(), new TypeToken<List<EMMWifiInfo>>() {
			}.getType());

			mWifiInfoList = mWifiInfoList1;
		} catch (IOException e) {
			// On a read error the list keeps whatever value it had before.
			e.printStackTrace();
		}
		if (mWifiInfoList != null) {
			mAdapter = new EMMWiFiListAdapter(getActivity(), mWifiInfoList);
			mListView.setAdapter(mAdapter);
		}
	}

	//外部wifi设置
	public void initOutsideWifi() {
		// Reached directly from setData or from the refresh callback; null means the policy still
		// supplied no list.
		if (mWifiInfoList == null) {
			return;
		}
		// Matches are gathered first and removed with a single removeAll, because removing inside
		// the for-each would throw ConcurrentModificationException; with itypes "0", "1", "2" only
		// the "1" and "2" entries stay.
		List<EMMWifiInfo> itypls = new ArrayList<>();
		for (EMMWifiInfo wifiInfo : mWifiInfoList) {
			String iType = wifiInfo.getItype();//获取wifi类型，值 0代表内网 ，值1或者其他的代表外网
			if ("0".equals(iType))
				itypls.add(wifiInfo);
		}
		mWifiInfoList.removeAll(itypls);
		if (mWifiInfoList != null) {
			mAdapter = new EMMWiFiListAdapter(getActivity(), mWifiInfoList);
			mListView.setAdapter(mAdapter);
		}
	}


	/**
	 * Factory that stores the list type in the arguments; pass WIFI_INSIDE or WIFI_OUTSIDE.
	 */
	public static EMMWiFiFragment newInstance(int wifiInside) {
		EMMWiFiFragment recentAppFragment = new EMMWiFiFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(WIFI_TYPE, wifiInside);
		recentAppFragment.setArguments(bundle);
		return recentAppFragment;
	}

	/**
	 * With a password, an 802 isafe opens the 802 dialog and any other isafe connects with that
	 * password. Without one, isafe "0" connects openly, and 802 or nacc values open their dialogs;
	 * any other value does nothing. A non-numeric isafe makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public void connectWiFi(EMMWifiInfo wifiInfo) {
		if (!TextUtils.isEmpty(wifiInfo.getStrpassword())) {
			if (EMMWifiManagerUtil.is802(wifiInfo.getIsafe())) {
				EMMWifiManagerUtil.showConnect_802_WifiDialog(getActivity(), wifiInfo.getStrssid(),this);
			} else {
				WifiUtil.connectWifi(getActivity().getApplicationContext(), wifiInfo.getStrssid(), "",
						wifiInfo.getStrpassword(), this);
			}
		} else {
			if (Integer.valueOf(wifiInfo.getIsafe()) == 0) {
				WifiUtil.connectWifi(getActivity(), wifiInfo.getStrssid(), "", "", this);
			} else if (EMMWifiManagerUtil.is802(wifiInfo.getIsafe())) {
				EMMWifiManagerUtil.showConnect_802_WifiDialog(getActivity(), wifiInfo.getStrssid(), this);
			} else if (EMMWifiManagerUtil.isNacc(wifiInfo.getIsafe())) {
				EMMWifiManagerUtil.showConnect_nacc_WifiDialog(getActivity(), wifiInfo.getStrssid(), this);
			}
		}
	}

	@Override
	public void onSuccess(String strSSID) {
		// The connect callback can arrive after the fragment has detached, so a null activity ends
		// it; the cast requires the host to be EMMChooseWiFiActivity.
		if (getActivity() == null) {
			return;
		}
		((EMMChooseWiFiActivity) getActivity()).showCurrentWifi();
		isNeedReconnect = true;
	}

	@Override
	public void onFailure(String strSSID) {
		if (getActivity() == null) {
			return;
		}
		((EMMChooseWiFiActivity) getActivity()).setCurrentWiFiText(getResources().getString(R.string.emm_securepolicy_not_connected));
		EMMWifiInfo curWiFi = ((EMMChooseWiFiActivity) getActivity()).getCurWiFi();
		// Trace: on network A the user taps B and B fails while the flag is true, so the flag is
		// cleared, a toast shows and A is reconnected; if A then fails, the else branch re-arms
		// the flag and no further retry follows. A failure for A itself clears the flag without
		// retrying.
		if (curWiFi != null && isNeedReconnect) {
			//连接其他wifi失败时,重连当前wifi
			isNeedReconnect = false;
			if (!curWiFi.getStrssid().equals(strSSID)) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.change_wifi_fail), Toast.LENGTH_SHORT).show();
				connectWiFi(curWiFi);
			}

		} else {
			isNeedReconnect = true;
		}
	}
}
