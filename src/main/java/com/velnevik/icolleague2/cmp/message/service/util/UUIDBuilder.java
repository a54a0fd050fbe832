package com.velnevik.icolleague2.cmp.message.service.util;

import java.util.UUID;

/**
 * 生成本地临时ID（临时消息ID、临时会话ID）
 */
public class UUIDBuilder {
    private static UUIDBuilder instance;

    private UUIDBuilder() {
    }

    public static synchronized UUIDBuilder getInstance() {
        if (instance == null) {
            instance = new UUIDBuilder();
        }
        return instance;
    }

    public String getRandomUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
