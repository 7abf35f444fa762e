/*
 * Wraps a CalendarView in an alert dialog. The constructor and updateDate turn a year, month and
 * day into milliseconds for the view. OK turns the view's milliseconds back into fields for the
 * listener, and Cancel only closes the dialog.
 */
package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.Calendar;

/**
 * A dialog to pick a day on a calendar; OK hands the day to the listener.
 */
public class CalendarDatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        /**
         * @param monthOfYear 0 for January, as in Calendar
         */
        void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth);
    }

    private final CalendarView calendarView;

    public CalendarDatePickerDialog(Context context, final OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        calendarView = new CalendarView(context);
        setView(calendarView);
        updateDate(year, monthOfYear, dayOfMonth);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The fields are read in the default time zone, the same one updateDate uses, so
                // the chosen day comes back unchanged.
                Calendar picked = Calendar.getInstance();
                picked.setTimeInMillis(calendarView.getDate());
                listener.onDateSet(calendarView, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Only the date fields change; the current time of day from getInstance stays. Months are
        // 0-based, so 2 means March. Calendar is lenient by default, so overflow rolls forward:
        // February 30 becomes an early March day.
        calendar.set(year, monthOfYear, dayOfMonth);
        calendarView.setDate(calendar.getTimeInMillis());
    }
}
