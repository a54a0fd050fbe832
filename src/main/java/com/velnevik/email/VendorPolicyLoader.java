package com.velnevik.email;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velnevik.email.activity.setup.AccountSettingsUtils;

import java.lang.reflect.Method;

/**
 * 厂商邮件策略：系统预装的策略应用（com.android.email.policy）存在时，通过它的 EmailPolicy.getPolicy 取得定制项；
 * 不存在时各项取默认值。
 */
public class VendorPolicyLoader {

    private static final String POLICY_PACKAGE = "com.android.email.policy";
    private static final String POLICY_CLASS = POLICY_PACKAGE + ".EmailPolicy";
    private static final String GET_POLICY_METHOD = "getPolicy";
    private static final Class<?>[] ARGS = new Class<?>[]{String.class, Bundle.class};

    private static final String USE_ALTERNATE_EXCHANGE_STRINGS = "useAlternateExchangeStrings";
    private static final String FIND_PROVIDER = "findProvider";
    private static final String FIND_PROVIDER_IN_URI = "findProvider.inUri";
    private static final String FIND_PROVIDER_IN_USER = "findProvider.inUser";
    private static final String FIND_PROVIDER_OUT_URI = "findProvider.outUri";
    private static final String FIND_PROVIDER_OUT_USER = "findProvider.outUser";
    private static final String FIND_PROVIDER_NOTE = "findProvider.note";

    private static VendorPolicyLoader sInstance;

    private final Method mPolicyMethod;

    public static synchronized VendorPolicyLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VendorPolicyLoader(context);
        }
        return sInstance;
    }

    private VendorPolicyLoader(Context context) {
        Method method = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(POLICY_PACKAGE, 0);
            // 只接受系统预装的策略应用
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                Context policyContext = context.createPackageContext(POLICY_PACKAGE,
                        Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                Class<?> clazz = policyContext.getClassLoader().loadClass(POLICY_CLASS);
                method = clazz.getMethod(GET_POLICY_METHOD, ARGS);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 没有策略应用
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPolicyMethod = method;
    }

    private Bundle getPolicy(String policy, Bundle args) {
        Bundle ret = null;
        if (mPolicyMethod != null) {
            try {
                ret = (Bundle) mPolicyMethod.invoke(null, policy, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret != null ? ret : Bundle.EMPTY;
    }

    /**
     * 是否用 "Corporate" 等替代字样称呼 Exchange 账户
     */
    public boolean useAlternateExchangeStrings() {
        return getPolicy(USE_ALTERNATE_EXCHANGE_STRINGS, null).getBoolean(USE_ALTERNATE_EXCHANGE_STRINGS, false);
    }

    /**
     * 策略应用提供的该域名的服务器设置，没有时为 null
     */
    public AccountSettingsUtils.Provider findProviderForDomain(String domain) {
        Bundle params = new Bundle();
        params.putString(FIND_PROVIDER, domain);
        Bundle out = getPolicy(FIND_PROVIDER, params);
        if (out == null || out.isEmpty()) {
            return null;
        }
        AccountSettingsUtils.Provider provider = new AccountSettingsUtils.Provider();
        provider.id = "vendor.policy";
        provider.domain = domain;
        provider.incomingUriTemplate = out.getString(FIND_PROVIDER_IN_URI);
        provider.incomingUsernameTemplate = out.getString(FIND_PROVIDER_IN_USER);
        provider.outgoingUriTemplate = out.getString(FIND_PROVIDER_OUT_URI);
        provider.outgoingUsernameTemplate = out.getString(FIND_PROVIDER_OUT_USER);
        provider.note = out.getString(FIND_PROVIDER_NOTE);
        return provider;
    }
}
