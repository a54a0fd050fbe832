/*
 * Shows a calendar picker and hands the tapped date back to the caller as a "yyyy-MM-dd" string
 * under SELECT_DATE with result code 111. Each tap overwrites the pending result, and the screen
 * does not close itself, so the caller gets the last date tapped before the activity finishes.
 */
package com.velnevik.icolleague2.choicedate;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.R;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @desc 日历界面
 */

public class CalendarActivity extends BaseActivity {

    /**
     * Callers receive 111 as the resultCode, not RESULT_OK, so they must compare against this
     * value.
     */
    private static final int RESULT_CODE = 111;

    public static final String SELECT_DATE = "SELECT_DATE";
    
    private TextView mTitleTv;
    private CalendarPickerView mCalendar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_calendar);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText(R.string.base_title_choice_date);
        showBackButton();
        
        // Both range bounds keep the current time of day; the range runs from two years back to
        // ten years ahead of this moment.
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 10);

        final Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -2);

        mCalendar = (CalendarPickerView) findViewById(R.id.rt_calendar_view);
        // MULTIPLE mode lets several dates show as selected, but only the most recent tap reaches
        // the result, and unselecting a date leaves the earlier result in place.
        mCalendar.init(lastYear.getTime(), nextYear.getTime())
            .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
            .withSelectedDate(new Date());

        mCalendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                Intent intent = new Intent();
                intent.putExtra(SELECT_DATE, formatDate(date.getTime()));
                setResult(RESULT_CODE, intent);
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
    }

    /**
     * The pattern zero-pads month and day, so the fifth of March becomes "<year>-03-05".
     */
    public String formatDate(long time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }
    
}
