package com.velnevik.email.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 邮件后台服务；有账户时由 Email.setServicesEnabledSync 启用。
 */
public class MailService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
