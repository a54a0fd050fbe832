package com.seldarex.common;

import java.io.IOException;

/**
 * 用户阅读目录的公共操作
 */
public class CommonUtils {

    /**
     * 创建用户的明文、策略目录
     */
    public static void createFilePackage(String username) throws IOException {
	LeagFileControl.createUserDirs(username);
    }

    /**
     * 授权用户的明文目录
     */
    public static boolean gantFilePermission(String username) {
	return LeagFileControl.grantPermission(username);
    }
}
