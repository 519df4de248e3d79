package com.solbetor.finder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push message from the push service (com.google.android.c2dm.intent.RECEIVE, sent
 * by a holder of com.google.android.c2dm.permission.SEND to apps that hold the app's C2D_MESSAGE
 * permission) and hands its extras to GcmNotificationIntentService, which shows them.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, GcmNotificationIntentService.class).putExtras(intent));
	}
}
