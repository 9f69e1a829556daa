package com.eldetia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.eldetia.tv.coolacousticguitar.CoolAGuitarForTV;

/**
 * Receives the plan reminders that JniHelper.scheduleNotificationWithItem sets and posts a
 * notification with the alarm's title ("tltle") and text ("content"). Opening it starts
 * CoolAGuitarForTV with the action "toPlan".
 */
public class AlarmBroadCastReceiver extends BroadcastReceiver {
	private static final String TAG = "AlarmBroadCastReceiver";
	private static final String CHANNEL_ID = "plan";
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"ALARM_ACTION".equals(intent.getAction())) {
			return;
		}
		String title = intent.getStringExtra("tltle");
		String content = intent.getStringExtra("content");
		Log.i(TAG, "reminder " + title + " " + content);

		Intent open = new Intent(context, CoolAGuitarForTV.class);
		open.setAction("toPlan");
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
