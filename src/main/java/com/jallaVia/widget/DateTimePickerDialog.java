/*
 * Builds an AlertDialog that stacks a DatePicker over a TimePicker in a vertical LinearLayout
 * inside a ScrollView. The five int fields hold the last confirmed date and time: the constructor
 * seeds them from the initial Date, and resetPickers copies them into the pickers. The positive
 * button copies the pickers into the fields and passes them to the listener. Any other button
 * copies the fields back into the pickers, so the next showing starts from the last confirmed
 * values. The getters return those confirmed values, not what the pickers currently show.
 */
package com.jallaVia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with a date picker above a time picker. OK keeps the picked values (read back with
 * getYear ... getMinute) and hands them to the listener; Cancel puts the pickers back to the kept
 * values.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateTimeSetListener {
        /**
         * @param month 0-based, as in Calendar
         */
        void onDateTimeSet(DatePicker view, TimePicker timeView, int year, int month, int day, int hour, int minute);
    }

    /**
     * May be null; onClick then only stores the picked values.
     */
    private final OnDateTimeSetListener mListener;
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;

    /**
     * The last confirmed values; they change only in the constructor and on OK, never while the
     * user turns the pickers.
     */
    private int mYear;
    private int mMonth;
    private int mDate;
    private int mHour;
    private int mMinute;

    public DateTimePickerDialog(Context context, OnDateTimeSetListener listener, Date initial, boolean is24HourView) {
        super(context);
        mListener = listener;

        // Calendar.getInstance uses the default time zone, so the fields are local wall-clock
        // values; a null initial date throws in setTime. A date in March gives mMonth 2.
        Calendar cal = Calendar.getInstance();
        cal.setTime(initial);
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDate = cal.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY is 0 to 23 whether or not is24HourView is set, which is the range
        // TimePicker.setHour takes.
        mHour = cal.get(Calendar.HOUR_OF_DAY);
        mMinute = cal.get(Calendar.MINUTE);

        mDatePicker = new DatePicker(context);
        mDatePicker.setCalendarViewShown(false);
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(is24HourView);
        // Needs both pickers already built, so it comes after their creation.
        resetPickers();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mDatePicker);
        layout.addView(mTimePicker);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        setView(scrollView);

        // Both buttons call this.onClick, which tells them apart by which.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            // Clearing focus first lets a value still being typed into a picker field be taken
            // before it is read back.
            mDatePicker.clearFocus();
            mTimePicker.clearFocus();
            mYear = mDatePicker.getYear();
            mMonth = mDatePicker.getMonth();
            mDate = mDatePicker.getDayOfMonth();
            // getHour is 0 to 23 even in 12-hour view.
            mHour = mTimePicker.getHour();
            mMinute = mTimePicker.getMinute();
            if (mListener != null) {
                mListener.onDateTimeSet(mDatePicker, mTimePicker, mYear, mMonth, mDate, mHour, mMinute);
            }
        } else {
            // Undoes unconfirmed changes: with 09:00 kept, turning to 15:30 and cancelling puts
            // 09:00 back.
            resetPickers();
        }
    }

    private void resetPickers() {
        mDatePicker.updateDate(mYear, mMonth, mDate);
        mTimePicker.setHour(mHour);
        mTimePicker.setMinute(mMinute);
    }

    public int getYear() {
        return mYear;
    }

    /**
     * @return 0-based month
     */
    public int getMonth() {
        return mMonth;
    }

    /**
     * @return day of month
     */
    public int getDate() {
        return mDate;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }
}
