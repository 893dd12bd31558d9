/*
 * Polls for notification data once a minute on a background timer thread, starting immediately,
 * and keeps the latest result in a static array shared by every instance and call.
 */
package com.lanroria.RPmob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationFormat extends RelativeLayout {
	private static Timer timer;
	private static long UPDATE_INTERVAL = 60000;
	private static long DELAY_INTERVAL = 0;
	private static String[] notificationData;

	public NotificationFormat(Context c) {
		super(c);
	}

	public static void activate_notifications(Context ctx, String id) {
		final Context c = ctx;
		final String id_app = id;

		timer = new Timer();

		timer.scheduleAtFixedRate(new TimerTask() {
			@SuppressWarnings("static-access")
			public void run() {
				try {

					// The context handed to activate_notifications must be an Activity for this
					// cast to work. Any exception in the tick is caught and logged, so the timer
					// keeps firing on later ticks.
					Functions f = new Functions(c, id_app, (Activity) c);

					notificationData = new String[4];
					notificationData = f.getNotification();

				} catch (Exception e) {
					Log.d("EXCEPTION", "gg");
				}
			}
		}, DELAY_INTERVAL, UPDATE_INTERVAL);

	}
}
