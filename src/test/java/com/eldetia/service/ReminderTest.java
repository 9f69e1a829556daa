/*
 * Follows a reminder from scheduling to opening the plan screen, using Robolectric's alarm and
 * notification shadows. Two alarms are scheduled and the earliest is fired by hand. The
 * notification it posts is tapped, and the resulting intent is fed to a new activity. Finally
 * every alarm is cancelled.
 */
package com.eldetia.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import com.eldetia.jni.JniHelper;
import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	@Test
	public void remindThenOpenPlan() throws Exception {
		CoolAGuitarForTV game = Robolectric.buildActivity(CoolAGuitarForTV.class).setup().get();
		// scheduleNotificationWithItem takes seconds since the epoch, so the clock is divided by
		// 1000. One and two hours ahead keep both alarms in the future.
		long now = System.currentTimeMillis() / 1000;
		JniHelper.scheduleNotificationWithItem(now + 3600);
		JniHelper.scheduleNotificationWithItem(now + 7200);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, alarms.getScheduledAlarms().size());

		// Sending the PendingIntent only queues work, and idling the main looper lets the queued
		// work post its notification.
		alarms.getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		List<Notification> shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("计划", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("别忘了今天的减肥计划哦！", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Tapping the notification must start an activity with the toPlan action. A game built
		// from that intent must then report that it was opened from a notification.
		shown.get(0).contentIntent.send();
		Intent open = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals("toPlan", open.getAction());
		Robolectric.buildActivity(CoolAGuitarForTV.class, open).setup();
		assertTrue(CoolAGuitarForTV.fromNotification());

		// After unscheduling, the alarm shadow's list is empty.
		JniHelper.unscheduleAllNotification();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
