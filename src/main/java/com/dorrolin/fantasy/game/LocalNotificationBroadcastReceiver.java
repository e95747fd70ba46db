/*
 * Builds and posts a notification from the extras of the broadcast: the title from appname, the
 * text from content and icons by resource id. A tap opens the activity named by classname. The
 * index extra is both the PendingIntent request code and the notification id, so a later broadcast
 * with the same index replaces the earlier notification and updates its intent.
 */
package com.dorrolin.fantasy.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "localnotification";

	@Override
	public void onReceive(Context context, Intent intent) {
		String classname = intent.getStringExtra("classname");
		String content = intent.getStringExtra("content");
		String appname = intent.getStringExtra("appname");
		int index = intent.getIntExtra("index", 0);
		int largeicon = intent.getIntExtra("largeiconid", 0);
		int smallicon = intent.getIntExtra("smalliconid", 0);
		// iconid defaults to largeiconid. The small icon is smalliconid when non-zero, else this
		// value, so with only largeiconid set it serves as both.
		int icon = intent.getIntExtra("iconid", largeicon);
		Log.d("LocalNotification", "onReceive " + intent.getAction() + " " + content);

		Intent open;
		try {
			open = new Intent(context, Class.forName(classname));
		} catch (Exception e) {
			e.printStackTrace();
			// A missing or unknown classname, including null, lands here and opens the app's
			// launch activity instead.
			open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendIntent = PendingIntent.getActivity(context, index, open, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists only updates its name, so this can run on
			// every broadcast.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appname, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setContentTitle(appname)
				.setContentText(content)
				.setSmallIcon(smallicon != 0 ? smallicon : icon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendIntent);
		if (largeicon != 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeicon));
		}
		nm.notify(index, builder.build());
	}
}
