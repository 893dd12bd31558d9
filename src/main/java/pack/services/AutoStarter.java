/*
 * Starts updaterService on any broadcast it receives. The intent's action is never checked.
 */
package pack.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * this class is used to auto start a service when system start
 */
public class AutoStarter extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, updaterService.class);
		context.startService(serviceIntent);
	}
}
