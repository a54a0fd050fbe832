// Stand-in for Xiaomi push's message (com.xiaomi.mipush.sdk.MiPushMessage): the extra key/value pairs of a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> extra = new HashMap<String, String>();

    public Map<String, String> getExtra() {
        return extra;
    }
}
