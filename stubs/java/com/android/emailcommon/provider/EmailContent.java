// Stand-in for the AOSP emailcommon library's EmailContent (base of the mail provider's rows; host code, not rebuilt): rows go through the ContentResolver at content://com.velnevik.email.provider, which com.velnevik.email.provider.EmailProvider serves.
package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class EmailContent {
    public static final String AUTHORITY = "com.velnevik.email.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String RECORD_ID = "_id";
    public static final String[] ID_PROJECTION = new String[] {RECORD_ID};

    public Uri mBaseUri;
    public long mId = -1;

    public abstract ContentValues toContentValues();

    public boolean isSaved() {
        return mId != -1;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(mBaseUri, mId);
    }

    public Uri save(Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri res = context.getContentResolver().insert(mBaseUri, toContentValues());
        if (res != null) {
            mId = ContentUris.parseId(res);
        }
        return res;
    }

    public int update(Context context, ContentValues contentValues) {
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        return context.getContentResolver().update(getUri(), contentValues, null, null);
    }

    /** Number of rows behind the uri; 0 when no provider answers. */
    public static int count(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, ID_PROJECTION, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
