// Stand-in for the AOSP emailcommon library's Account (a mail account row); host code, not rebuilt here.
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.net.Uri;

public final class Account extends EmailContent {
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/account");

    public Account() {
        mBaseUri = CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        return new ContentValues();
    }
}
