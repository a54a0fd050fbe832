// Stand-in for the AOSP emailcommon library's Utility (host code, not rebuilt): the helpers the setup screens call.
package com.android.emailcommon.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

public class Utility {

    public static boolean isTextViewNotEmpty(TextView view) {
        return !TextUtils.isEmpty(view.getText());
    }

    public static AsyncTask<Void, Void, Void> runAsync(final Runnable runnable) {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void cancelTaskInterrupt(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    /** First row's column, or null when the query gives nothing. */
    public static String getFirstRowString(Context context, Uri uri, String[] projection, String selection,
                                           String[] selectionArgs, String sortOrder, int column) {
        Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(column) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Another account (not accountId) whose incoming server has this host and login, or null.
     */
    public static Account findExistingAccount(Context context, long accountId, String host, String login) {
        Cursor c = context.getContentResolver().query(HostAuth.CONTENT_URI, new String[] {"_id"},
                "address=? AND login=? AND protocol<>?", new String[] {host, login, HostAuth.SCHEME_SMTP}, null);
        if (c == null) {
            return null;
        }
        try {
            while (c.moveToNext()) {
                long hostAuthId = c.getLong(0);
                Cursor a = context.getContentResolver().query(Account.CONTENT_URI, new String[] {"_id"},
                        "hostAuthKeyRecv=?", new String[] {Long.toString(hostAuthId)}, null);
                if (a == null) {
                    continue;
                }
                try {
                    while (a.moveToNext()) {
                        long id = a.getLong(0);
                        if (id != accountId) {
                            return Account.restoreAccountWithId(context, id);
                        }
                    }
                } finally {
                    a.close();
                }
            }
        } finally {
            c.close();
        }
        return null;
    }
}
