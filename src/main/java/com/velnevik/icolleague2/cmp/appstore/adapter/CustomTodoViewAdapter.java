/*
 * Binds a JSON array of to-do records to list rows, showing each record's title, date and job
 * type. The constructor and setData both swap a null array for an empty one, so getCount can call
 * length without a null check. getView reads the fields straight from that array on every bind. It
 * reuses row views through a holder stored in each view's tag.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomTodoViewAdapter extends BaseAdapter {
    private JSONArray mDatas;
    private LayoutInflater inflater;

    /**
     * Replaces the rows with the given array, or with no rows when it is null, then asks the list
     * to redraw.
     */
    public void setData(JSONArray datas) {
        if (datas == null) {
            mDatas = new JSONArray();
        } else {
            mDatas = datas;
        }
        notifyDataSetChanged();
    }

    public CustomTodoViewAdapter(Context context, JSONArray datas) {
        if (datas == null) {
            mDatas = new JSONArray();
        } else {
            mDatas = datas;
        }
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null instead of throwing when the position is out of range or the element is not
        // a JSON object; the stack trace is printed.
        try {
            return mDatas.getJSONObject(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Starts empty, so a record without jobType shows a blank type.
        String type = "";
        // A row is inflated only when the list offers no recycled view; a recycled view already
        // carries its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            //实例化
            convertView = inflater.inflate(R.layout.appstore_custom_protal_todo_view_item, null);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.image_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.typeTv = (TextView) convertView.findViewById(R.id.todo_type_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);

            //将每一项的内容放到holder实例中
            //最后将实例存储到tag中，目的是为了缓存实例
            convertView.setTag(holder);
        } else {
            //从缓存中获取实例
            holder = (ViewHolder) convertView.getTag();
        }
        //设置值

        String title = "";
        String datas = "";
        try {
            JSONObject jo = mDatas.getJSONObject(position);
            if (jo == null) {
                title = "";
                datas = "";
            } else {
                // For {"subject":"","title":"Report"} the subject gives an empty string, so the
                // title field is used below and the row shows Report; with neither field the title
                // stays empty.
                if (jo.has("subject")) {
                    title = jo.getString("subject");
                } else {
                    title = "";
                }
                //没有subject时使用title字段作为标题
                if (TextUtils.isEmpty(title) && jo.has("title")) {
                    title = jo.getString("title");
                }
                if (jo.has("date")) {
                    datas = jo.getString("date");
                } else {
                    datas = "";
                }
                if (jo.has("jobType")) {
                    type = jo.getString("jobType");
                }
            }

        } catch (Exception e) {
            // On a parse failure, fields read before it are still shown and the ones after it stay
            // empty.
            e.printStackTrace();
        }
        // All three texts are set on every bind, so a recycled row never keeps text from its
        // previous position.
        holder.titleTv.setText(title);
        holder.timeTv.setText(datas);
        holder.typeTv.setText(type);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        ImageView iconIv;
        TextView titleTv;
        TextView typeTv;
        TextView timeTv;
    }

}
