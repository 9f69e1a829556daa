/*
 * Shows a 12-hour time dialog on the UI thread, preset to the current time. The chosen time goes
 * to NativeHelper on the GL thread, inside a string with a fixed date prefix. lastTime is cleared
 * on each open and set after every onTimeSet, so a repeated identical report from one dialog is
 * forwarded once.
 */
package com.eldetia.picker;

import android.app.TimePickerDialog;
import android.util.Log;

import com.eldetia.jni.NativeHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

import java.util.Calendar;

public class TimePicker {

	static TimePickerDialog dialog;

	static String lastTime = "";

	public static void showTimePicker() {
		CoolAGuitarForTV.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Calendar calendar = Calendar.getInstance();
				dialog = new TimePickerDialog(CoolAGuitarForTV.instance,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(android.widget.TimePicker view,
									int hourOfDay, int minute) {
								// hourOfDay is always 0–23 even in the 12-hour view: 2:05 PM gives
								// a time part of "14:05:00", and seconds are always 00.
								final String timeString = String.format(
										"2000-10-01 %02d:%02d:00",
										hourOfDay, minute);
								Log.i("timePiked", timeString);
								if (!lastTime.equals(timeString)) {
									CoolAGuitarForTV.instance.runOnGLThread(new Runnable() {

										@Override
										public void run() {
									        NativeHelper.getInstance().onTimePicked(
													timeString);

										}
									});
								}
								lastTime = timeString;
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
						false);

				// Clearing here lets the first pick of each new dialog through even when it equals
				// the last one.
				lastTime = "";
				dialog.show();

			}
		});
	}

}
