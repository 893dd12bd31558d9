/*
 * Shows the preference screen from an XML resource while keeping a binding to updaterService. The
 * binding made in onCreate fills myService through mConnection, and onDestroy releases it. On
 * back, if the binding has arrived and the service also runs as a started service, its onCreate is
 * called again directly.
 */
package pack.controls;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceActivity;

import java.util.Iterator;
import java.util.List;

import velneria.com.pack.R;

import pack.helpers.GlobalData;
import pack.helpers.SetPreferences;
import pack.services.updaterService;

public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetPreferences.Manager.loadLanguage();
		GlobalData.Manager.Init(this);
		addPreferencesFromResource(R.xml.preferences);
		Intent i = new Intent(this,updaterService.class);
		
		// BIND_AUTO_CREATE creates the service for this binding if it does not exist yet; the
		// service object arrives later, asynchronously, in onServiceConnected.
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// myService is null until the connection callback has run, and again after a disconnect.
		// The running check needs the service to be started, not only bound by this activity.
		if(myService != null && isServiceRunning(updaterService.class.getName())){
			myService.onCreate();	
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(mConnection);
	}
	/**
	 * Set and cleared only by mConnection.
	 */
	updaterService myService;
	 private ServiceConnection mConnection = new ServiceConnection() {

	        public void onServiceConnected(ComponentName className, 
	                                       IBinder binder) {
	        	
	            myService = ((updaterService.MyBinder) binder).getService();
	      
	        }

	        public void onServiceDisconnected(ComponentName className) {
	        	myService = null;
	        }
    };
    /**
     * Returns true only when a service with exactly this class name is listed as started. A
     * service that exists only because of a binding does not count, and an empty list gives false.
     */
    private boolean isServiceRunning(String serviceName) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
        Iterator<RunningServiceInfo> i = l.iterator();
        while (i.hasNext()) {
            RunningServiceInfo runningServiceInfo = i.next(); 
            if(runningServiceInfo.service.getClassName().equals(serviceName) && runningServiceInfo.started){
                serviceRunning = true;
                break;
            }
        }
        return serviceRunning;
    }
}
