package com.velnevik.icolleague2.wc.view;

import android.content.Context;

import com.velnevik.icolleague2.pickerview.TimePickerView;
import com.velnevik.icolleague2.pickerview.view.BaseDateTimeSelect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 工作圈的日期时间选择：与 BaseDateTimeSelect 相同，另提供把 "yyyy-MM-dd HH:mm:ss" 转为毫秒时间戳的方法
 */
public class WCDateTimeSelect extends BaseDateTimeSelect {

    /**
     * @param type     选择器类型（年月日 / 年月日时分）
     * @param modeTag  回调 onTimeSelect 时带回的标记，区分选择的是哪个时间
     * @param listener 选择结果回调
     */
    public WCDateTimeSelect(Context context, TimePickerView.Type type, String modeTag,
                            TimePickerView.OnTimeSelectListener listener) {
        super(context, type, modeTag, listener);
    }

    /**
     * @param time 格式 yyyy-MM-dd HH:mm:ss
     * @return 毫秒时间戳字符串，无法解析时返回 "0"
     */
    public static String getTimestamp(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = format.parse(time);
            return String.valueOf(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }
    }
}
