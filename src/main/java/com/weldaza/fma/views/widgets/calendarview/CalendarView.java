package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;

/**
 * A month calendar to pick a day on.
 */
public class CalendarView extends android.widget.CalendarView {

    public CalendarView(Context context) {
        super(context);
    }
}
