/*
 * Opens each picker from JniHelper in turn and checks the string reported to Natives: a date, a
 * time, a gender choice and free text.
 */
package com.eldetia.picker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.eldetia.jni.JniHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;
import testsupport.Natives;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	@Test
	public void pickers() throws Exception {
		Natives.reset();
		Robolectric.buildActivity(CoolAGuitarForTV.class).setup();
		JniHelper.pickBirthday();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so month 4 is reported as 05 in 1990-05-17.
		date.updateDate(1990, 4, 17);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Fires the date listener a second time after the OK click. The last assertion requires a
		// single onBirthdayPicked, so this second call must not be reported.
		shadowOf(date).getOnDateSetListenerCallback().onDateSet(null, 1990, 4, 17);
		assertTrue(Natives.await("onBirthdayPicked 1990-05-17"));
		JniHelper.pickTime();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(21, 5);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The time is reported as a full date-time: the date part here is 2000-10-01, and 21 and 5
		// become 21:05:00.
		assertTrue(Natives.await("onTimePicked 2000-10-01 21:05:00"));
		JniHelper.pickGender();
		// Clicking item 1 of the gender list must report 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Natives.await("onGenderPicked 1"));
		JniHelper.pickText("名字", 10);
		Dialog text = ShadowDialog.getLatestDialog();
		// The text dialog's editor is the first child of its content view and starts with
		// pickText's first argument.
		EditText editor = (EditText) ((ViewGroup) text.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("名字", editor.getText().toString());
		editor.setText("小明");
		// Dismissing the dialog, not a button click, reports the edited text.
		text.dismiss();
		assertTrue(Natives.await("onTextPicked 小明"));
		assertEquals(1, Natives.calls().stream().filter(c -> c.startsWith("onBirthdayPicked")).count());
	}
}
