package com.velnevik.icolleague2.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 底部弹出的时间选择器：年、月、日（Type.ALL 时另有时、分）滚轮，确定后回调 OnTimeSelectListener
 */
public class TimePickerView extends Dialog {

    /** 选择器类型 */
    public enum Type {
        /** 年月日时分 */
        ALL,
        /** 年月日 */
        YEAR_MONTH_DAY
    }

    /** 选择结果回调，tag 为创建选择器时传入的标记 */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, String tag);
    }

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final Type mType;
    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;

    private OnTimeSelectListener mListener;
    private String mTag;

    private static final NumberPicker.Formatter TWO_DIGIT = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.getDefault(), "%02d", value);
        }
    };

    public TimePickerView(Context context, Type type) {
        super(context);
        this.mType = type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // 顶部：取消 / 确定
        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        TextView cancelTv = createButton(context, R.string.base_label_cancel, density);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView sureTv = createButton(context, R.string.base_label_sure, density);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onTimeSelect(getTime(), mTag);
                }
            }
        });
        topBar.addView(cancelTv);
        View space = new View(context);
        topBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        topBar.addView(sureTv);
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 滚轮
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        mYearPicker = createPicker(context, wheels, START_YEAR, END_YEAR, null);
        mMonthPicker = createPicker(context, wheels, 1, 12, TWO_DIGIT);
        mDayPicker = createPicker(context, wheels, 1, 31, TWO_DIGIT);
        mHourPicker = createPicker(context, wheels, 0, 23, TWO_DIGIT);
        mMinutePicker = createPicker(context, wheels, 0, 59, TWO_DIGIT);
        if (mType == Type.YEAR_MONTH_DAY) {
            mHourPicker.setVisibility(View.GONE);
            mMinutePicker.setVisibility(View.GONE);
        }
        NumberPicker.OnValueChangeListener dayRangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        mYearPicker.setOnValueChangedListener(dayRangeListener);
        mMonthPicker.setOnValueChangedListener(dayRangeListener);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
        setTime(new Date());
    }

    private static TextView createButton(Context context, int textResId, float density) {
        TextView tv = new TextView(context);
        tv.setText(textResId);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.parseColor("#3F7FBF"));
        int padding = (int) (14 * density);
        tv.setPadding(padding, (int) (10 * density), padding, (int) (10 * density));
        return tv;
    }

    private static NumberPicker createPicker(Context context, LinearLayout parent, int min, int max,
                                             NumberPicker.Formatter formatter) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (formatter != null) {
            picker.setFormatter(formatter);
        }
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** 按所选年月调整日的范围 */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, mYearPicker.getValue());
        calendar.set(Calendar.MONTH, mMonthPicker.getValue() - 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (mDayPicker.getValue() > maxDay) {
            mDayPicker.setValue(maxDay);
        }
        mDayPicker.setMaxValue(maxDay);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener, String tag) {
        this.mListener = listener;
        this.mTag = tag;
    }

    /** 设置选中的时间 */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int year = Math.max(START_YEAR, Math.min(END_YEAR, calendar.get(Calendar.YEAR)));
        mYearPicker.setValue(year);
        mMonthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayRange();
        mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        mHourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        mMinutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    /** 当前选中的时间（年月日类型时为当天 0 点） */
    public Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, mDayPicker.getValue());
        if (mType == Type.ALL) {
            calendar.set(Calendar.HOUR_OF_DAY, mHourPicker.getValue());
            calendar.set(Calendar.MINUTE, mMinutePicker.getValue());
        }
        return calendar.getTime();
    }
}
