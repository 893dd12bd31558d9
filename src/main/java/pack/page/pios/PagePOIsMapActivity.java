/*
 * Shows the single POI held in GlobalData.Manager.actualPOI on a map, titled with its name, so
 * actualPOI must be set before this page starts. A checkbox turns the user's location on and off.
 * Two action bar actions switch to satellite tiles and open the add-POI page. onPause saves the
 * map's scroll, zoom, location and compass state into the map's preferences and switches location
 * and compass off. onResume reapplies the tile source and compass setting, and turns location back
 * on only when GPS is enabled and the checkbox is checked.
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
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import velneria.com.pack.R;

import org.osmdroid.util.GeoPoint;

import pack.activities.AboutActivity;
import pack.controls.MyMapView;
import pack.controls.Preferences;
import pack.helpers.GlobalData;
import pack.helpers.OpenStreetMapConstants;
import pack.helpers.SetPreferences;

public class PagePOIsMapActivity extends Activity implements
		OpenStreetMapConstants {
	private MyMapView lvscMap;
	CheckBox checkMyLocation;

	boolean isSatellite = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		GlobalData.Manager.Init(this);
		setContentView(R.layout.page_pois_map);
		CustomMapView lvscMapView = (CustomMapView) findViewById(R.id.lvscMapView);
		lvscMap = new MyMapView(this, lvscMapView);

		lvscMap.RemoveOverLays();
		lvscMap.Refresh();
		lvscMap.SetCenterMap(new GeoPoint(36.7, 3.2));
		lvscMap.SetPOIMark(GlobalData.Manager.actualPOI);

		checkMyLocation = (CheckBox) findViewById(R.id.checkMyLocation);
		TextView namePage = (TextView) findViewById(R.id.namePage);
		namePage.setText(GlobalData.Manager.actualPOI.name);
		// check is a final local copy of the checkbox, so the anonymous listener below can read
		// it.
		final CheckBox check = checkMyLocation;
		checkMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check.isChecked() == true) {
					lvscMap.EnableMyLocation();
				} else {
					lvscMap.DisableMyLocation();
				}
			}
		});

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

		actionBar.addAction(new ActionBar.IntentAction(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isSatellite records which source is active, so each tap alternates
						// between the preferred tile source and "google_satellite".
						if (isSatellite) {
							lvscMap.getMap().SetTileSource(
									SetPreferences.Manager.getTileSource());
							isSatellite = false;
						} else {
							lvscMap.getMap()
									.SetTileSource("google_satellite");
							isSatellite = true;
						}

					}
				}, R.drawable.ico_control_action_bar_satellite));
		// Opens this POI on the page where it can be moved or removed.
		actionBar.addAction(new ActionBar.IntentAction(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GlobalData.Manager.LaunchActivity(PagePOIsMapActivity.this, PageAddPOIActivity.class);
					}
				}, R.drawable.ico_control_action_bar_add));
	}

	@Override
	protected void onPause() {
		// The state is committed before location and compass are disabled, so the saved flags
		// record what was on while the page was visible.
		SharedPreferences.Editor editor = lvscMap.getPrefs().edit();
		editor.putInt("scrollX", lvscMap.getMap().getScrollX());
		editor.putInt("scrollY", lvscMap.getMap().getScrollY());
		editor.putInt("zoomLevel", lvscMap.getMap().getMapView().getZoomLevel());
		editor.putBoolean("showLocation",
				lvscMap.getLocationOverlay().isMyLocationEnabled());
		editor.putBoolean("showCompass", lvscMap.getLocationOverlay()
				.isCompassEnabled());
		editor.commit();

		lvscMap.getLocationOverlay().disableMyLocation();
		lvscMap.getLocationOverlay().disableCompass();

		// super.onPause runs last, after the state is saved and the overlay is switched off.
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// An IllegalArgumentException from setting the preferred tile source is dropped, so resume
		// still goes on to set up the compass and location.
		try {
			lvscMap.getMap().SetTileSource(
					SetPreferences.Manager.getTileSource());
		} catch (IllegalArgumentException e) {

		}

		if (lvscMap.getPrefs().getBoolean("showLocation", false))
			lvscMap.getLocationOverlay().disableMyLocation();

		if (SetPreferences.Manager.isEnableCompass() == true)
			lvscMap.getLocationOverlay().enableCompass();
		else
			lvscMap.getLocationOverlay().disableCompass();

		// If GPS is off or the box is unchecked, the box is cleared so the checkbox never shows
		// location as on when it was not enabled.
		if (GlobalData.Manager.isEnableGPS() == true
				&& checkMyLocation.isChecked() == true)
			lvscMap.EnableMyLocation();
		else
			checkMyLocation.setChecked(false);

		GlobalData.Manager.Init(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the two cases that onOptionsItemSelected handles.
		menu.add(0, 0, 0, getString(R.string.Setting));
		menu.add(0, 1, 0, getString(R.string.About));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 0:
			GlobalData.Manager.LaunchActivity(PagePOIsMapActivity.this,
					Preferences.class);
			break;
		case 1:
			GlobalData.Manager.LaunchActivity(PagePOIsMapActivity.this,
					AboutActivity.class);
			break;
		// Any other id returns false, so the platform's default handling applies to that item.
		default:
			result = false;
			break;
		}
		return result;
	}

}
