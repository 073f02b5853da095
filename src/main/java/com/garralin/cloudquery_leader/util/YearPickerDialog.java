package com.garralin.cloudquery_leader.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * A date picker that offers the year only: the month and day wheels are hidden, the given month
 * and day are handed back unchanged with the picked year.
 */
public class YearPickerDialog extends DatePickerDialog {

    private final String title;

    public YearPickerDialog(Context context, String title, int themeResId, OnDateSetListener listener,
                            int year, int month, int day) {
        super(context, themeResId, listener, year, month, day);
        this.title = title;
        setTitle(title);
        hideSpinner(getDatePicker(), "month");
        hideSpinner(getDatePicker(), "day");
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        setTitle(title);
    }

    private static void hideSpinner(DatePicker picker, String name) {
        int id = Resources.getSystem().getIdentifier(name, "id", "android");
        View spinner = id == 0 ? null : picker.findViewById(id);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }
}
