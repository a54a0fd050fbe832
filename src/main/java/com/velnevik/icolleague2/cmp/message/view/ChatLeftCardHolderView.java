/*
 * Shows a received contact-card message as a list of contacts and lets the user call a number or
 * save the contact to the device. refresh() parses the message's JSON "data" array into mDatas,
 * rebuilds the adapter from it, and wires the row taps. A row tap opens a menu built by
 * showOnItemClickMenu. Its "add" entry calls save(), which looks up the name on a background
 * thread and then either shows showExistWarnDialog on the UI thread or starts the system insert
 * screen. save2() writes rows straight into the contacts provider through toSaveContactInfo or
 * addContactInfo, and reports the result with showToastSaveResult.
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

public class ChatLeftCardHolderView extends ChatLeftBaseHolderView {
    private CustomListView mListView;
    private CardAdapter mAdapter;
    /**
     * Rebuilt on every refresh and shared by the adapter and the item-click listener, so a row
     * position indexes straight into this list.
     */
    private List<ContactVo> mDatas = new ArrayList<>();

    public ChatLeftCardHolderView(Context context, View contentView) {
        super(context, contentView);
        mListView = (CustomListView) contentView.findViewById(R.id.listView);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMessageUiVo != null) {
            try {
                // Cleared before parsing so a reused holder never keeps the previous message's
                // cards, even when parsing then fails.
                mDatas.clear();
                JSONObject jsonObject = new JSONObject(mMessageUiVo.getContent());
                // A missing or non-array "data" throws into the catch, so the list stays empty and
                // the adapter shows no rows.
                JSONArray array = jsonObject.getJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        jsonObject = array.getJSONObject(i);
                        ContactVo contactVo = new ContactVo();
                        // An entry is added only when it has "name". For example,
                        // [{"name":"A","phone":"1;2"},{"phone":"3"}] yields one contact, A, with
                        // cellphone "1;2", and the nameless entry is dropped.
                        if (jsonObject.has("phone")) {
                            contactVo.setCellphone(jsonObject.getString("phone"));
                        }
                        if (jsonObject.has("name")) {
                            contactVo.setContactName(jsonObject.getString("name"));
                            mDatas.add(contactVo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A new adapter and new listeners are set on every refresh, including after a parse error,
        // when they show whatever mDatas holds.
        mAdapter = new CardAdapter(mContext, mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener reads mDatas when it is tapped, so it sees the list built by the
                // latest refresh.
                showOnItemClickMenu(mDatas.get(position));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                showChildQuickActionBar(view, "card");
                return true;
            }
        });
    }

    /**
     * Builds a menu with an "add to contacts" entry followed by one call entry per number, and
     * does nothing for a contact without a phone.
     */
    private void showOnItemClickMenu(final ContactVo vo) {
        if (vo == null || TextUtils.isEmpty(vo.getCellphone())) {
            return;
        }
        final ActionSheet actionSheet = new ActionSheet(mContext);
        // A nameless contact only gets a toast here; save() is reached only with a non-empty name.
        actionSheet.addMenuItem(R.string.message_label_add_contacts, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(vo.getContactName())) {
                    Toast.makeText(mContext, R.string.message_toast_name_cannot_empty, Toast.LENGTH_SHORT).show();
                } else {
                    save(vo);
                }
            }
        });
        // The phone field may hold several numbers joined by ";". For example, "1;2" gives two
        // call entries, each with its text from DataUtil.getNumFromString.
        String[] otherPhones = vo.getCellphone().split(";");
        for (final String phone : otherPhones) {
            final String text = DataUtil.getNumFromString(phone);
            actionSheet.addMenuItem(text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call without the dialer confirmation and needs the
                    // CALL_PHONE permission. Without it the permission is asked for and the user
                    // taps the number again once it is granted.
                    if (!PermissionUtil.hasPermission(mContext, PermissionUtil.PHONE)) {
                        PermissionUtil.requestPermission((Activity) mContext, PermissionUtil.PHONE, 1005);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    // The dialled URI is built from the converted text, not from the raw segment.
                    intent.setData(Uri.parse("tel:" + text));
                    mContext.startActivity(intent);
                }
            });
        }
        actionSheet.show();
    }

    /**
     * Without contacts permission it only requests it (request code 1002) and returns, so the user
     * must tap "add" again once it is granted.
     */
    private void save(final ContactVo vo) {
        String[] needs = PermissionUtil.CONTACTS;
        if (!PermissionUtil.hasPermission(mContext, needs)) {//没有权限
            PermissionUtil.requestPermission((Activity) mContext, needs, 1002);
            return;
        }
        // The name lookup queries the contacts provider, so it runs off the UI thread.
        // showExistWarnDialog posts its own work back to the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                boolean isExist = isUserExist(vo.getContactName());
                if (isExist) {
                    showExistWarnDialog(vo);
                } else {
                    //保存
                    try {
                        // Each setType call replaces the type set before it, so the intent goes
                        // out with the last one, the raw_contact directory type.
                        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
                        intent.setType("vnd.android.cursor.dir/person");
                        intent.setType("vnd.android.cursor.dir/contact");
                        intent.setType("vnd.android.cursor.dir/raw_contact");
                        // The extras use the plain keys "name", "phone" and "email", read directly
                        // from the ContactVo fields, and the whole ";"-joined phone string goes in
                        // as one value.
                        intent.putExtra("name", vo.contactName);
                        intent.putExtra("phone", vo.cellphone);
                        intent.putExtra("email", vo.email);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Shows a progress dialog and then writes on a background thread: isAdd always creates a new
     * contact, otherwise toSaveContactInfo merges into a contact of the same name.
     * showToastSaveResult dismisses the dialog and reports the outcome.
     */
    private void save2(final ContactVo vo, final boolean isAdd) {
        DialogUtil.getInstance().showProgressDialog(mContext);
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                boolean isSuccess;
                if (isAdd) {
                    isSuccess = addContactInfo(vo);
                } else {
                    isSuccess = toSaveContactInfo(vo);
                }
                if (isSuccess) {
                    showToastSaveResult(mContext.getString(R.string.base_toast_add_success));
                } else {
                    showToastSaveResult(mContext.getString(R.string.base_toast_add_fail));
                }
            }
        };
        thread.start();
    }

    /**
     * Hops to the UI thread, because callers run on a worker thread. It closes the progress dialog
     * before the toast, so it must follow a showProgressDialog call.
     */
    private void showToastSaveResult(final String text) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Offers two choices when the name already exists: create a separate new contact with the same
     * extras that save() uses, or add the data to a contact the user picks.
     */
    private void showExistWarnDialog(final ContactVo vo) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionSheet actionSheet = new ActionSheet(mContext);
                actionSheet.addMenuItem(R.string.message_label_create_to_contacts, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
                            intent.setType("vnd.android.cursor.dir/person");
                            intent.setType("vnd.android.cursor.dir/contact");
                            intent.setType("vnd.android.cursor.dir/raw_contact");
                            intent.putExtra("name", vo.contactName);
                            intent.putExtra("phone", vo.cellphone);
                            intent.putExtra("email", vo.email);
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
                            // Insert-or-edit lets the user choose an existing contact. Only the
                            // phone, marked as a work number, and the email are passed, with no
                            // name.
                            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, vo.cellphone);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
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
     * Matches DISPLAY_NAME exactly. String.valueOf turns a null name into the text "null", and the
     * result is true when at least one contact matches.
     */
    private boolean isUserExist(String name) {
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{String.valueOf(name)}, null);
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * If a contact with the same display name exists, only the numbers it lacks are added.
     * Otherwise a new raw contact is created with a name, an organization label and phones. It
     * returns false only when an exception is thrown.
     */
    private boolean toSaveContactInfo(ContactVo user) {
        try {
            long user_id = 0;
            ContentValues values = new ContentValues();
            // 查询是否已经存在该联系人
            Cursor rawContactCursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{user.getContactName()}, null);
            List<String> phoneNumbers = new ArrayList<>();
            Cursor phones;
            // Only the first matching contact is used. Its _ID selects the existing phone rows,
            // and NAME_RAW_CONTACT_ID is the raw contact the new rows attach to.
            if (rawContactCursor.moveToNext()) {
                String contactId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.Contacts._ID));  // 取得联系人ID
                user_id = rawContactCursor.getLong(rawContactCursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID));
                phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                while (phones.moveToNext()) {
                    phoneNumbers.add(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                phones.close();
            }
            rawContactCursor.close();
            // The user_id that starts at 0 stays 0 when no contact matched, which selects the
            // create branch below.
            if (user_id > 0) { // 已经存在
                if (user.getCellphone() != null) {
                    String[] phones2 = user.getCellphone().split(";");
                    for (String phone : phones2) {
                        if (TextUtils.isEmpty(phone)) {
                            continue;
                        }
                        // The check compares exact strings. For example, the stored "138 0000" and
                        // the incoming "1380000" count as different, so the number is inserted
                        // again.
                        if (!phoneNumbers.contains(phone)) {
                            values.clear();
                            values.put(ContactsContract.Data.RAW_CONTACT_ID, user_id);
                            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                        }
                    }
                }
            } else {
                long rawContactId = 0;
                //向RawContacts.CONTENT_URI空值插入，
                //先获取Android系统返回的rawContactId
                //后面要基于此id插入值
                Uri rawContactUri = mContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
                // The id at the end of the returned URI ties every following Data row to this raw
                // contact.
                rawContactId = ContentUris.parseId(rawContactUri);
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE); //内容类型
                // The whole name is stored as the given name only.
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, user.getContactName());
                //向联系人URI添加联系人名字
                mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                // The contact name is stored again as the label of a work organization row, with
                // an empty title.
                if (!TextUtils.isEmpty(user.getContactName())) {
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Organization.LABEL, user.getContactName());
                    values.put(ContactsContract.CommonDataKinds.Organization.TITLE, "");
                    values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                    mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }

                if (user.getCellphone() != null) {
                    // Empty segments are skipped. For example, "1;;2" splits into "1", "", "2" and
                    // inserts two phone rows, each typed as mobile.
                    String[] phones2 = user.getCellphone().split(";");
                    for (String phone : phones2) {
                        if (TextUtils.isEmpty(phone)) {
                            continue;
                        }
                        values.clear();
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                        mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    }
                }

            }
            // True is returned even when no phone row was written, for example when every number
            // already existed.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same steps as the create branch of toSaveContactInfo but with no name lookup, so every call
     * creates a new raw contact, even when that name already exists.
     */
    private boolean addContactInfo(ContactVo user) {
        try {
            ContentValues values = new ContentValues();
                long rawContactId = 0;
                //向RawContacts.CONTENT_URI空值插入，
                //先获取Android系统返回的rawContactId
                //后面要基于此id插入值
                Uri rawContactUri = mContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
                rawContactId = ContentUris.parseId(rawContactUri);
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE); //内容类型
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, user.getContactName());
                //向联系人URI添加联系人名字
                mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                if (!TextUtils.isEmpty(user.getContactName())) {
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Organization.LABEL, user.getContactName());
                    values.put(ContactsContract.CommonDataKinds.Organization.TITLE, "");
                    values.put(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                    mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }

                if (user.getCellphone() != null) {
                    String[] phones2 = user.getCellphone().split(";");
                    for (String phone : phones2) {
                        if (TextUtils.isEmpty(phone)) {
                            continue;
                        }
                        values.clear();
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                        mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    }
                }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
