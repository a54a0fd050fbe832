package com.velnevik.email.data;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 管理员预置的邮箱服务器配置，读自 assets/emailconfig.json；没有该文件时 getInstance 返回 null。
 * 端口和安全类型是字符串；安全类型是“无、SSL/TLS、SSL/TLS（接受所有证书）、STARTTLS、STARTTLS（接受所有证书）”中的序号 0-4。
 */
public class EmailConfig {

    private static final String CONFIG_FILE = "emailconfig.json";

    private static EmailConfig sInstance;
    private static boolean sLoaded;

    /** 是否启用预置配置 */
    public boolean open;
    /** 邮箱后缀，例如 example.com */
    public String emailExt;
    /** 收件协议：imap 或 pop3 */
    public String serverType;
    public String popServer;
    public String popPort;
    public String imapServer;
    public String imapPort;
    /** 收件安全类型序号 */
    public String securityType;
    public String smptServer;
    public String smptPort;
    /** 发件安全类型序号 */
    public String smptSecurityType;

    public static synchronized EmailConfig getInstance(Context context) {
        if (!sLoaded) {
            sLoaded = true;
            sInstance = load(context);
        }
        return sInstance;
    }

    private static EmailConfig load(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            EmailConfig config = new EmailConfig();
            config.open = json.optBoolean("open", false);
            config.emailExt = json.optString("emailExt", "");
            config.serverType = json.optString("serverType", "");
            config.popServer = json.optString("popServer", "");
            config.popPort = json.optString("popPort", "");
            config.imapServer = json.optString("imapServer", "");
            config.imapPort = json.optString("imapPort", "");
            config.securityType = json.optString("securityType", "");
            config.smptServer = json.optString("smptServer", "");
            config.smptPort = json.optString("smptPort", "");
            config.smptSecurityType = json.optString("smptSecurityType", "");
            return config;
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
