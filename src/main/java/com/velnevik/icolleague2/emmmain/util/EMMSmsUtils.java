package com.velnevik.icolleague2.emmmain.util;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony;
import android.text.TextUtils;

import com.lanretia.base.entity.MmsEntity;

/**
 * EMM 桌面短信工具：写入系统短信库（需为默认短信应用）
 */
public class EMMSmsUtils {

    /**
     * 本应用是否为系统默认短信应用
     */
    public static boolean isDefaultSmsApp(Context context) {
        return TextUtils.equals(context.getPackageName(), Telephony.Sms.getDefaultSmsPackage(context));
    }

    /**
     * 把已发送的短信写入系统短信库
     */
    public static void addSMS(Context context, MmsEntity entity) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, entity.address);
        values.put(Telephony.Sms.BODY, entity.body);
        values.put(Telephony.Sms.DATE, TextUtils.isEmpty(entity.date) ? System.currentTimeMillis() : Long.parseLong(entity.date));
        values.put(Telephony.Sms.TYPE, TextUtils.isEmpty(entity.type) ? Telephony.Sms.MESSAGE_TYPE_SENT : Integer.parseInt(entity.type));
        values.put(Telephony.Sms.READ, TextUtils.isEmpty(entity.read) ? 1 : Integer.parseInt(entity.read));
        if (!TextUtils.isEmpty(entity.threadId)) {
            values.put(Telephony.Sms.THREAD_ID, Long.parseLong(entity.threadId));
        }
        context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
    }
}
