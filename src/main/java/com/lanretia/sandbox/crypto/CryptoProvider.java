package com.lanretia.sandbox.crypto;

import java.security.Provider;

/**
 * Android 7.0 起移除了 "Crypto" provider，这里重新登记其 SHA1PRNG 实现，
 * 使旧数据的密钥派生（SHA1PRNG 种子）结果保持不变。
 */
public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
        put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }
}
