/*
 * Checks whether the server offers a newer app version than the installed one and, if so, posts a
 * notification that opens ApkUpdaterActivity. run() allows at most one check per periodicTime,
 * using a timestamp kept in the default SharedPreferences. check() turns both the installed
 * versionName and the raw server response into comparable integers through decodeVersion.
 * NotifyNewUpdate builds and posts the notification. The timestamp is saved even when check()
 * throws, so a failed check is not retried until a full period has passed.
 */
package pack.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import velneria.com.pack.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import pack.activities.ApkUpdaterActivity;

public class ApkUpdater {
	Context mContext;
	/**
	 * Minimum gap in milliseconds between two checks: one day.
	 */
	long periodicTime=DateUtils.DAY_IN_MILLIS;
	//http request to get correct version
	public static String getVersionUrl="http://203.0.113.1:2014/Api/AutoUpdate?pkg=%s";
	/**
	 * The context is used for preferences, the package manager, resources and the notification
	 * service.
	 */
	public ApkUpdater(Context c){
		this.mContext=c;
	}
	/**
	 * run the task
	 */
	public void run(){
		SharedPreferences SharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The default of -1 makes the first difference larger than a day, so the first call always
		// checks.
		long lastCheckTime = SharedPrefs.getLong("check_for_app_update_time", -1);
		long currentTime=System.currentTimeMillis();
		// Example: last check at T, now T plus 23 hours, so nothing happens; at T plus 25 hours
		// the check runs. If the clock is set back, the difference is negative and checks stop
		// until it catches up.
		if( currentTime - lastCheckTime > periodicTime ){
			try {
				check();
			} catch (Exception e) {
				// Package lookup, network and NumberFormatException failures all end here, are
				// printed and are swallowed.
				e.printStackTrace();
			}
			// Written after every attempt, whether it succeeded or not, which starts a new one-day
			// wait.
			SharedPreferences.Editor edit = SharedPrefs.edit();
			edit.putLong("check_for_app_update_time", currentTime);
			edit.commit();
		}
	}
	/**
	 * check new update 
	 * @throws PackageManager.NameNotFoundException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	void check() throws PackageManager.NameNotFoundException, ClientProtocolException, IOException{
		// get package info for the app
		PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		//decode the version code fro current apk
		int currentVersion=decodeVersion(pInfo.versionName);
		//get correct version from server
		int remoteVersion=decodeVersion(getHttpResponseAsString(String.format(getVersionUrl, mContext.getPackageName())));
		//check between current and correct version
		if(remoteVersion != -1 && currentVersion != -1 && remoteVersion > currentVersion)
			NotifyNewUpdate();
	}
	/**
	 * decode version from string to integer
	 * @param versionName
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	int decodeVersion(String versionName) throws PackageManager.NameNotFoundException{
		//remove unused characters..
		String[] indices = versionName.replace("\"", "").replace(".", ",").split(",");
		 // Fewer than two parts returns -1, and check() treats -1 as unknown and never notifies.
		 if (indices.length < 2)
			 return -1;
		 // Quotes are stripped, and dots and commas both split parts. Example: "1.19" becomes
		 // 1*100+19 = 119, and "\"2.3\"" becomes 203. A third part is ignored, so "1.2.3" gives
		 // 102. A non-numeric part throws NumberFormatException.
		 return Integer.parseInt(indices[0])*100 + Integer.parseInt(indices[1]);
	}
	/**
	 * get http request as string
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String getHttpResponseAsString(String url) throws ClientProtocolException, IOException{
		// No timeouts are set on these params.
		HttpParams httpParameters = new BasicHttpParams();
		DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParameters);
		HttpGet mHttpGet = new HttpGet(url);
		mHttpGet.setHeader("Accept-Encoding", "gzip"); 
		mHttpGet.setHeader("Cache-Control", "no-cache"); 
		// The status code is not checked, so whatever body comes back is passed to decodeVersion.
		HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
		// The whole body is taken as the version text, which may be wrapped in quotes.
		return EntityUtils.toString(mHttpResponse.getEntity());
	}
	/**
	 * show a notification when a new update is available
	 */
	private final void NotifyNewUpdate(){
		String ns = Context.NOTIFICATION_SERVICE;
		final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
		// The app name serves as the ticker and as the title.
		int icon = R.drawable.icon;
		CharSequence tickerText = mContext.getResources().getString(R.string.app_name);
		long when = System.currentTimeMillis();
		Notification.Builder builder = new Notification.Builder(mContext).setSmallIcon(icon).setTicker(tickerText).setWhen(when);

		CharSequence contentText = "Click here to download";
		// The target is set by package and class name, so a tap opens ApkUpdaterActivity in this
		// app.
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(mContext.getPackageName(), ApkUpdaterActivity.class.getName());

		// A fixed ID means a repeat notification replaces the earlier one instead of stacking.
		final int NOTIFICATION_ID = 123456;

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

		// The notification is removed once the user taps it.
		builder.setAutoCancel(true);
		Notification notification = builder.setContentTitle(tickerText).setContentText(contentText).setContentIntent(contentIntent).build();
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
}
