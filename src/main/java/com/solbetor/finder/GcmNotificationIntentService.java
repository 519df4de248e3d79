/*
 * Turns push-message extras into a system notification. onHandleIntent runs on the IntentService
 * worker thread and ignores intents without a message. When the title is missing, it uses the
 * app's label instead. showNotification builds a tap action that opens InitScreen and creates the
 * channel on Android O and later. It then posts the notification under a fixed id, so a newer
 * message replaces the one shown. cancelNotification clears that same id.
 */
package com.solbetor.finder;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.solbetor.finder.screens.InitScreen;
import com.solbetor.finder.utils.VerifyFields;

/**
 * Shows a push message as a notification. Tapping it starts the app with "start messages", so
 * the message list opens once the app is ready. cancelNotification removes it.
 */
public class GcmNotificationIntentService extends IntentService {

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Shared by notify and cancel, so there is at most one message notification at a time.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "messages";

	public GcmNotificationIntentService() {
		super("GcmNotificationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A restarted service can receive a null intent, which is handled here as "no extras".
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null && !VerifyFields.isNull(extras.getString(EXTRA_MESSAGE))) {
			String title = extras.getString(EXTRA_TITLE);
			showNotification(VerifyFields.isNull(title) ? getApplicationInfo().loadLabel(getPackageManager()).toString() : title,
				extras.getString(EXTRA_MESSAGE));
		}
	}

	@SuppressWarnings("deprecation")
	private void showNotification(String title, String message) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent open = new Intent(this, InitScreen.class);
		open.putExtra("start messages", true);
		// NEW_TASK is needed because the activity is started from a service context rather than an
		// activity.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and FLAG_UPDATE_CURRENT, the single pending intent is reused and its
		// extras are refreshed for each message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists changes nothing, so calling this on every
			// message is harmless.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.logo_action_bar)
			.setContentTitle(title)
			.setContentText(message)
			.setStyle(new Notification.BigTextStyle().bigText(message))
			.setContentIntent(contentIntent)
			.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public static void cancelNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
	}
}
