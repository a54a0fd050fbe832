// Stand-in for the AOSP emailcommon library's HostAuth (server address and login of one side of an account; host code, not rebuilt).
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;

public final class HostAuth extends EmailContent {
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/hostauth");

    public static final String SCHEME_IMAP = "imap";
    public static final String SCHEME_POP3 = "pop3";
    public static final String SCHEME_EAS = "eas";
    public static final String SCHEME_SMTP = "smtp";

    public static final int FLAG_NONE = 0x00;
    public static final int FLAG_SSL = 0x01;
    public static final int FLAG_TLS = 0x02;
    public static final int FLAG_AUTHENTICATE = 0x04;
    public static final int FLAG_TRUST_ALL = 0x08;

    public String mProtocol;
    public String mAddress;
    public int mPort;
    public int mFlags;
    public String mLogin;
    public String mPassword;
    public String mDomain;

    public HostAuth() {
        mBaseUri = CONTENT_URI;
        mPort = -1;
    }

    public void setLogin(String login, String password) {
        mLogin = login;
        mPassword = password;
        if (login == null) {
            mFlags &= ~FLAG_AUTHENTICATE;
        } else {
            mFlags |= FLAG_AUTHENTICATE;
        }
    }

    public void setConnection(String protocol, String address, int port, int flags) {
        mProtocol = protocol;
        mAddress = address;
        mPort = port;
        mFlags = (mFlags & FLAG_AUTHENTICATE) | (flags & ~FLAG_AUTHENTICATE);
    }

    /**
     * Reads "protocol[+ssl|+tls][+trustallcerts]://user:password@host[:port][/path]".
     */
    public static void setHostAuthFromString(HostAuth auth, String uriString) throws URISyntaxException {
        URI uri = new URI(uriString);
        String path = uri.getPath();
        String domain = null;
        if (path != null && path.length() > 0) {
            domain = path.substring(1);
        }
        String userInfo = uri.getUserInfo();
        String login = null;
        String password = null;
        if (userInfo != null) {
            int colon = userInfo.indexOf(':');
            login = colon < 0 ? userInfo : userInfo.substring(0, colon);
            password = colon < 0 ? null : userInfo.substring(colon + 1);
        }
        auth.setLogin(login, password);
        String scheme = uri.getScheme();
        if (scheme == null) {
            throw new URISyntaxException(uriString, "no scheme");
        }
        String[] parts = scheme.split("\\+");
        int flags = 0;
        for (int i = 1; i < parts.length; i++) {
            if ("ssl".equals(parts[i])) {
                flags |= FLAG_SSL;
            } else if ("tls".equals(parts[i])) {
                flags |= FLAG_TLS;
            } else if ("trustallcerts".equals(parts[i])) {
                flags |= FLAG_TRUST_ALL;
            }
        }
        auth.setConnection(parts[0], uri.getHost(), uri.getPort(), flags);
        auth.mDomain = domain;
    }

    public static HostAuth restoreHostAuthWithId(Context context, long id) {
        Cursor c = context.getContentResolver().query(android.content.ContentUris.withAppendedId(CONTENT_URI, id),
                null, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            HostAuth auth = new HostAuth();
            auth.mId = id;
            auth.mProtocol = c.getString(c.getColumnIndexOrThrow("protocol"));
            auth.mAddress = c.getString(c.getColumnIndexOrThrow("address"));
            auth.mPort = c.getInt(c.getColumnIndexOrThrow("port"));
            auth.mFlags = c.getInt(c.getColumnIndexOrThrow("flags"));
            auth.mLogin = c.getString(c.getColumnIndexOrThrow("login"));
            auth.mPassword = c.getString(c.getColumnIndexOrThrow("password"));
            auth.mDomain = c.getString(c.getColumnIndexOrThrow("domain"));
            return auth;
        } finally {
            c.close();
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("protocol", mProtocol);
        values.put("address", mAddress);
        values.put("port", mPort);
        values.put("flags", mFlags);
        values.put("login", mLogin);
        values.put("password", mPassword);
        values.put("domain", mDomain);
        return values;
    }
}
