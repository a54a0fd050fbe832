/*
 * Binds contact search results. Each row shows a round badge holding the last two characters of
 * the name on a coloured background, plus the full name and a phone number. The badge colour is
 * stored in the row's holder, so a recycled view keeps its colour, and a new view gets one from
 * getRandomColor's fixed palette. setData swaps the list reference and refreshes; a null list
 * gives zero rows.
 */
package com.velnevik.icolleague2.emmmain.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretia.contacts.entity.ContactsAddressBook;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.view.EMMRoundRelativeLayout;

import java.util.List;

public class EMMLaucherSearchAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ContactsAddressBook> mDataList;

    public EMMLaucherSearchAdapter(Context context, List<ContactsAddressBook> list) {
        super();
        mContext = context;
        mDataList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<ContactsAddressBook> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.emm_item_launcher_search, null);
            ViewHold viewHold = new ViewHold();
            viewHold.mRoundLayout = (EMMRoundRelativeLayout) convertView.findViewById(R.id.emm_item_round_layout);
            viewHold.mHeadTv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHold.mNameTv = (TextView) convertView.findViewById(R.id.emm_contacts_name_tv);
            viewHold.mMobileTv = (TextView) convertView.findViewById(R.id.emm_contacts_mobile_tv);
            convertView.setTag(viewHold);
        }

        ViewHold viewHold1 = (ViewHold) convertView.getTag();

        // No bounds or null-entry check; positions stay below getCount.
        ContactsAddressBook contactsAddressBook = mDataList.get(position);

        String nameText = "";
        // Names over two characters show their last two, so "abcde" shows "de". Names of one or
        // two characters show whole, and a null or empty name shows nothing.
        if (!TextUtils.isEmpty(contactsAddressBook.name) && contactsAddressBook.name.length() > 2) {
            nameText = contactsAddressBook.name.substring(contactsAddressBook.name.length() - 2, contactsAddressBook.name.length());
        } else if (!TextUtils.isEmpty(contactsAddressBook.name)) {
            nameText = contactsAddressBook.name;
        } else {
            nameText = "";
        }
        viewHold1.mHeadTv.setText(nameText);
        viewHold1.mHeadTv.setTextSize(11f);

        // 名字
        String name = TextUtils.isEmpty(contactsAddressBook.name) ? "" : contactsAddressBook.name;
        viewHold1.mNameTv.setText(name);

        String mobile = "";
        // The mobiles field wins over mobile; if both are empty the line is blank.
        if (!TextUtils.isEmpty(contactsAddressBook.mobiles)) {
            mobile = contactsAddressBook.mobiles;
        } else if (!TextUtils.isEmpty(contactsAddressBook.mobile)) {
            mobile = contactsAddressBook.mobile;
        }
        viewHold1.mMobileTv.setText(mobile);

        viewHold1.mRoundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        // 0 means no color has been assigned to this holder yet; opaque colors are negative ints
        int color = viewHold1.getColor();
        if (color == 0) {
            color = getRandomColor();
        }
        // The colour belongs to the recycled view, not to the contact, so a contact may appear
        // with a different colour after scrolling.
        viewHold1.setColor(color);

        viewHold1.mRoundLayout.setBackgroundColor(color);
        return convertView;
    }

    /**
     * 获取随机的背景颜色
     */
    public int getRandomColor() {
        // Math.random()*10 truncated gives 0 to 9. Cases 0, 8 and 9 all give orange, so orange
        // comes up 3 times in 10 and each other colour once in 10. The default branch never runs.
        int ret = mContext.getResources().getColor(R.color.orange_color);

        int random = (int) (Math.random() * 10);
        switch (random) {
            case 0:
                ret = mContext.getResources().getColor(R.color.orange_color);
                break;
            case 1:
                ret = mContext.getResources().getColor(R.color.yellow_bg_color);
                break;
            case 2:
                ret = mContext.getResources().getColor(R.color.blue_bg_color);
                break;
            case 3:
                ret = mContext.getResources().getColor(R.color.blue_color);
                break;
            case 4:
                ret = mContext.getResources().getColor(R.color.red_bg_color);
                break;
            case 5:
                ret = mContext.getResources().getColor(R.color.light_green_bg_color);
                break;
            case 6:
                ret = mContext.getResources().getColor(R.color.purple_bg_color);
                break;
            case 7:
                ret = mContext.getResources().getColor(R.color.pink_bg_color);
                break;
            case 8:
                ret = mContext.getResources().getColor(R.color.orange_color);
                break;
            case 9:
                ret = mContext.getResources().getColor(R.color.orange_color);
                break;
            default:
                break;
        }
        return ret;
    }

    public static class ViewHold {
        TextView mNameTv;
        TextView mMobileTv;
        TextView mHeadTv;
        EMMRoundRelativeLayout mRoundLayout;
        RelativeLayout mHeadLayout;

        /**
         * 0 means no colour has been chosen yet; getView assigns one on the first bind.
         */
        int color;

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

}
