/*
 * Builds SSLContext objects from certificate files bundled at the top level of the app's assets.
 * The one-argument getSslContext puts each selected asset into a fresh trust store and returns a
 * TLS context, passing null key managers. An asset is selected when its name, as given by
 * JQFileUtil.getFileName, maps to a non-null entry in the configured SSL name map. The
 * three-argument variant also loads a PKCS12 client key store and trusts every .cer asset. Both
 * number trust entries 1, 2, 3 in listing order and build a new context on every call.
 */
package com.velnevik.sdktools.net.core;

import android.content.Context;
import android.text.TextUtils;

import com.velnevik.sdktools.util.JQFileUtil;
import com.velnevik.sdktools.util.JQInitSettingUtil;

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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 从 assets 中加载证书并创建 SSLContext 的帮助类
 */
public class JQKeyPinStore {
    private static JQKeyPinStore mInstance;

    private JQKeyPinStore() {

    }

    /**
     * Created lazily under the class lock. clear() drops the instance so the next call makes a new
     * one.
     */
    public synchronized static JQKeyPinStore getInstance() {
        if (null == mInstance) {
            mInstance = new JQKeyPinStore();
        }
        return mInstance;
    }

    private static final String KEY_STORE_TYPE_P12 = "PKCS12";

    public SSLContext getSslContext(Context context) {
        SSLContext ctx = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) turns the new store into an empty, usable one, which has to happen
            // before setCertificateEntry.
            keyStore.load(null, null);
            // list("") returns only the names at the root of assets, so certificates in subfolders
            // are never seen.
            String[] files = context.getApplicationContext().getAssets().list("");
            int len = files.length;
            int index = 0;
            for (int i=0; i<len; i++) {
                String file = files[i];
                // An asset whose name has no entry in the SSL name map of the init settings is
                // skipped, so that asset is never parsed as a certificate.
                if (JQInitSettingUtil.getInstance().getJQInitSettings().getSslNameMap().get(JQFileUtil.getFileName(file)) == null) {
                    continue;
                }
                InputStream inSSL = null;
                try {
                    inSSL = context.getApplicationContext().getAssets().open(file);
                    BufferedInputStream bis = new BufferedInputStream(inSSL);
                    Certificate cert = cf.generateCertificate(bis);
                    // index only moves forward after a certificate parses, so aliases stay
                    // consecutive. If the second of three files fails, the other two are stored as
                    // "1" and "2".
                    index++;
                    keyStore.setCertificateEntry(String.valueOf(index), cert);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != inSSL) {
                        inSSL.close();
                    }
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), new SecureRandom());
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // ctx stays null if any of the caught exceptions is thrown, so callers receive null rather
        // than an exception.
        return ctx;
    }

    /**
     * Builds a context for mutual TLS. The PKCS12 asset named by ssl supplies the client key, and
     * each .cer asset becomes a trust anchor. Any exception inside the try is printed, and the
     * context created on the next line is then returned without having been initialised.
     */
    public SSLContext getSslContext(Context context, String ssl, String sslPassword) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        SSLContext ctx = SSLContext.getInstance("TLS");
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);

            // The client key store is read only when ssl names a .p12 asset and a non-empty
            // password is given.
            if (!TextUtils.isEmpty(ssl) && ssl.endsWith(".p12") && !TextUtils.isEmpty(sslPassword)) {
                InputStream keyStoreStream = null;
                try {
                    keyStoreStream = context.getApplicationContext().getAssets().open(ssl);
                    keyStore.load(keyStoreStream, sslPassword.toCharArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if(keyStoreStream!=null){
                        keyStoreStream.close();
                    }
                }
            }
            InputStream inSSL = null;
            BufferedInputStream bis = null;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore trustKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustKeyStore.load(null, null);
            String[] files = context.getApplicationContext().getAssets().list("");
            int len = files.length;
            int index = 0;
            for (int i = 0; i<len; i++) {
                String file = files[i];
                // Unlike the one-argument variant, files are chosen here by the .cer extension
                // alone, and the settings map is not consulted.
                if (!file.endsWith(".cer")) {
                    continue;
                }
                try {
                    inSSL = context.getApplicationContext().getAssets().open(file);
                    bis = new BufferedInputStream(inSSL);
                    Certificate cert = cf.generateCertificate(bis);
                    index++;
                    trustKeyStore.setCertificateEntry(String.valueOf(index), cert);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != inSSL) {
                        inSSL.close();
                    }

                    if (null != bis) {
                        bis.close();
                    }
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustKeyStore);

            // prepare the SSL context
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            // The same password that opened the PKCS12 file unlocks the private keys inside it.
            keyManagerFactory.init(keyStore, sslPassword.toCharArray());

            // A null SecureRandom lets the provider pick its default randomness source.
            ctx.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ctx;
    }

    /**
     * Only the singleton reference is dropped. No state is kept per instance, so the next
     * getInstance builds an equivalent new object.
     */
    public void clear() {
        mInstance = null;
    }
}
