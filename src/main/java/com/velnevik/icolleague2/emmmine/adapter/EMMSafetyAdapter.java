/*
 * Binds a list of string maps, one per security warning, to rows of emm_safety_item, and reuses
 * row views through a SafetyHolder stored as the view tag. getView reads the keys "level",
 * "incident", "behavior", "time" and "description" from the map at each position. The level picks
 * one of three warning icons. The description is searched for one of three notice texts from
 * string resources, and the text found decides the color given to that prefix. The adapter keeps
 * the list it was given, so changes to it appear once the list view redraws.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.emmmine.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 安全中心-安全预警列表的适配器
 *
 */
public class EMMSafetyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each map is one warning row, and its position doubles as the item id.
	 */
	private ArrayList<HashMap<String, String>> list;

	public EMMSafetyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		SafetyHolder holder = null;
		
		// Inflating against the parent with attachToRoot false gives the row the list's layout
		// params without adding it. The holder then saves the five findViewById lookups each time
		// the view is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.emm_safety_item, arg2, false);
			
			holder = new SafetyHolder();
			holder.appLogo = (ImageView) convertView.findViewById(R.id.emm_safety_iv_logo);
			holder.incident = (TextView) convertView.findViewById(R.id.emm_safety_tv_incident);
			holder.behavior = (TextView) convertView.findViewById(R.id.emm_safety_tv_behavior);
			holder.time = (TextView) convertView.findViewById(R.id.emm_safety_tv_time);
			holder.description = (TextView) convertView.findViewById(R.id.emm_safety_tv_desc);
			
			convertView.setTag(holder);
		} else {
			holder = (SafetyHolder) convertView.getTag();
		}
		
		HashMap<String, String> map = list.get(position);
		
		// Level is compared as a string: "1", "2" and "3" select the normal, important and fatal
		// icons, and any other value sets no image here.
		if ("1".equals(map.get("level"))) {
			holder.appLogo.setImageResource(R.drawable.emm_mine_icon_warning_normal);
			
		} else if ("2".equals(map.get("level"))) {
			holder.appLogo.setImageResource(R.drawable.emm_mine_icon_warning_important);
			
		} else if ("3".equals(map.get("level"))) {
			holder.appLogo.setImageResource(R.drawable.emm_mine_icon_warning_fatal);
		}
		
		holder.incident.setText(map.get("incident"));
		holder.behavior.setText(map.get("behavior"));
		holder.time.setText(map.get("time"));
		
		//安全预警-描述：需要对前缀不同级别预警的颜色显示不同
		String description = map.get("description");
		// The description is colored only when it is non-empty and contains one of the three
		// notice texts. The checks below go in the order normal, important, harm, so if several
		// appear, the first in that order wins.
		if (!description.isEmpty() && (description.contains(context.getString(R.string.normal_notice)) 
				|| description.contains(context.getString(R.string.important_notice))
				|| description.contains(context.getString(R.string.harm_notice)))) {
			
			String color = "";
			int index = 0;
			
			if (description.contains(context.getString(R.string.normal_notice))) {
				index = description.indexOf(context.getString(R.string.normal_notice));
				color = "#F59B5A";
				
			} else if (description.contains(context.getString(R.string.important_notice))) {
				index = description.indexOf(context.getString(R.string.important_notice));
				color = "#FD6860";
				
			} else {
				index = description.indexOf(context.getString(R.string.harm_notice));
				color = "#A2130C";
			}
			
			SpannableStringBuilder textBuilder = new SpannableStringBuilder(description);
			// 设置要前缀文字颜色
		    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(color));
		    // The span covers four characters from the first occurrence of the matched notice
		    // text; for example, index 0 colors characters 0 to 3. SPAN_EXCLUSIVE_INCLUSIVE makes
		    // text inserted at the span's end take the color too.
		    textBuilder.setSpan(foregroundColorSpan, index, index + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    holder.description.setText(textBuilder);
		    
		} else {
			// 不需要区分颜色
			holder.description.setText(description);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the row's views so getView can rebind them without searching the layout again.
	 */
	public class SafetyHolder {
		public ImageView appLogo;
		public TextView incident;
		public TextView behavior;
		public TextView time;
		public TextView description;
	}
}
