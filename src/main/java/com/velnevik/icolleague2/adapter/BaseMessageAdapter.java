/*
 * Shows a list of tip maps as text lines inflated from a layout the caller passes in. Each map
 * holds "tips" text and an "actionType" code. When more than one tip is present each line is
 * numbered. Tips whose actionType is "4" or "5" get the base_click_to_setting string appended, and
 * eight characters from where it starts are colored.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;

import java.util.HashMap;
import java.util.List;

public class BaseMessageAdapter extends ArrayAdapter<HashMap<String, String>> {

	private int mResourceId;
	private Context mContext;

	public BaseMessageAdapter(Context context, int resource, List<HashMap<String, String>> objects) {
		super(context, resource, objects);
		this.mContext = context;
		this.mResourceId = resource;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean showSetting = false;
		HashMap<String, String> item = getItem(position);
		int index = 0;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A fresh view is inflated for every row and convertView is not reused.
		View v = inflater.inflate(this.mResourceId, null);
		TextView tv = (TextView) v.findViewById(R.id.tips_content);
		// Each map needs an "actionType" entry, since equals is called on the value directly.
		String actionType = item.get("actionType");
		String tips = item.get("tips");
		if (actionType.equals("4") || actionType.equals("5")) {
			showSetting = true;
		}
		// Numbering starts at 1: with three tips, position 0 shows "1. " before its text, while a
		// lone tip stays unnumbered.
		if(getCount()>1){
			tips = (position + 1) + ". " + tips;
		}
		if(showSetting){
			tips += this.mContext.getString(R.string.base_click_to_setting);
			// The appended text is located after numbering is added, so the index already includes
			// the prefix. For "2. Foo", which is six characters, the appended string starts at
			// index 6.
			index = tips.indexOf(this.mContext.getString(R.string.base_click_to_setting));
			SpannableStringBuilder str = new SpannableStringBuilder(tips);
			// SPAN_EXCLUSIVE_INCLUSIVE makes text later inserted right at the span's end take the
			// same color.
			str.setSpan(new ForegroundColorSpan(Color.parseColor("#A2130C")), index, index + 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv.setText(str);
		}else{
			tv.setText(tips);
		}
		return v;
	}
}
