/*
 * Shows the settings of one security policy that launch passes in as the data extra. onCreate
 * binds the two containers, then asks EMMPolicyUtil to turn the policy into a list of maps, one
 * detail card per map. Each card takes its title or tab entry as the heading and gets one child
 * row per other key, or one per string when the value is a list. When the util returns null or an
 * empty list, the placeholder group is shown in place of the scroll view.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;

import java.util.List;
import java.util.Map;

public class EMMPolicyDetailActivity extends BaseActivity {
    private static final String TAG = "EMMPolicyDetailActivity";

    private SecpolicyBean.SecpolicylistEntity mSecpolicylistEntity;

    private LinearLayout noDetailGroup;
    private ScrollView policyDetailGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_policy_detail);
        setTitle(getString(R.string.policy_detail));
        // initView must run before setData, because buildView switches the visibility of the two
        // groups that initView looks up.
        initView();
        showBackButton();
        setData();
    }

    private void initView() {
        noDetailGroup = (LinearLayout) findViewById(R.id.emm_policy_no_detail);
        policyDetailGroup = (ScrollView) findViewById(R.id.emm_policy_sv_detail);
    }

    private void setData() {
        Intent intent = getIntent();
        // Without a data extra the entity stays null and buildView is skipped, so both groups keep
        // their layout defaults.
        if (intent.hasExtra("data")) {
            mSecpolicylistEntity = (SecpolicyBean.SecpolicylistEntity) intent.getSerializableExtra("data");
        }
        if (mSecpolicylistEntity != null) {
            buildView();
        }
        DebugLogger.log(1, TAG, "正在查看策略详情...");
    }

    private void buildView() {
        List<Map<String, Object>> deviceInfo = EMMPolicyUtil.getInstance(this).getPolicyDeatail(mSecpolicylistEntity);
        if (deviceInfo != null && deviceInfo.size() > 0) {
            noDetailGroup.setVisibility(View.GONE);
            policyDetailGroup.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout pF = (LinearLayout) findViewById(R.id.policy_deatail_property_parent);
            for (Map<String, Object> inter : deviceInfo) {
                View deviceV = inflater.inflate(R.layout.emm_item_policy_detail, null);
                LinearLayout pC = (LinearLayout) deviceV.findViewById(R.id.policy_property_child);

                // index counts down from the map's key count and drops by one per key, and rows
                // built while it equals 2 hide their divider line. For keys a, b, title in that
                // iteration order, index goes 3, 2, 1, so b's rows, the last rows added, lose the
                // divider. The result therefore depends on the map's iteration order.
                int index = inter.size();
                for (String key : inter.keySet()) {
                    // Title and tab both write the same heading view, so if a map has both, the
                    // key iterated later wins.
                    if (key.equals("title") || key.equals("tab")) {
                        TextView typeView = (TextView) deviceV.findViewById(R.id.item_policy_detail_type);
                        typeView.setText(String.valueOf(inter.get(key)));

                    } else {

                    	// A list value gives one row per string, each labelled with the same key,
                    	// and an empty list adds no row.
                    	if(inter.get(key) instanceof List){
                			List<String> values = (List<String>)inter.get(key);
                			
                			for (String string : values) {
                				
                				View deviceVC = inflater.inflate(R.layout.emm_item_policy_detail_child, null);
                				TextView descriptionC = (TextView) deviceVC.findViewById(R.id.device_description);
                				if (index == 2) {
                					deviceVC.findViewById(R.id.device_detail_line).setVisibility(View.GONE);
                				}
                				descriptionC.setText(key);
                				TextView propertyC = (TextView) deviceVC.findViewById(R.id.device_property);
                				propertyC.setText(string);
                				pC.addView(deviceVC);
							}

                		}else{

                			// Any other value goes through String.valueOf, so a null value shows
                			// as the text null.
                			View deviceVC = inflater.inflate(R.layout.emm_item_policy_detail_child, null);
                			TextView descriptionC = (TextView) deviceVC.findViewById(R.id.device_description);
                			if (index == 2) {
                				deviceVC.findViewById(R.id.device_detail_line).setVisibility(View.GONE);
                			}
                			descriptionC.setText(key);
                			TextView propertyC = (TextView) deviceVC.findViewById(R.id.device_property);
                			propertyC.setText(String.valueOf(inter.get(key)));
                			pC.addView(deviceVC);
						}

                    }
                    index -= 1;
                }
                // The card is attached only after all its rows are added, and each map becomes its
                // own card under the shared parent.
                pF.addView(deviceV);
            }
        } else {
            noDetailGroup.setVisibility(View.VISIBLE);
            policyDetailGroup.setVisibility(View.GONE);
        }
    }

    public static void launch(Context context, SecpolicyBean.SecpolicylistEntity info) {

        Intent startIntent = new Intent(context, EMMPolicyDetailActivity.class);
        startIntent.putExtra("data", info);
        context.startActivity(startIntent);
    }
}
