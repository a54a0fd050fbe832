/*
 * Maps JQAttachment objects to and from rows of "attachment_download_info". setContentValue builds
 * the ContentValues used for inserts and updates, and transformCursorToJQAttachment reads the
 * cursor's current row into a new object. Both use the same column names as the SQL in
 * JQAttachmentDbUtil, so a column rename must be made in all of these places.
 */
package com.velnevik.sdktools.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.velnevik.sdktools.entity.JQAttachment;

public class JQAttachmentFactory {

    private static JQAttachmentFactory instance;

    private JQAttachmentFactory() {

    }

    /**
     * Double-checked creation of the single shared instance under the class lock.
     */
    public static JQAttachmentFactory getInstance() {
        if (instance == null) {
            synchronized (JQAttachmentFactory.class) {
                if (instance == null) {
                    instance = new JQAttachmentFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 将实体对象转化成插入数据库的数据对象
     *
     * @param entity
     * @return ContentValues
     */
    public ContentValues setContentValue(JQAttachment entity) {

        ContentValues values = new ContentValues();

        // A null entity yields empty ContentValues, with no exception thrown.
        if (entity == null) {
            return values;
        }

        // Null or empty strings are left out. On update this keeps the stored column value, so
        // this method cannot clear a text column.
        if (entity.id != null && !TextUtils.isEmpty(entity.id)) {
            values.put("attachment_id", entity.id);
        }
        if (entity.appCode != null && !TextUtils.isEmpty(entity.appCode)) {
            values.put("app_code", entity.appCode);
        }
        if (entity.folderId != null && !TextUtils.isEmpty(entity.folderId)) {
            values.put("folder_id", entity.folderId);
        }
        if (entity.name != null && !TextUtils.isEmpty(entity.name)) {
            values.put("name", entity.name);
        }
        if (entity.fileName != null && !TextUtils.isEmpty(entity.fileName)) {
            values.put("file_name", entity.fileName);
        }
        if (entity.filePath != null && !TextUtils.isEmpty(entity.filePath)) {
            values.put("file_path", entity.filePath);
        }
        if (entity.md5 != null && !TextUtils.isEmpty(entity.md5)) {
            values.put("file_md5", entity.md5);
        }
        if (entity.url != null && !TextUtils.isEmpty(entity.url)) {
            values.put("file_download_url", entity.url);
        }

        // Both sizes are always written, even when 0, so an update can reset download progress to
        // 0.
        values.put("file_current_size", entity.curSize);
        values.put("file_total_size", entity.size);

        // These three columns are written only when the value is positive. For example, status 0
        // leaves the stored status as it was on update, so the status cannot be set back to 0
        // through this method.
        if (entity.sendtime > 0) {
            values.put("send_time", entity.sendtime);
        }
        if (entity.timestamp > 0) {
            values.put("create_time", entity.timestamp);
        }
        if (entity.status > 0) {
            values.put("file_download_status", entity.status);
        }
        return values;
    }

    /**
     * 将cursor中的数据转化成实体对象
     *
     * @param cursor
     * @return JQAttachment
     */
    public JQAttachment transformCursorToJQAttachment(Cursor cursor) {
        // Reads each column by name from the cursor's current row. The caller must have moved the
        // cursor onto a row first.
        JQAttachment entity = new JQAttachment();

        entity.id = (cursor.getString(cursor.getColumnIndex("attachment_id")));
        entity.appCode = (cursor.getString(cursor.getColumnIndex("app_code")));
        entity.folderId = (cursor.getString(cursor.getColumnIndex("folder_id")));
        entity.name = (cursor.getString(cursor.getColumnIndex("name")));
        entity.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        entity.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        entity.md5 = (cursor.getString(cursor.getColumnIndex("file_md5")));
        entity.url = (cursor.getString(cursor.getColumnIndex("file_download_url")));
        entity.curSize = (cursor.getLong(cursor.getColumnIndex("file_current_size")));
        entity.size = (cursor.getLong(cursor.getColumnIndex("file_total_size")));

        entity.timestamp = (cursor.getLong(cursor.getColumnIndex("create_time")));
        entity.sendtime = (cursor.getLong(cursor.getColumnIndex("send_time")));

        entity.status = (cursor.getInt(cursor.getColumnIndex("file_download_status")));
        // attachment_type is only read here. setContentValue writes no such column, so the field
        // reflects whatever the table already holds.
        entity.type = (cursor.getInt(cursor.getColumnIndex("attachment_type")));

        return entity;
    }

}
