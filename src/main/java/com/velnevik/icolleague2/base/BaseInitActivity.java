/*
 * Activity base that reads the connection settings scheme, serverip, port, keyCode and encryptData
 * from the launching intent in onCreate, for subclasses to use.
 */
package com.velnevik.icolleague2.base;

import android.os.Bundle;

import pl.droidsonroids.gif.GifImageView;

public class BaseInitActivity extends BaseActivity {
    protected String scheme = "";
    protected GifImageView gifImageView;
    protected String serverip = "";
    protected String port = "";
    protected String keyCode = "";
    protected boolean encryptData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent string extra leaves the field null instead of the "" default; encryptData
        // defaults to false.
        scheme = getIntent().getStringExtra("scheme");
        serverip = getIntent().getStringExtra("serverip");
        port = getIntent().getStringExtra("port");
        encryptData = getIntent().getBooleanExtra("encryptData", false);
        keyCode = getIntent().getStringExtra("keyCode");
    }
}
