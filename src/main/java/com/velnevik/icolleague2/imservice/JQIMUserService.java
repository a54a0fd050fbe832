package com.velnevik.icolleague2.imservice;

/**
 * IM 用户服务，由 JQIMClient.getService 提供
 */
public interface JQIMUserService {
    boolean login(String userName, String password, String deviceId, String deviceType);
}
