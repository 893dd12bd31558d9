/*
 * Long-running service that refreshes vehicles, alerts and POIs from the server and runs the daily
 * app-update check. onCreate sets up the shared managers in dependency order, registers a receiver
 * for the UPDATE_DATA action and schedules updateData on a Timer at the interval set in
 * preferences. A broadcast on that action triggers an immediate update on a new thread. The
 * update's result code is then broadcast on the UPDATE_NOTIFICATION action in the UPDATE_RESULT
 * extra. Updates can come from the timer thread or from a receiver-started thread.
 */
package pack.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import velneria.com.pack.R;
import velneria.com.pack.ServicesLinks;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pack.controls.HttpPostGet;
import pack.database.DatabaseManager;
import pack.database.TagsDB;
import pack.helpers.GlobalData;
import pack.helpers.JSONParser;
import pack.helpers.Loader;
import pack.helpers.SetPreferences;
import pack.page.alerts.Alert;

public class updaterService extends Service{

	/**
	 * Replaced in startTimerDB and cancelled in onDestroy.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Ensures the receiver is registered only once per instance.
	 */
	private boolean receiverRegistered;
	/**
	 * onBind returns this binder, so bound clients reach the service through getService().
	 */
	private final IBinder mBinder = new MyBinder();
	/**
	 * Result codes returned by updateData and broadcast as the UPDATE_RESULT extra.
	 */
	public static final int UPDATE_SUCCESS = 0 ;
	public static final int UPDATE_NETWORK_ERROR=-1;
	public static final int UPDATE_EXCEPTION=-2;

	/**
	 * Runs on the main thread, so checkUpdatedData moves the actual work to another thread.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{	
			checkUpdatedData(context);			
			Log.d("", "broadcast sent");
		}
	};

	public boolean IsOnline(){ 
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Also true while the network is only connecting, so requests may still fail afterwards.
		return ((cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting())); 
	}

	public class MyBinder extends Binder {
		public updaterService getService() {
			return updaterService.this;
		}
	}


	public class MyServiceBinder extends Binder {
		public updaterService getService() { 
			return updaterService.this;
		}
	}

	@Override
	public void onCreate() {	
		// Load  And Inializing 	 
		GlobalData.Manager.Init(this);
		SetPreferences.Manager.init(this,updaterService.class);
		SetPreferences.Manager.loadLanguage();
		SetPreferences.Manager.loadProfil();
		// The base URL comes from preferences, so this must follow the SetPreferences setup above.
		ServicesLinks.init(SetPreferences.Manager.getBaseUrl());
		DatabaseManager.init(this);
		// onCreate runs again when the settings are left; the receiver is registered once
		if (!receiverRegistered)
			this.registerReceiver(receiver, new IntentFilter("com.velneRia.UPDATE_DATA"));
		// Set after registration so that the guard above skips it next time.
		receiverRegistered = true;
		// Created once here and handed to the Timer in startTimerDB.
		timerTask = new TimerTask() {
			public void run() {
				updateData();
			}
		};

		// The first update runs only after one full period, not at creation.
		startTimerDB(); 
	}

	public int updateData(){
		// Stays UPDATE_NETWORK_ERROR when offline. Online, only ReLoadPois decides between success
		// and exception, because the update check and loadsAlerts handle their own errors.
		int statusReturned = UPDATE_NETWORK_ERROR;
		if (IsOnline()) {
			// ApkUpdater applies its own one-day limit, so running it every cycle still checks at
			// most daily.
			new ApkUpdater(getApplication()).run();
			loadsAlerts();
			JSONParser jsonparser = new JSONParser();
			try {
				jsonparser.ReLoadPois();
				statusReturned =  UPDATE_SUCCESS ;
			} catch (Exception e) {
				e.printStackTrace();
				statusReturned =  UPDATE_EXCEPTION;
			}
		}
		return statusReturned;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}
	void loadsAlerts() {
		String jsonText;
		Loader loader;
		JSONObject json;
		// The vehicle response is wrapped under TAG_CARS so that an array body can be parsed as a
		// JSONObject.
		jsonText = "{\""+TagsDB.TAG_CARS+"\":"
				+ HttpPostGet.Get(ServicesLinks.Vehicles) + "}";
		// The alert type count and date filter come from GlobalData and build the alerts link
		// below.
		int types = GlobalData.Manager.getTypeAlertsNumber();
		String date = GlobalData.Manager.getDateAlerts();
		List<Alert> alerts;
		try {
			json = new JSONObject(jsonText);
			loader = Loader.Manager;
			loader.UpdateCars(json);
			// With notifications enabled, alerts are fetched for the stored types and loaded with
			// LoadAlerts. Otherwise type 0 is requested and LoadAlertsByWatch is used.
			if (SetPreferences.Manager.isEnabledNotification()) {
				jsonText = "{\""+TagsDB.TAG_ALERTS+"\":"
						+ HttpPostGet.Get(ServicesLinks.getLinkAlerts(types,
								date)) + "}";
				json = new JSONObject(jsonText);
				alerts = (loader.LoadAlerts(json));
			} else {
				jsonText = "{\""+TagsDB.TAG_ALERTS+"\":"
						+ HttpPostGet.Get(ServicesLinks.getLinkAlerts(0,
								date)) + "}";
				json = new JSONObject(jsonText);
				alerts = (loader.LoadAlertsByWatch(json));
			}
			// Only the last alert in the list is notified, and only if it has a non-null title2.
			if (alerts != null && alerts.size() > 0) {
				int lastIndex = alerts.size() - 1;
				if (alerts.get(lastIndex).getTitle2() != null)
					GlobalData.Manager.Notification2(
							alerts.get(lastIndex).getTitle2(),
							alerts.get(lastIndex).getDescription(),
							GlobalData.Manager
									.SetBigImageStateAlert(alerts
											.get(lastIndex)
											.getType()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Other exceptions are discarded without logging.
			e.getMessage();
		}
	}
	/**
	 * Start DataBase Timer
	 * 
	 */

