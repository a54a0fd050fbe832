/*
 * Builds one shared TLS SSLContext whose trust store holds every ".cer" certificate found at the
 * root of the app's assets. The constructor loads each certificate into an empty in-memory
 * KeyStore. It initialises a TrustManagerFactory from that store and then sets up the context with
 * those trust managers and no client keys. getInstance creates the object once under a class lock,
 * and clear drops it so the next getInstance call rebuilds it from the assets.
 */
package com.velnevik.icolleague2.utils.net;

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
    private static KeyPinStore mInstance;
    private SSLContext sslContext;

    private KeyPinStore(Context context) throws CertificateException, KeyStoreException,
            IOException, NoSuchAlgorithmException, KeyManagementException {
        sslContext = SSLContext.getInstance("TLS");
        //查找assets下所有的证书
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, so only the assets added below are trusted.
        keyStore.load(null, null);
        // Aliases are numbered from 1 in the order the asset list returns the files. For example,
        // the second ".cer" file is stored as "2".
        int index = 0;
        String[] assets = context.getApplicationContext().getAssets().list("");
        for (String cerName : assets) {
            // Non-".cer" assets are skipped, and subfolders of assets are not searched.
            if (!cerName.endsWith(".cer")) {
                continue;
            }
            InputStream cerInputStream = null;
            try {
                cerInputStream = context.getApplicationContext().getAssets().open(cerName);
                Certificate ca = cf.generateCertificate(new BufferedInputStream(cerInputStream));
                keyStore.setCertificateEntry(String.valueOf(++index), ca);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (cerInputStream != null) {
                    cerInputStream.close();
                }
            }
        }
        TrustManagerFactory trustManager = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        trustManager.init(keyStore);
        // Passing null key managers means no client certificate is offered.
        sslContext.init(null, trustManager.getTrustManagers(), new SecureRandom());
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance. The context passed
     * to later calls is ignored once an instance exists.
     */
    synchronized public static KeyPinStore getInstance(Context context)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException,
            KeyManagementException {
        if (mInstance == null) {
            mInstance = new KeyPinStore(context);
        }
        return mInstance;
    }

    public SSLContext getContext() {
        return sslContext;
    }

    /**
     * 用来清空资源
     *
     */
    public void clear() {
        // Only the static reference is cleared, so callers that still hold this object or its
        // SSLContext can keep using them.
        mInstance = null;
    }
}
