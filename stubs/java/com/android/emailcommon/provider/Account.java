// Stand-in for the AOSP emailcommon library's Account (a mail account row; host code, not rebuilt).
package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class Account extends EmailContent {
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/account");

    public static final int FLAGS_INCOMPLETE = 1 << 4;
    public static final int FLAGS_SECURITY_HOLD = 1 << 5;

    public String mDisplayName;
    public String mEmailAddress;
    public String mSenderName;
    public int mSyncLookback;
    public int mSyncInterval;
    public int mFlags;
    public boolean mIsDefault;
    public long mHostAuthKeyRecv;
    public long mHostAuthKeySend;
    public long mPolicyKey;

    public transient HostAuth mHostAuthRecv;
    public transient HostAuth mHostAuthSend;
    public transient Policy mPolicy;

    public Account() {
        mBaseUri = CONTENT_URI;
        mSyncInterval = -1;
        mSyncLookback = -1;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String description) {
        mDisplayName = description;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public void setSenderName(String name) {
        mSenderName = name;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int newFlags) {
        mFlags = newFlags;
    }

    public void setSyncInterval(int minutes) {
        mSyncInterval = minutes;
    }

    public void setSyncLookback(int value) {
        mSyncLookback = value;
    }

    /** Delete policy bits live in bits 2-3 of the flags. */
    public void setDeletePolicy(int newPolicy) {
        mFlags &= ~(0x0c);
        mFlags |= (newPolicy << 2) & 0x0c;
    }

    public void setDefaultAccount(boolean newDefaultState) {
        mIsDefault = newDefaultState;
    }

    public HostAuth getOrCreateHostAuthRecv(Context context) {
        if (mHostAuthRecv == null) {
            if (mHostAuthKeyRecv != 0) {
                mHostAuthRecv = HostAuth.restoreHostAuthWithId(context, mHostAuthKeyRecv);
            }
            if (mHostAuthRecv == null) {
                mHostAuthRecv = new HostAuth();
            }
        }
        return mHostAuthRecv;
    }

    public HostAuth getOrCreateHostAuthSend(Context context) {
        if (mHostAuthSend == null) {
            if (mHostAuthKeySend != 0) {
                mHostAuthSend = HostAuth.restoreHostAuthWithId(context, mHostAuthKeySend);
            }
            if (mHostAuthSend == null) {
                mHostAuthSend = new HostAuth();
            }
        }
        return mHostAuthSend;
    }

    /** Id of the default account; with none marked default, the first account; -1 when there is none. */
    public static long getDefaultAccountId(Context context) {
        Cursor c = context.getContentResolver().query(CONTENT_URI, ID_PROJECTION, null, null, "isDefault DESC, _id");
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    public static Account restoreAccountWithId(Context context, long id) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, id),
                null, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Account a = new Account();
            a.mId = id;
            a.mDisplayName = c.getString(c.getColumnIndexOrThrow("displayName"));
            a.mEmailAddress = c.getString(c.getColumnIndexOrThrow("emailAddress"));
            a.mSenderName = c.getString(c.getColumnIndexOrThrow("senderName"));
            a.mSyncLookback = c.getInt(c.getColumnIndexOrThrow("syncLookback"));
            a.mSyncInterval = c.getInt(c.getColumnIndexOrThrow("syncInterval"));
            a.mFlags = c.getInt(c.getColumnIndexOrThrow("flags"));
            a.mIsDefault = c.getInt(c.getColumnIndexOrThrow("isDefault")) != 0;
            a.mHostAuthKeyRecv = c.getLong(c.getColumnIndexOrThrow("hostAuthKeyRecv"));
            a.mHostAuthKeySend = c.getLong(c.getColumnIndexOrThrow("hostAuthKeySend"));
            return a;
        } finally {
            c.close();
        }
    }

    public static boolean isSecurityHold(Context context, long accountId) {
        Account account = restoreAccountWithId(context, accountId);
        return account != null && (account.mFlags & FLAGS_SECURITY_HOLD) != 0;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("displayName", mDisplayName);
        values.put("emailAddress", mEmailAddress);
        values.put("senderName", mSenderName);
        values.put("syncLookback", mSyncLookback);
        values.put("syncInterval", mSyncInterval);
        values.put("flags", mFlags);
        values.put("isDefault", mIsDefault);
        values.put("hostAuthKeyRecv", mHostAuthKeyRecv);
        values.put("hostAuthKeySend", mHostAuthKeySend);
        return values;
    }
}