	private void startTimerDB() {
		// The preference is in minutes. Example: 15 gives 15*60*1000 = 900000 ms. A result of 0 or
		// less makes scheduleAtFixedRate throw IllegalArgumentException.
		int period = SetPreferences.Manager.getUpdateValue() * 60 * 1000;
		if (this.timer != null) {
			// Stops any earlier timer so that two schedules never run side by side.
			this.timer.cancel();
			this.timer.purge();
		}

		this.timer = new Timer();

		// The first run comes after one period, and later runs repeat at that fixed rate.
		this.timer.scheduleAtFixedRate(this.timerTask, period, period);
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		// run until explicitly stopped
		return Service.START_STICKY;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancelling stops future runs, while a run already in progress finishes.
		if(timer!=null)
			this.timer.cancel();
		this.unregisterReceiver(receiver);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	/**
	 * Compares actionName with service class names, so it expects a fully qualified class name.
	 * Only services started with startService count; merely bound ones do not.
	 */
	public static boolean isServiceRunning(Context ctx, String actionName) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (actionName.equals(service.service.getClassName()) == true) {
				if(service.started)
					return true;
			}
		}
		return false;
	}

	void checkUpdatedData(Context context){

		try{
			// Shown on the calling thread, which for the receiver is the main thread.
			Toast.makeText(context, R.string.updating, Toast.LENGTH_LONG).show();
			Thread th = new Thread(){
				@Override
				public void run(){
					Intent i = new Intent("com.velneRia.UPDATE_NOTIFICATION"); 
					// Each code is copied into the extra unchanged. Example: offline gives -1.
					switch(updateData()){
					case UPDATE_EXCEPTION:{
						i.putExtra("UPDATE_RESULT",UPDATE_EXCEPTION);
						break;
					}
					case UPDATE_NETWORK_ERROR:
						i.putExtra("UPDATE_RESULT",UPDATE_NETWORK_ERROR);
						break;
					case UPDATE_SUCCESS:
						i.putExtra("UPDATE_RESULT",UPDATE_SUCCESS);
						break;
					}
					// send update result
					sendBroadcast(i);
				}
			};
			// The thread broadcasts its result when done. Listeners must rely on that broadcast,
			// since this method returns at once.
			th.start();
		}
		catch(Exception exe){
			// Catches only failures of the toast or of starting the thread, not errors inside
			// updateData.
			exe.printStackTrace();
		}
	}
}
