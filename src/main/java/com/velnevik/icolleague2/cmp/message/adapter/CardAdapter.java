/*
 * Lists contact cards as rows showing a name and a phone number. The constructor and setData
 * supply the list, and getCount and getItem read it. getView takes each row's ContactVo through
 * getItem and fills either a recycled row or a newly inflated one. Its two TextViews are cached in
 * a ViewHolder that is stored as the row's tag.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天名片适配器
 */
public class CardAdapter extends BaseAdapter {

    /**
     * The constructor replaces a null argument with an empty list, but setData stores whatever it
     * receives, so getCount and getItem still guard against null.
     */
    private List<ContactVo> contactVos;
    private final LayoutInflater inflater;

    public CardAdapter(Context context, List<ContactVo> contactVos) {
        if (contactVos != null) {
            this.contactVos = contactVos;
        } else {
            this.contactVos = new ArrayList<>();
        }
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference instead of copying it, then asks the attached view to
     * redraw.
     */
    public void setData(ArrayList<ContactVo> contactVos) {
        this.contactVos = contactVos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.contactVos != null ? this.contactVos.size() : 0;
    }

    @Override
    public ContactVo getItem(int position) {
        return this.contactVos != null ? this.contactVos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rootView = view;
        // A null view means no row is available for reuse, so a new one is inflated and its
        // TextViews are looked up once and kept in the tag; recycled rows skip those lookups.
        if (rootView == null) {
            rootView = this.inflater.inflate(R.layout.message_chat_card_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) rootView.findViewById(R.id.chat_card_person_name_tv);
            viewHolder.numberTv = (TextView) rootView.findViewById(R.id.chat_card_phone_num_tv);
            rootView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rootView.getTag();

        ContactVo contactVo = getItem(position);
        String contactName = contactVo.getContactName();
        holder.nameTv.setText(contactName);
        String cellphone = contactVo.getCellphone();
        // Several numbers in one string are separated by semicolons, and each becomes two spaces,
        // e.g. "123;456" shows as "123  456". A missing number is written as empty text so a
        // recycled row does not keep its old value.
        if (cellphone != null) {
            cellphone = cellphone.replaceAll(";", "  ");
        } else {
            cellphone = "";
        }
        holder.numberTv.setText(cellphone);

        return rootView;
    }

    public class ViewHolder {
        public TextView nameTv;
        public TextView numberTv;
    }
}
