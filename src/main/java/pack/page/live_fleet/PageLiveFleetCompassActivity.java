/*
 * Shows a radar pointing to the selected car or, when GlobalData.Manager.isCar is false, to the
 * selected point of interest, with a bubble of its details. RadarView receives orientation sensor
 * readings and GPS and network location updates only while the activity is resumed; onPause
 * unregisters both and stops the sweep. On create it offers to open location settings if GPS is
 * off, and stores metric units in the "radar" preferences.
 */
package pack.page.live_fleet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import velneria.com.pack.R;

import pack.activities.AboutActivity;
import pack.controls.Preferences;
import pack.controls.RadarView;
import pack.helpers.GlobalData;
import pack.helpers.ProgressHandler;
import pack.helpers.SetPreferences;

public class PageLiveFleetCompassActivity extends Activity {

	private static final String PREF_METRIC = "metric";
	private static final String RADAR = "radar";

	/**
	 * Set in onCreate and used in onResume and onPause to register and unregister the radar.
	 */
	private static SensorManager mSensorManager;
	private static LocationManager mLocationManager;

	/**
	 * 0 ms and 0 m ask for location updates as often as each provider delivers them.
	 */
	private static final int LOCATION_UPDATE_INTERVAL_MILLIS = 0;
	private static final int LOCATION_UPDATE_INTERVAL_M = 0;

	private RadarView mRadar;

	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SetPreferences.Manager.loadLanguage();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.page_live_fleet_compass);

		mRadar = (RadarView) findViewById(R.id.radar);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			buildAlertMessageNoGps();
		}

		// Private preferences file named "radar", holding the metric flag.
		mPrefs = getSharedPreferences(RADAR, Activity.MODE_PRIVATE);

		// Units are always metric here; the choice is saved and passed on to the radar.
		setUseMetric(true);

		final ImageView stateImage = (ImageView) findViewById(R.id.bubble_image);
		final TextView textDriver = (TextView) findViewById(R.id.bubble_title);
		final TextView textDate = (TextView) findViewById(R.id.bubble_date);
		final TextView textVitesse = (TextView) findViewById(R.id.bubble_vitesse);
		final TextView textAdresse = (TextView) findViewById(R.id.bubble_adresse);

		mRadar.setDistanceView((TextView) findViewById(R.id.distance));

		// isCar is set when a car row is tapped in the fleet list; the target is given in
		// microdegrees (E6 coordinates).
		if (GlobalData.Manager.isCar) {

			mRadar.setTarget(
					GlobalData.Manager.actualCar.getPosition().getLatitudeE6(),
					GlobalData.Manager.actualCar.getPosition().getLongitudeE6());

			stateImage.setImageBitmap(GlobalData.Manager
					.GetCarIconMarker(GlobalData.Manager.actualCar));
			textDriver
					.setText(GlobalData.Manager.actualCar.getNameDriver()
							+ " - "
							+ GlobalData.Manager.actualCar.getNameCar());
			textDate.setText(GlobalData.Manager.actualCar.getDate()
					.toLocaleString());
			// Speed is shown with a fixed km/h suffix.
			textVitesse.setText(GlobalData.Manager.actualCar.getVitesse()
					+ "km/h");
			textAdresse.setText(GlobalData.Manager.actualCar.getAdresse());

		} else {

			// A point of interest has no date or speed, so those fields are hidden.
			mRadar.setTarget(
					GlobalData.Manager.actualPOI.getPosition().getLatitudeE6(),
					GlobalData.Manager.actualPOI.getPosition().getLongitudeE6());

			stateImage.setImageResource(GlobalData.Manager
					.getIDCAtPOI(GlobalData.Manager.actualPOI));
			textDriver.setText(GlobalData.Manager.actualPOI.getName());
			textDate.setVisibility(View.GONE);
			textVitesse.setVisibility(View.GONE);
			textAdresse.setText(GlobalData.Manager.actualPOI.getAddress());
		}

	}

	private void buildAlertMessageNoGps() {
		// The dialog cannot be dismissed with back; yes opens the location settings and no just
		// closes it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.gps_not_enable_msg)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog, final int id) {
								startActivity(new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// mRadar gets orientation readings at game rate while the screen is visible.
		mSensorManager.registerListener(mRadar, SensorManager.SENSOR_ORIENTATION,
				SensorManager.SENSOR_DELAY_GAME);

		mRadar.startSweep();

		// GPS and network providers both feed the same radar listener.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				LOCATION_UPDATE_INTERVAL_MILLIS, LOCATION_UPDATE_INTERVAL_M,
				mRadar);

		mLocationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER,
				LOCATION_UPDATE_INTERVAL_MILLIS, LOCATION_UPDATE_INTERVAL_M,
				mRadar);

		// Re-binds the shared progress and global helpers to this activity on each resume.
		ProgressHandler.Manager.init(this);
		GlobalData.Manager.Init(this);

		mRadar.viewCachedLocation();
	}

	@Override
	protected void onPause() {

		// Undoes each registration made in onResume, in the same pairing.
		mSensorManager.unregisterListener(mRadar);

		mLocationManager.removeUpdates(mRadar);

		mRadar.stopSweep();

		super.onPause();
	}

	/**
	 * Saves the flag with a synchronous commit, then applies it to the radar.
	 */
	private void setUseMetric(final boolean useMetric) {
		final SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(PREF_METRIC, useMetric);
		editor.commit();
		mRadar.setUseMetric(useMetric);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Ids 0 and 1 are matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.Setting));
		menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.About));

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {
		case 0:
			handled = true;
			GlobalData.Manager.LaunchActivity(this, Preferences.class);

			break;
		case 1:
			handled = true;
			GlobalData.Manager.LaunchActivity(this, AboutActivity.class);
			break;
		}

		// Returns false for any other item id.
		return handled;

	}

}
