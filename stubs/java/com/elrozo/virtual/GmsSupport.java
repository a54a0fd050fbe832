// Stand-in for the virtual-app engine's Google-services helper (host code, not rebuilt).
package com.elrozo.virtual;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GmsSupport {
    private static final Set<String> GOOGLE_APPS = new HashSet<String>(Arrays.asList(
            "com.google.android.gms", "com.google.android.gsf", "com.google.android.gsf.login",
            "com.android.vending", "com.google.android.play.games", "com.google.android.backuptransport"));

    public static boolean isGoogleAppOrService(String packageName) {
        return packageName != null && GOOGLE_APPS.contains(packageName);
    }
}
