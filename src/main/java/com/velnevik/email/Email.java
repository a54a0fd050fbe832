package com.velnevik.email;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.velnevik.email.service.MailService;

/**
 * 邮件模块的 Application 基类（ICApplication 继承它）。
 */
public class Email extends Application {

    /**
     * 有邮件账户时启用邮件后台服务，没有时停用。在调用线程里同步完成（会查询数据库，不要在 UI 线程调用）。
     *
     * @return 是否存在账户（即服务是否被启用）
     */
    public static boolean setServicesEnabledSync(Context context) {
        boolean enable = EmailContent.count(context, Account.CONTENT_URI) > 0;
        setServicesEnabled(context, enable);
        return enable;
    }

    private static void setServicesEnabled(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, MailService.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
