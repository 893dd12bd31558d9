/*
 * Lets the user place a new POI on a map. onCreate sets GlobalData.Manager.isDragableIconPOI,
 * centres a MyMapView wrapper, adds a marker for GlobalData.Manager.actualPOI and installs a
 * MapEventsOverlay with this activity as receiver, so a long press moves the POI through
 * setUpdatePosition. A checkbox switches the user location on or off. onPause saves scroll, zoom
 * and location and compass state to the map preferences and turns both off; onResume reapplies the
 * tile source and compass preference, and leaving with back clears the draggable flag.
 */
package pack.page.pios;

import Slm.BaseMap.CustomMapView;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.markupartist.android.widget.ActionBar;

import velneria.com.pack.R;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;

import pack.activities.AboutActivity;
import pack.controls.MyMapView;
import pack.controls.Preferences;
import pack.helpers.GlobalData;
import pack.helpers.OpenStreetMapConstants;
import pack.helpers.SetPreferences;

/**
 * Cette classe permet l'ajout d'un nouvelle POIs
 * 
 */
public class PageAddPOIActivity extends Activity implements
		OpenStreetMapConstants, MapEventsReceiver {

	private MyMapView lvscMap;
	CheckBox checkMyLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		GlobalData.Manager.Init(this);
		setContentView(R.layout.page_vierge_map);
		// Set before SetCreatNewPOIMark runs and cleared again in onBackPressed.
		GlobalData.Manager.isDragableIconPOI = true;


		// Map
		CustomMapView lvscMapView = (CustomMapView) findViewById(R.id.lvscMapView);

		lvscMap = new MyMapView(this, lvscMapView);

		// The map starts centred at latitude 36.70, longitude 3.20.
		lvscMap.SetCenterMap(new GeoPoint(36.70, 3.20));
		lvscMap.SetCreatNewPOIMark(GlobalData.Manager.actualPOI);
		// The overlay forwards taps to longPressHelper and singleTapUpHelper below and is appended
		// after the overlays already on the map.
		MapEventsOverlay mapevent = new MapEventsOverlay(this, this);
		lvscMap.getMap().getMapView().getOverlays().add(mapevent);

		checkMyLocation = (CheckBox) findViewById(R.id.checkMyLocation);

		final CheckBox check = checkMyLocation;
		checkMyLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (check.isChecked())
					lvscMap.EnableMyLocation();
				else
					lvscMap.DisableMyLocation();

			}
		});
		
		ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);


	}

	@Override
	protected void onPause() {
		// State is saved before the overlays are switched off, so showLocation and showCompass
		// keep the values the user had.
		final SharedPreferences.Editor edit = lvscMap.getPrefs().edit();
		edit.putInt("scrollX", lvscMap.getMap().getScrollX());
		edit.putInt("scrollY", lvscMap.getMap().getScrollY());
		edit.putInt("zoomLevel", lvscMap.getMap().getMapView().getZoomLevel());
		edit.putBoolean("showLocation", lvscMap.getLocationOverlay()
				.isMyLocationEnabled());
		edit.putBoolean("showCompass", lvscMap.getLocationOverlay()
				.isCompassEnabled());
		// commit writes the preferences synchronously before the overlays are turned off.
		edit.commit();
		lvscMap.getLocationOverlay().disableMyLocation();
		lvscMap.getLocationOverlay().disableCompass();
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// An IllegalArgumentException from SetTileSource is swallowed so the rest of onResume
		// still runs.
		try {
			lvscMap.getMap().SetTileSource(
					SetPreferences.Manager.getTileSource());
		} catch (IllegalArgumentException e) {

		}
		if (lvscMap.getPrefs().getBoolean("showLocation", false))
			lvscMap.getLocationOverlay().disableMyLocation();
		// The compass follows the preference on every resume.
		if (SetPreferences.Manager.isEnableCompass())
			lvscMap.getLocationOverlay().enableCompass();
		else
			lvscMap.getLocationOverlay().disableCompass();

		// Location is turned back on only when GPS is enabled and the box is still checked;
		// otherwise the box is unchecked so it matches the map.
		if (GlobalData.Manager.isEnableGPS() && checkMyLocation.isChecked())
			lvscMap.EnableMyLocation();
		else
			checkMyLocation.setChecked(false);
		
		GlobalData.Manager.Init(this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, 0, 0, this.getString(R.string.Setting));
		menu.add(0, 1, 0, this.getString(R.string.About));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean value = true;

		switch (item.getItemId()) {
		case 0:
			GlobalData.Manager.LaunchActivity(this,Preferences.class);		
			break;
		case 1:
			GlobalData.Manager.LaunchActivity(this,AboutActivity.class);			
			break;

		default:
			value = false;
			break;
		}

		return value;

	}

	@Override
	public boolean longPressHelper(IGeoPoint p) {
		// A long press hands the point to setUpdatePosition and returns its result as whether the
		// event was consumed.
		return lvscMap.setUpdatePosition(p);
	}

	@Override
	public boolean singleTapUpHelper(IGeoPoint p) {
		// Single taps are not consumed and pass on to other overlays.
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Cleared after the default back handling so later map screens do not treat the POI icon
		// as draggable.
		GlobalData.Manager.isDragableIconPOI = false;
		finish();
	}

}
