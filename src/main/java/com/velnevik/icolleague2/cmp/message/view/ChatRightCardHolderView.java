/*
 * Renders a chat message that carries contact cards as a list, and lets the user call a card's
 * numbers or save the card to the device contacts. refresh parses the message content JSON into
 * ContactVo items in mDatas, binds them through CardAdapter, and sends a tapped item to
 * showOnItemClickMenu. That menu has one dial entry for each semicolon-separated number and an add
 * entry that goes through save. save checks the contacts permission. On a worker thread it then
 * looks the name up with isUserExist and either opens the system insert screen or shows
 * showExistWarnDialog on the UI thread. save2 and its helpers write rows straight into the
 * contacts provider instead, and report the result with a toast.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.cmp.message.adapter.CardAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRightCardHolderView extends ChatRightBaseHolderView {

    /**
     * Cards parsed from the current message, in list order, so an adapter position indexes
     * straight into this list; it is emptied and refilled on every refresh.
     */
    private List<ContactVo> mDatas = new ArrayList<>();
    private CardAdapter mAdapter;
    private CustomListView mListView;

    public ChatRightCardHolderView(Context context, View v) {
        super(context, v);
        mListView = (CustomListView) v.findViewById(R.id.listView);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMessageUiVo != null) {

            try {
                // Cleared before parsing so that a parse failure leaves an empty list rather than
                // the previous message's cards.
                mDatas.clear();
                JSONObject jsonObject = new JSONObject(mMessageUiVo.getContent());
                // getJSONArray throws when "data" is absent, so such content ends in the catch
                // with no cards.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        ContactVo vo = new ContactVo();
                        if (jsonObject2.has("phone")) {
                            vo.setCellphone(jsonObject2.getString("phone"));
                        }
                        // An entry is kept only when it has a "name"; a phone without a name is
                        // dropped. Example: data [{"name":"A","phone":"1;2"},{"phone":"3"}] yields
                        // a single card for A with cellphone "1;2".
                        if (jsonObject2.has("name")) {
                            vo.setContactName(jsonObject2.getString("name"));
                            mDatas.add(vo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The adapter and both listeners are rebuilt on every refresh, so they always read the
        // mDatas built just above.
        mAdapter = new CardAdapter(mContext, mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showOnItemClickMenu(mDatas.get(position));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showChildQuickActionBar(view, "card");
                // Returning true consumes the long press, so the item click listener does not fire
                // after the quick action bar appears.
                return true;
            }
        });
    }

    private void showOnItemClickMenu(final ContactVo vo) {
        if (vo == null) return;
        // Cards without a phone open no menu, which also means the add-to-contacts entry is
        // unreachable for them.
        if (TextUtils.isEmpty(vo.getCellphone())) return;
        ActionSheet actionSheet = new ActionSheet(mContext);
        actionSheet.addMenuItem(R.string.message_label_add_contacts, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name check here is a second guard: refresh already drops cards without a
                // "name" key, but the value itself may still be empty.
                if (TextUtils.isEmpty(vo.getContactName())) {
                    Toast.makeText(mContext, R.string.message_toast_name_cannot_empty, Toast.LENGTH_SHORT).show();
                } else {
                    save(vo);
                }
            }
        });
        String cellphone = vo.getCellphone();
        // One dial entry is added per part. Example: "138;139" splits into two entries, each
        // dialing the digits that DataUtil extracts from its part.
        String[] phones = cellphone.split(";");
        int length = phones.length;
        for (int i = 0; i < length; i++) {
            final String text = DataUtil.getNumFromString(phones[i]);
            actionSheet.addMenuItem(text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials at once rather than opening the dialer, and the platform
                    // requires the CALL_PHONE permission for it. Without it the permission is asked
                    // for and the user taps the number again once it is granted.
                    if (!PermissionUtil.hasPermission(mContext, PermissionUtil.PHONE)) {
                        PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.PHONE, 1005);
                        return;
                    }
                    Intent intentCall = new Intent();
                    intentCall.setAction(Intent.ACTION_CALL);
                    intentCall.setData(Uri.parse("tel:" + text));
                    mContext.startActivity(intentCall);
                }
            });
        }
        actionSheet.show();
    }

    /**
     * 保存联系人
     *
     * @param vo
     */
    private void save(final ContactVo vo) {
        // Without the contacts permission the permission is requested and nothing is saved; the
        // user has to tap add again once it is granted.
        if (!PermissionUtil.hasPermission(mContext, PermissionUtil.CONTACTS)) {
            PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.CONTACTS, 1002);
            return;
        }
        // The name lookup queries the contacts provider, so it runs on a worker thread. Any dialog
        // that follows is posted back to the UI thread by showExistWarnDialog.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The match is on exact display name only, so a contact with the same number under
                // another name counts as new.
                boolean userExist = isUserExist(vo.getContactName());
                if (userExist) {
                    showExistWarnDialog(vo);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_INSERT,
                                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
                                        "contacts"));
                        intent.setType("vnd.android.cursor.dir/person");
                        intent.setType("vnd.android.cursor.dir/contact");
                        intent.setType("vnd.android.cursor.dir/raw_contact");
                        // Name, the raw semicolon-joined phone string and email are passed as
                        // extras for the system editor to prefill; nothing is written until the
                        // user confirms there.
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, vo.contactName);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, vo.cellphone);
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, vo.email);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 保存联系人
     *
     * @param vo
     * @param isAdd
     */
    private void save2(final ContactVo vo, final boolean isAdd) {
        // Writes the contact directly through the provider instead of the editor. isAdd picks
        // addContactInfo, which always creates a new raw contact, or toSaveContactInfo, which
        // merges into a contact with the same name. The progress dialog shown here is dismissed
        // only by showToastSaveResult, which both branches reach.
        DialogUtil.getInstance().showProgressDialog(mContext);
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean flag = false;
                if (isAdd) {
                    flag = addContactInfo(vo);
                } else {
                    flag = toSaveContactInfo(vo);
                }
                if (flag) {
                    showToastSaveResult(mContext.getString(R.string.base_toast_add_success));
                } else {
                    showToastSaveResult(mContext.getString(R.string.base_toast_add_fail));
                }

            }
        }.start();
    }

    /**
     * 保存联系人结果反馈
     *
     * @param text
     */
    private void showToastSaveResult(final String text) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // Posted to the UI thread because the dialog and toast must be touched there while
                // the save runs on a worker thread; mContext has to be an Activity for the cast to
                // succeed.
                DialogUtil.getInstance().cancelProgressDialog();
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 联系人已存在
     *
     * @param vo
     */
    private void showExistWarnDialog(final ContactVo vo) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // Offers two routes when the name already exists: a fresh contact through the
                // insert screen, or the system picker that adds the phone, as a work number, and
                // email to an existing contact, with no name passed.
                ActionSheet actionSheet = new ActionSheet(mContext);
                actionSheet.addMenuItem(R.string.message_label_create_to_contacts, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_INSERT,
                                    Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
                                            "contacts"));
                            intent.setType("vnd.android.cursor.dir/person");
                            intent.setType("vnd.android.cursor.dir/contact");
                            intent.setType("vnd.android.cursor.dir/raw_contact");
                            intent.putExtra(ContactsContract.Intents.Insert.NAME, vo.contactName);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, vo.cellphone);
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, vo.email);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                actionSheet.addMenuItem(R.string.message_label_add_to_contacts, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, vo.cellphone);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, vo.email);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                actionSheet.show();
            }
        });
    }

    /**
     * 判断联系人是否存在
     *
     * @param contactName
     * @return
     */
    private boolean isUserExist(String contactName) {
        // Uses a bound selection argument, so the name is matched literally even if it contains
        // quotes. The caller must already hold contacts access, which save checks before starting
        // its thread.
        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.DISPLAY_NAME + "=?",
                new String[]{contactName}, null);
        boolean hasContact = cursor.getCount() > 0;
        cursor.close();
        return hasContact;
    }

    /**
     * 判断联系人是否存在，如果存在则比对联系人的电话号码，存相同没见
     *
     * @param vo
     */
    private boolean toSaveContactInfo(ContactVo vo) {
        // Only the first contact whose display name matches is used. Its numbers are gathered and
        // compared as exact strings, so "138 0000" and "1380000" count as different and the second
        // is still appended. Without a match this builds a new contact the same way addContactInfo
        // does. Any exception returns false, which save2 turns into the failure toast.
        try {
            ContentValues values = new ContentValues();
            //判断联系人名字是否存在
            Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                    ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{vo.getContactName()}, null);
            long mRawContactId = 0;
            //判断联系人电话号码是否存在
            List<String> numberList = new ArrayList<String>();
            if (cursor.moveToNext()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // The name raw contact id is the raw contact that new phone rows are attached to;
                // it stays 0 when no contact matched, which selects the create branch below.
                mRawContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID));

                Cursor phone = mContext.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                                + contactId,
                        null,
                        null);
                while (phone.moveToNext()) {
                    numberList.add(phone.getString(phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                phone.close();
            }
            cursor.close();
            if (mRawContactId > 0) {
                //追加手机号
                if (vo.getCellphone() != null) {
                    String cellphone = vo.getCellphone();
                    String[] cellphones = cellphone.split(";");
                    int length = cellphones.length;
                    for (int j = 0; j < length; j++) {
                        String cellPhone = cellphones[j];
                        // Empty parts are skipped. Example: "1;;2" splits into "1", "" and "2",
                        // giving at most two inserts.
                        if (!TextUtils.isEmpty(cellPhone)
                                && !numberList.contains(cellPhone)) {
                            // The same ContentValues is reused for each row, so it is cleared
                            // first to keep columns of the previous row out of this insert.
                            values.clear();
                            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, mRawContactId);
                            values.put(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    cellPhone);
                            values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                        }
                    }
                }
            } else {
                //新建
                Uri rawContactUri = mContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
                long rawContactId = ContentUris.parseId(rawContactUri);

                //添加名字
                values.clear();
                values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        vo.getContactName());
                mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

                //添加组织信息
                if (!TextUtils.isEmpty(vo.getContactName())) {
                    values.clear();
                    values.put(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Organization.LABEL,
                            vo.getContactName());
                    values.put(ContactsContract.CommonDataKinds.Organization.TITLE,
                            "");
                    values.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                    mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }
                //添加手机号
                if (vo.getCellphone() != null) {
                    String cellphone = vo.getCellphone();
                    String[] cellphones = cellphone.split(";");
                    int length = cellphones.length;
                    for (int j = 0; j < length; j++) {
                        String cellPhone = cellphones[j];
                        if (!TextUtils.isEmpty(cellPhone)) {
                            values.clear();
                            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
                            values.put(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    cellPhone);
                            values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 添加联系人
     *
     * @param vo
     */
    private boolean addContactInfo(ContactVo vo) {
        // Always creates a new raw contact, then adds a name row, an organization row labelled
        // with the name, and one mobile phone row for each non-empty semicolon-separated number.
        // It returns true only if every insert completed without throwing.
        try {
            ContentValues values = new ContentValues();
            Uri rawContactUri = mContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);

            //添加名字
            values.clear();
            values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    vo.getContactName());
            mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            //添加组织信息
            if (!TextUtils.isEmpty(vo.getContactName())) {
                values.clear();
                values.put(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Organization.LABEL,
                        vo.getContactName());
                values.put(ContactsContract.CommonDataKinds.Organization.TITLE,
                        "");
                values.put(ContactsContract.CommonDataKinds.Organization.TYPE,
                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }
            //添加手机号
            if (vo.getCellphone() != null) {
                String cellphone = vo.getCellphone();
                String[] cellphones = cellphone.split(";");
                int length = cellphones.length;
                for (int j = 0; j < length; j++) {
                    String cellPhone = cellphones[j];
                    if (!TextUtils.isEmpty(cellPhone)) {
                        values.clear();
                        values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                cellPhone);
                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                        mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
