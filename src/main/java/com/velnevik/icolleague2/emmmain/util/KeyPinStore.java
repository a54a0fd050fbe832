/*
 * Keeps one process-wide TLS SSLContext whose trust managers are built only from the X.509
 * certificates stored as .cer files at the root of the app's assets. getInstance builds it on the
 * first call through the application context. Later calls return the same instance whatever
 * context they pass, until clear drops it and the next getInstance rebuilds it from the assets.
 */
package com.velnevik.icolleague2.emmmain.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class KeyPinStore {

    private static KeyPinStore mInstance = null;
    private SSLContext sslContext;

    private KeyPinStore(Context context) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        sslContext = SSLContext.getInstance("TLS");
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

        // 创建一个默认类型的KeyStore，存储我们信任的证书
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with nulls creates an empty store; without a load call, setCertificateEntry
        // would throw KeyStoreException.
        keyStore.load(null, null);

        // list("") returns only the asset root, so certificates inside asset subfolders are not
        // picked up.
        String[] certificateNames = context.getApplicationContext().getAssets().list("");
        int index = 0;
        for (String certificateName : certificateNames) {
            if (certificateName.endsWith(".cer")) {
                InputStream input = null;
                try {
                    input = context.getApplicationContext().getAssets().open(certificateName);
                    BufferedInputStream bis = new BufferedInputStream(input);
                    Certificate certificate = certificateFactory.generateCertificate(bis);
                    // The pre-increment gives aliases "1", "2", … in listing order, so each
                    // certificate gets its own entry instead of overwriting one.
                    keyStore.setCertificateEntry(String.valueOf(++index), certificate);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            }
        }

        // 创建一个默认类型的TrustManagerFactory
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // 用我们之前的keyStore实例初始化TrustManagerFactory，这样tmf就会信任keyStore中的证书
        tmf.init(keyStore);
        // Null key managers mean no client certificate is offered; only server trust is
        // customised.
        sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
    }

    /**
     * The synchronized check makes concurrent first calls build the context only once.
     */
    public synchronized static KeyPinStore getInstance(Context context) throws CertificateException, IOException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        if (null == mInstance) {
            mInstance = new KeyPinStore(context);
        }
        return mInstance;
    }

    public SSLContext getContext() {
        return sslContext;
    }

    public void clear() {
        mInstance = null;
    }
}
