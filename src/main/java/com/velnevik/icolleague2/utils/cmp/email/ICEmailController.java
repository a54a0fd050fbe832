package com.velnevik.icolleague2.utils.cmp.email;

import android.content.Context;

import java.util.List;

/**
 * 邮件模块控制器（由邮件模块实现并注册到 ICContext）
 */
public interface ICEmailController {

    void clearAllEmailAccount(Context context);

    void getMessageCount(Context context, ICEmailUnReadNumCallback callback);

    void sendEmail(Context context, String subject, String body, String[] to, String[] cc, String[] bcc, List<String> attachmentPaths);
}
