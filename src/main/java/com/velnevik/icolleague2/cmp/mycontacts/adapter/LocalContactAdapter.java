/*
 * Lists device contacts from LocalContactBean items, one row each, reusing rows through a
 * HolderView kept in the view tag. For each row it loads the contact's photo from the Android
 * contacts provider when photoId is positive, otherwise a default header image. It shows the name
 * and phone numbers, and shows sortKey as a section header on the first row and on rows whose
 * showIndex is set.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.bean.LocalContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalContactAdapter extends BaseAdapter {

    private ContentResolver resolver;
    public LayoutInflater inflater;
    public Context context;
    public List<LocalContactBean> mItems;
    private Resources resources;

    /**
     * A null list becomes an empty one so getCount never hits null; no notifyDataSetChanged is
     * called here.
     */
    public void setmItems(List<LocalContactBean> mItems) {
        if (mItems == null) {
            this.mItems = new ArrayList<LocalContactBean>();
        } else {
            this.mItems = mItems;
        }
    }

    /**
     * setmItems runs first so mItems is set before anything reads the count.
     */
    public LocalContactAdapter(Context context, List<LocalContactBean> items) {
        setmItems(items);
        this.context = context;
        resources = context.getResources();
        resolver = context.getContentResolver();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public LocalContactBean getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LocalContactAdapter.HolderView holderView;
        // A fresh row inflates the layout and caches its views in a HolderView tag; recycled rows
        // reuse it.
        if (view == null) {
            view = inflater.inflate(R.layout.contact_person_item, null);
            holderView = new LocalContactAdapter.HolderView();
            holderView.mUserNameTv = (TextView)view.findViewById(R.id.name_tv);
            holderView.mPhoneNumberTv = (TextView)view
                    .findViewById(R.id.dept_tv);
            holderView.personalIndex = (TextView)view
                    .findViewById(R.id.personal_index);
            holderView.itemLine = view.findViewById(R.id.line);
            holderView.imageView = (RoundedImageView)view
                    .findViewById(R.id.head_img);
            view.setTag(holderView);
        } else {
            holderView = (LocalContactAdapter.HolderView)view.getTag();
        }
        Bitmap bitmap;
        // The photo URI is the Contacts content URI with contactId appended, e.g. contactId 42
        // gives ".../contacts/42"; the stream is decoded on each bind.
        if (mItems.get(i).photoId > 0) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    mItems.get(i).contactId);
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                    resolver, uri);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } else {
            bitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.base_default_header_img);
        }
        holderView.imageView.setImageBitmap(bitmap);
        holderView.mUserNameTv.setText(mItems.get(i).name);
        // Multiple numbers joined by ';' are shown separated by two spaces, e.g. "123;456" becomes
        // "123  456"; a null number shows as empty text.
        String number = mItems.get(i).phoneNumber;
        if (number != null) {
            number = number.replaceAll(";", "  ");
        } else {
            number = "";
        }
        holderView.mPhoneNumberTv.setText(number);
        // Row 0 always shows its header so the list starts under a letter; later rows show it only
        // when the bean's showIndex is set.
        if (i == 0 || mItems.get(i).showIndex) {
            holderView.personalIndex.setText(mItems.get(i).sortKey);
            holderView.personalIndex.setVisibility(View.VISIBLE);
        } else {
            holderView.personalIndex.setVisibility(View.GONE);
        }

        // Only the last row shows its line; both branches set visibility because recycled rows
        // keep the previous state.
        if (i == getCount() - 1) {
            holderView.itemLine.setVisibility(View.VISIBLE);
        } else {
            holderView.itemLine.setVisibility(View.GONE);
        }
        return view;
    }

    public class HolderView {
        public TextView mUserNameTv;
        public TextView mPhoneNumberTv;
        public TextView personalIndex;
        public View itemLine;
        public RoundedImageView imageView;
    }
}
