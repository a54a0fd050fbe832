package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.adapter.BulletinAdapter;
import com.velnevik.icolleague2.cmp.appstore.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告栏数据为 json 数组的适配器：每条显示 title，点击时返回该条 JSONObject
 */
public class BulletinJsonAdapter extends BulletinAdapter<JSONObject> {

    public BulletinJsonAdapter(Context context, JSONArray datas) {
        super(context, toList(datas));
    }

    private static List<JSONObject> toList(JSONArray datas) {
        List<JSONObject> list = new ArrayList<>();
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                JSONObject item = datas.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public View getView(int position) {
        View view = getRootView(R.layout.base_bullentin_item);
        ImageView image = (ImageView) view.findViewById(R.id.iv_image);
        TextView tv = (TextView) view.findViewById(R.id.tv_content);
        if (image != null) {
            image.setVisibility(View.GONE);
        }
        tv.setText(mData.get(position).optString("title"));
        return view;
    }
}
