/*
 * Reads and writes rows of the "attachment_download_info" table in an SQLCipher database opened
 * through JQDBBaseUtil. Every method first calls getSQLiteDatabase and runs one query, delete or
 * insert/update. It then calls closeDatabase in a finally block, so each open is matched by one
 * close in the base class's counter. JQAttachmentFactory turns cursor rows into JQAttachment
 * objects and objects into ContentValues. Exceptions are swallowed: lookups then return null or an
 * empty list, and writes return -1.
 */
package com.velnevik.sdktools.db;

import android.content.Context;

import com.velnevik.sdktools.entity.JQAttachment;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class JQAttachmentDbUtil extends JQDBBaseUtil {

	private static JQAttachmentDbUtil instance;

	private JQAttachmentDbUtil() {
	}

	/**
	 * Double-checked creation: the instance is made under the class lock only when the first check
	 * finds none.
	 */
	public static JQAttachmentDbUtil getInstance() {
		if (instance == null) {
			synchronized (JQAttachmentDbUtil.class) {
				if (instance == null) {
					instance = new JQAttachmentDbUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the first row whose attachment_id matches. It returns null when no row matches or
	 * when the query or mapping throws.
	 */
	public JQAttachment getJQAttachment(Context mContext, String id) {
		Cursor cursor = null;
		JQAttachment entity = null;
		// Stores the handle in the inherited mDatabase field, which closeDatabase also uses, so
		// every call overwrites the previous handle.
		mDatabase = this.getSQLiteDatabase(mContext, WRITABLE_DATABASE);
		try {
			cursor = mDatabase.query("attachment_download_info",
					null, "attachment_id=?",
					new String[] { id }, null, null, null);
			if (null != cursor && cursor.moveToNext()) {
				entity = JQAttachmentFactory.getInstance()
						.transformCursorToJQAttachment(cursor);
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
		} finally {
			closeDatabase();
		}
		return entity;
	}

	/**
	 * When several rows share a file name, only the first row from the cursor is returned.
	 */
	public JQAttachment getJQAttachmentByName(Context mContext,
			String file_name) {
		Cursor cursor = null;
		JQAttachment entity = null;
		mDatabase = this.getSQLiteDatabase(mContext, READABLE_DATABASE);
		try {
			cursor = mDatabase.query("attachment_download_info",
					null, "file_name=?",
					new String[] { file_name }, null, null, null);
			if (null != cursor && cursor.moveToNext()) {
				entity = JQAttachmentFactory.getInstance()
						.transformCursorToJQAttachment(cursor);
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
		} finally {
			closeDatabase();
		}
		return entity;
	}

	/**
	 * Returns only rows with file_download_status 1, ordered by create_time ascending. It returns
	 * an empty list when no row matches or on error.
	 */
	public List<JQAttachment> getJQAttachments(Context mContext) {
		List<JQAttachment> list = new ArrayList<JQAttachment>();
		Cursor cursor = null;
		mDatabase = this.getSQLiteDatabase(mContext, READABLE_DATABASE);
		try {
			cursor = mDatabase.query("attachment_download_info",
					null, "file_download_status=1", null,
					null, null, "create_time");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(JQAttachmentFactory.getInstance()
							.transformCursorToJQAttachment(cursor));
				}
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
		} finally {
			closeDatabase();
		}
		return list;
	}

    /**
     * Same filter and order as getJQAttachments, but narrowed to one folder. The status is passed
     * as the bound argument "1".
     */
    public List<JQAttachment> getJQAttachmentsByFolderId(Context mContext, String folderId) {
        List<JQAttachment> list = new ArrayList<JQAttachment>();
        Cursor cursor = null;
        mDatabase = this.getSQLiteDatabase(mContext, READABLE_DATABASE);
        try {
            cursor = mDatabase.query("attachment_download_info",
                    null, "file_download_status=? and folder_id=? ", new String[]{"1", folderId},
                    null, null, "create_time");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(JQAttachmentFactory.getInstance()
                            .transformCursorToJQAttachment(cursor));
                }
            }
            if (null != cursor) {
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            closeDatabase();
        }
        return list;
    }

	/**
	 * Returns the number of rows deleted, which is 0 when the id is absent and -1 when the delete
	 * throws.
	 */
	public long deleteAttachmentById(Context mContext, String id) {
		long ret = -1;
		mDatabase = this.getSQLiteDatabase(mContext, WRITABLE_DATABASE);
		try {
			ret = mDatabase
					.delete("attachment_download_info",
							"attachment_id=?", new String[] { id });
		} catch (Exception e) {
		} finally {
			closeDatabase();
		}
		return ret;
	}
    public long deleteAttachmentByFolderId(Context mContext, String folderId) {
        long ret = -1;
        mDatabase = this.getSQLiteDatabase(mContext, WRITABLE_DATABASE);
        try {
            ret = mDatabase
                    .delete("attachment_download_info",
                            "folder_id=?", new String[] { folderId });
        } catch (Exception e) {
        } finally {
            closeDatabase();
        }
        return ret;
    }

    /**
     * Takes a comma-separated id list. For example, "a, b,c" splits to ["a","b","c"],
     * placeholders(3) gives "?,?,?", and the WHERE clause becomes "folder_id in (?,?,?)". A null
     * argument throws inside the try block, so the method returns -1.
     */
    public long deleteAttachmentByFolderIds(Context mContext, String contactIds) {
        long ret = -1;
        mDatabase = this.getSQLiteDatabase(mContext, WRITABLE_DATABASE);
        try {
            ret = mDatabase
                    .delete("attachment_download_info",
                            "folder_id in (" + placeholders(splitIds(contactIds).length) + ")",
                            splitIds(contactIds));
        } catch (Exception e) {
        } finally {
            closeDatabase();
        }
        return ret;
    }

    /**
     * Works like deleteAttachmentByFolderIds but matches on attachment_id.
     */
    public long deleteAttachmentByIds(Context mContext, String contactIds) {
        long ret = -1;
        mDatabase = this.getSQLiteDatabase(mContext, WRITABLE_DATABASE);
        try {
            ret = mDatabase
                    .delete("attachment_download_info",
                            "attachment_id in (" + placeholders(splitIds(contactIds).length) + ")",
                            splitIds(contactIds));
        } catch (Exception e) {
        } finally {
            closeDatabase();
        }
        return ret;
    }
    /**
     * Splits on commas and trims each part. An empty string yields one empty part, so the caller
     * then matches the empty id "".
     */
    private static String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds count placeholders joined by commas; for example, 3 gives "?,?,?".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Upserts by attachment_id. An existing row is updated and the row count is returned;
     * otherwise a row is inserted and the new row id is returned. A null entity throws at.id
     * inside the try block, so the method returns -1.
     */
    public long insertOrUpdate(Context mContext, JQAttachment at) {
		long ret = -1;
		mDatabase = this.getSQLiteDatabase(mContext, WRITABLE_DATABASE);
		try {
			Cursor cursor = mDatabase.query(
					"attachment_download_info", null,
					"attachment_id=?",
					new String[] { at.id }, null, null, null);
			if (null != cursor && cursor.moveToNext()) {
				ret = mDatabase.update(
						"attachment_download_info",
						JQAttachmentFactory.getInstance().setContentValue(at),
						"attachment_id=?",
						new String[] { at.id });
			} else {
				ret = mDatabase.insert(
						"attachment_download_info", null,
						JQAttachmentFactory.getInstance().setContentValue(at));
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
			ret = -1;
		} finally {
			closeDatabase();
		}
		return ret;
	}
}
