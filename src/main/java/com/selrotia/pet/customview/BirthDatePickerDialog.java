/*
 * Passes the listener and the starting year, month and day straight to DatePickerDialog;
 * showPicker only shows the dialog.
 */
package com.selrotia.pet.customview;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker for a pet's birth date; the listener gets the month 0-based, as DatePicker gives
 * it.
 */
public class BirthDatePickerDialog extends DatePickerDialog {
    public BirthDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
    }

    public void showPicker() {
        show();
    }
}
