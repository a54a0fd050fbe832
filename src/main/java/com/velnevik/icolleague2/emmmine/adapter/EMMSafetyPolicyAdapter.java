/*
 * Shows security policies as rows of emm_safety_policy_item, each built from the first
 * secpolicyinfo entry of a SecpolicylistEntity. getView fills in the name, last-edit time and id.
 * It also sets a type label, obtained by mapping the type string through PolicyType.getPolicyType
 * to a string resource. The details area opens EMMPolicyDetailActivity for the whole entity at
 * that position. Row views are reused through a SafetyPolicyHolder kept as the view tag.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.activity.EMMPolicyDetailActivity;

import java.util.List;

/**
 * 安全中心-安全策略列表的适配器
 *
 */
public class EMMSafetyPolicyAdapter extends BaseAdapter {
	private Context context;
	private List<SecpolicyBean.SecpolicylistEntity> mDatas;
	/**
	 * Loaded once from the policy_title string array in the constructor; getView does not read it.
	 */
	private String[] propertys;

	public EMMSafetyPolicyAdapter(Context context,
			List<SecpolicyBean.SecpolicylistEntity> mDatas) {
		this.context = context;
		this.mDatas = mDatas;
		propertys = context.getResources().getStringArray(R.array.policy_title);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SafetyPolicyHolder holder = null;

		if (convertView == null) {
			// The row is inflated without a parent view, and the holder caches the five child
			// views so recycled rows skip the lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.emm_safety_policy_item, null);

			holder = new SafetyPolicyHolder();
			holder.details = (LinearLayout) convertView
					.findViewById(R.id.emm_policy_tv_details);
			holder.name = (TextView) convertView
					.findViewById(R.id.emm_policy_tv_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.emm_policy_tv_time);
			holder.id = (TextView) convertView
					.findViewById(R.id.emm_policy_tv_id);
			holder.type = (TextView) convertView
					.findViewById(R.id.emm_policy_tv_type);

			convertView.setTag(holder);
		} else {
			holder = (SafetyPolicyHolder) convertView.getTag();
		}

		// Only the first info entry of each policy is shown, so each policy's secpolicyinfo list
		// must hold at least one entry.
		SecpolicyBean.SecpolicylistEntity.SecpolicyinfoEntity mAppInfo = mDatas
				.get(position).secpolicyinfo.get(0);

		// Each field is written only when its value is non-empty; otherwise the view's text is not
		// touched.
		if (!TextUtils.isEmpty(mAppInfo.strsecpolicyname)) {
			holder.name.setText(mAppInfo.strsecpolicyname);
		}
		if (!TextUtils.isEmpty(mAppInfo.dtlastedittime)) {
			holder.time.setText(mAppInfo.dtlastedittime);
		}
		if (!TextUtils.isEmpty(mAppInfo.uidsecpolicyid)) {
			holder.id.setText(mAppInfo.uidsecpolicyid);
		}
		if (!TextUtils.isEmpty(mAppInfo.isecpolicytype)) {
			String type = "";
			PolicyType policyType = PolicyType
					.getPolicyType(mAppInfo.isecpolicytype);
			// Each known policy type maps to its own label, and a type with no case here leaves
			// the label as the empty string set below.
			switch (policyType) {
			case SECURE_CHECK:
				type = context.getString(R.string.emm_securepolicy_check);
				break;
			case SECURE_CONTROL:
				type = context.getString(R.string.emm_securepolicy_control);
				break;
			case WATERWARK:
				type = context.getString(R.string.emm_securepolicy_watermark);
				break;
			case ACCESS_CHECK:
				type = context.getString(R.string.emm_securepolicy_access_check);
				break;
			case FENCE_CHECK:
				type = context.getString(R.string.emm_securepolicy_fence);
				break;
			case FILL_PASSWORD:
				type = context.getString(R.string.emm_securepolicy_secure_app_fillin_policy);
				break;
			case SECURITY_AUDIT:
				type = context.getString(R.string.emm_securepolicy_secure_audit_policy);
				break;
			case BLUETOOTH_SET_LIST:
				type = context.getString(R.string.emm_securepolicy_secure_bluetooth_policy);
				break;
			case CONTROL_SHARE:
				type = context.getString(R.string.emm_securepolicy_control_share_policy);
				break;
			case APP_SCREEN:
				type = context.getString(R.string.emm_securepolicy_screen_control_title);
				break;
			case EMMLOG_UPLOAD:
				type = context.getString(R.string.emm_securepolicy_secure_emmlog_policy);
				break;
			case PWD_CHANGE_CHECK:
				type = context.getString(R.string.emm_securepolicy_secure_pwd_change_policy);
				break;
			case EXTERNAL_USER_INITALIZATION:
				type = context.getString(R.string.emm_securepolicy_external_user_policy);
				break;
			}

			holder.type.setText(type);
		}

		// A new listener is set on each bind, so a recycled row opens the policy at its current
		// position rather than the one it first showed.
		holder.details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EMMPolicyDetailActivity.launch(context, mDatas.get(position));
			}
		});

		return convertView;
	}

	public class SafetyPolicyHolder {
		public LinearLayout details;
		public TextView name;
		public TextView time;
		public TextView id;
		public TextView type;
	}
}
