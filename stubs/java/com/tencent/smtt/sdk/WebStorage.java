// Stand-in for Tencent X5's web storage (com.tencent.smtt.sdk.WebStorage): hands on to android.webkit.WebStorage.
package com.tencent.smtt.sdk;

public class WebStorage {

    private static final WebStorage INSTANCE = new WebStorage();

    private WebStorage() {
    }

    public static WebStorage getInstance() {
        return INSTANCE;
    }

    public void deleteAllData() {
        android.webkit.WebStorage.getInstance().deleteAllData();
    }
}
