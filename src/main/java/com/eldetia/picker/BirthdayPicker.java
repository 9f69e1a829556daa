/*
 * Shows a date dialog on the UI thread, preset to today. The picked date goes to NativeHelper on
 * the GL thread as a year-month-day string. lastDate is cleared each time a dialog opens and set
 * after every onDateSet, so the same date reported twice by one dialog is forwarded only once.
 */
package com.eldetia.picker;

import android.app.DatePickerDialog;
import android.util.Log;
import android.widget.DatePicker;

import com.eldetia.jni.NativeHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

import java.util.Calendar;

public class BirthdayPicker {

	static DatePickerDialog dialog;

	static String lastDate = "";

	public static void showDatePicker() {
		CoolAGuitarForTV.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Calendar calendar = Calendar.getInstance();
				dialog = new DatePickerDialog(CoolAGuitarForTV.instance,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The month from the picker starts at zero, hence the +1.
								// monthOfYear 0 with day 5 gives "-01-05"; %4d pads short years
								// with spaces, not zeros.
								final String birthdayString = String.format(
										"%4d-%02d-%02d", year,
										monthOfYear + 1, dayOfMonth);
								Log.i("Birthday", birthdayString);
								if (!lastDate.equals(birthdayString)) {
									CoolAGuitarForTV.instance.runOnGLThread(new Runnable() {

										@Override
										public void run() {
									        NativeHelper.getInstance().onBirthdayPicked(
													birthdayString);

										}
									});
								}
								lastDate = birthdayString;
							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));

				// Clearing here ensures the first pick in a new dialog is always forwarded, even
				// if it matches the previous dialog's date.
				lastDate = "";
				dialog.show();

			}
		});
	}

}
