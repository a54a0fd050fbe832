/*
 * Shows a contact white list as rows with a coloured round badge, a description and a phone
 * number, and narrows those rows through a text filter. The constructor builds one search key per
 * contact by joining strusername and phonenumber. MyFilter matches the query against those keys on
 * the filter thread. publishResults then maps the matching keys back to contacts from the full
 * list, makes them the shown rows, passes them to the FilterListener and refreshes the list.
 * mDataList is what the list shows, while allData and mTemp keep the constructor's contacts for
 * every search.
 */
package com.velnevik.icolleague2.emmmain.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.util.FilterListener;

import java.util.ArrayList;
import java.util.List;

public class EMMPhoneCallAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SecpolicyBean.ContactWhiteListEntity> mDataList;
    private List<String> mSearchData;
    /**
     * Search keys, one per contact in constructor order, each being strusername followed directly
     * by phonenumber with no separator, so "li" and "138" give "li138".
     */
    private List<String> mTemp = new ArrayList<>();
    /**
     * Full contact list used to turn matched keys back into contacts; setDataList does not touch
     * it, so searches still run over the constructor's data.
     */
    private List<SecpolicyBean.ContactWhiteListEntity> allData = new ArrayList<>();
    private MyFilter filter = null;
    private FilterListener listener = null;

    /**
     * dataList must be non-null here because it is iterated at once to build mTemp.
     */
    public EMMPhoneCallAdapter(Context context, List<SecpolicyBean.ContactWhiteListEntity> dataList, FilterListener l) {
        mContext = context;
        mDataList = dataList;
        this.allData = dataList;
        this.mInflater = LayoutInflater.from(mContext);
        this.listener = l;
        for (SecpolicyBean.ContactWhiteListEntity bean : mDataList) {
            mTemp.add(bean.strusername + bean.phonenumber);
        }
    }

    public void setDataList(List<SecpolicyBean.ContactWhiteListEntity> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public SecpolicyBean.ContactWhiteListEntity getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.emm_item_phone_call, null);
            hold = new ViewHold();
            hold.mRoundLayout = convertView.findViewById(R.id.emm_item_round_layout);
            hold.mHeadTv = (TextView) convertView.findViewById(R.id.name_tv);
            hold.mNameTv = (TextView) convertView.findViewById(R.id.emm_phone_call_name_tv);
            hold.mNumberTv = (TextView) convertView.findViewById(R.id.emm_phone_call_number_tv);
            convertView.setTag(hold);
        }
        hold = (ViewHold) convertView.getTag();
        SecpolicyBean.ContactWhiteListEntity data = mDataList.get(position);
        hold.mNameTv.setText(data.struserdes);
        hold.mNumberTv.setText(data.phonenumber);

        //头像显示名字的最后两个字
        int wordLength = 2;
        // Badge text is the last two characters of struserdes, so "Zhang San" gives "an"; a
        // one-character name gives Math.max(0, -1) = 0, so the whole name is kept.
        String headString = data.struserdes.substring(Math.max(0, data.struserdes.length() - wordLength));
        hold.mHeadTv.setText(headString);
        hold.mHeadTv.setTextSize(11);

        hold.mRoundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        // A colour already stored in the holder is reused when it is above zero; otherwise a new
        // random colour is drawn and stored for the next time this row view is bound.
        int randomColor = hold.getColor();
        if (randomColor <= 0) {
            randomColor = getRandomColor();
        }

        hold.setColor(randomColor);
        hold.mRoundLayout.setBackgroundColor(randomColor);


        return convertView;
    }

    public static class ViewHold {
        TextView mNameTv;
        TextView mNumberTv;

        TextView mHeadTv;
        View mRoundLayout;
        RelativeLayout mHeadLayout;
        int color;

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

    }

    /**
     * Draws val from 0 to 9 and maps it to a colour resource; 0, 8 and 9 all give orange_color, so
     * orange comes up about 3 times in 10 and each of the other six colours about 1 time in 10.
     */
    public int getRandomColor() {
        int color = mContext.getResources().getColor(R.color.orange_color);

        int val = (int) (Math.random() * 10);
        switch (val) {
            case 0:
                color = mContext.getResources().getColor(R.color.orange_color);
                break;
            case 1:
                color = mContext.getResources().getColor(R.color.yellow_bg_color);
                break;
            case 2:
                color = mContext.getResources().getColor(R.color.blue_bg_color);
                break;
            case 3:
                color = mContext.getResources().getColor(R.color.blue_color);
                break;
            case 4:
                color = mContext.getResources().getColor(R.color.red_bg_color);
                break;
            case 5:
                color = mContext.getResources().getColor(R.color.light_green_bg_color);
                break;
            case 6:
                color = mContext.getResources().getColor(R.color.purple_bg_color);
                break;
            case 7:
                color = mContext.getResources().getColor(R.color.pink_bg_color);
                break;
            case 8:
                color = mContext.getResources().getColor(R.color.orange_color);
                break;
            case 9:
                color = mContext.getResources().getColor(R.color.orange_color);
                break;
        }
        return color;
    }


    @Override
    public Filter getFilter() {
        // Created once and cached, so the key list handed to MyFilter is always the one built in
        // the constructor.
        if (filter == null) {
            //传入的应该是电话本中的名字加电话号码
            filter = new MyFilter(mTemp);
        }

        return filter;
    }


    class MyFilter extends Filter {

        private List<String> original = new ArrayList<>();

        public MyFilter(List<String> myList) {
            this.original = myList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty or null query returns the key list itself, so clearing the search brings
            // back every contact.
            if (TextUtils.isEmpty(constraint)) {
                results.values = original;// 没有过滤的内容，则使用源数据
                results.count = original.size();
            } else {
                List<String> filterStrList = new ArrayList<>();// 筛选过滤后的数据
                for (int i = 0; i < original.size(); i++) {
                    String data = original.get(i);
                    //做过滤  .toLowerCase() 为大写转小写
                    if (data.trim().toLowerCase().contains(constraint.toString().trim().toLowerCase())) {
                        filterStrList.add(data);
                    }
                }

                results.values = filterStrList;// 记录过滤后的数据
                results.count = filterStrList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //数据回调来更新ListView中的布局
            // 过滤后的名字加电话号码
            mSearchData = (List<String>) results.values;
            // Keys carry no reference to their contacts, so each contact in allData is rebuilt
            // into its key and kept when it equals a matched key; the result follows allData's
            // order, not the match order.
            List<SecpolicyBean.ContactWhiteListEntity> dataList = new ArrayList<>();//搜索后名字和电话号码需要组合成实体类
            for (SecpolicyBean.ContactWhiteListEntity bean : allData) {//所有数据
                for (String temp : mSearchData) {//搜索后数据
                    if ((bean.strusername + bean.phonenumber).equals(temp)) {
                        dataList.add(bean);
                    }
                }
            }
            // From here on, getCount, getItem and getView all work on the search result until the
            // next filter run or setDataList call.
            mDataList = dataList;
            if (listener != null) {
                listener.getFilterData(mDataList);
            }
            notifyDataSetChanged();
        }
    }

}
