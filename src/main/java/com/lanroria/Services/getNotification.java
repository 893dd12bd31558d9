/*
 * Unbound service that, once created, checks every minute on a timer thread whether more than five
 * hours have passed since a time stored in default shared preferences, and if so asks Functions
 * for a notification. The app id and activity it passes come from static fields that
 * setMainActivity fills, so that call has to come before the service is created. Destroying the
 * service cancels the timer.
 */
package com.lanroria.Services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.lanroria.RPmob.Functions;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class getNotification extends Service {

	private Timer timer = new Timer();
	private long UPDATE_INTERVAL = 60000;
	private static long DELAY_INTERVAL = 0;
	private static String Id_app;

	public static Activity MAIN_ACTIVITY;

	public static void setMainActivity(Activity activity, String id) {
		MAIN_ACTIVITY = activity;
		Id_app = id;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		_startService();
	}

	private void _startService() {
		timer = new Timer();

		timer.scheduleAtFixedRate(new TimerTask() {

			public void run() {

				final String LAST_DATE_KEY = "last_date";

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				// With no stored time the default 0 makes the gap the whole time since the epoch,
				// so the first tick always fetches.
				long last_milis = prefs.getLong(LAST_DATE_KEY, 0);

				Date lastDate = new Date(last_milis);

				Calendar cal = Calendar.getInstance();

				Date currDate = new Date();
				currDate.setTime(cal.getTimeInMillis());

				// fetch a notification when more than five hours have passed
				if ((cal.getTimeInMillis() - last_milis) > (5 * 1000 * 60 * 60)) {
					Functions f = new Functions(getBaseContext(), Id_app,
							MAIN_ACTIVITY);
					f.getNotification();
				}

			}
		}, DELAY_INTERVAL, UPDATE_INTERVAL);

	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public void onProviderDisabled(String provider) {
	}

	public void onDestroy() {
		_shutdownService();
		super.onDestroy();
	}

	private void _shutdownService() {
		if (timer != null)
			timer.cancel();

	}

}
