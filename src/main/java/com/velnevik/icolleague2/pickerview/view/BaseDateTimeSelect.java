package com.velnevik.icolleague2.pickerview.view;

import android.content.Context;

import com.velnevik.icolleague2.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择：弹出 TimePickerView，选择结果连同 modeTag 回调给 listener；
 * getTime 按类型把时间格式化为 "yyyy-MM-dd HH:mm"（ALL）或 "yyyy-MM-dd"（YEAR_MONTH_DAY）
 */
public class BaseDateTimeSelect {

    private final TimePickerView.Type mType;
    private final TimePickerView mTimePickerView;

    /**
     * @param type     选择器类型（年月日 / 年月日时分）
     * @param modeTag  回调 onTimeSelect 时带回的标记，区分选择的是哪个时间
     * @param listener 选择结果回调
     */
    public BaseDateTimeSelect(Context context, TimePickerView.Type type, String modeTag,
                              TimePickerView.OnTimeSelectListener listener) {
        this.mType = type;
        this.mTimePickerView = new TimePickerView(context, type);
        this.mTimePickerView.setOnTimeSelectListener(listener, modeTag);
    }

    /** 弹出选择器（默认选中当前时间） */
    public void onDateTimeSelectShow() {
        mTimePickerView.show();
    }

    /** 设置选择器选中的时间 */
    public void setSelectDate(Date date) {
        mTimePickerView.setTime(date);
    }

    public String getTime(Date date) {
        String pattern = mType == TimePickerView.Type.ALL ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }
}
