/*
 * Shows GlobalData's current alert as a marker on a map. onCreate applies the stored language
 * before inflating the layout, clears and refreshes the map, places the marker, and wires a
 * location checkbox and a satellite-toggle action. onPause saves scroll, zoom and overlay flags to
 * the map's preferences and turns location and compass off. onResume restores the tile source and
 * compass, then rebinds ProgressHandler and GlobalData to this activity. Scroll and zoom events
 * only redraw the map view.
 */
package pack.page.alerts;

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

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

import pack.activities.AboutActivity;
import pack.controls.MyMapView;
import pack.controls.Preferences;
import pack.helpers.GlobalData;
import pack.helpers.OpenStreetMapConstants;
import pack.helpers.ProgressHandler;
import pack.helpers.SetPreferences;

public class PageALertMapActivity extends Activity implements
		OpenStreetMapConstants, MapListener {

	private MyMapView lvscMap;
	private CustomMapView lvscMapView;
	private CheckBox checkMyLocation;
	private boolean isSatellite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load language Setting
		SetPreferences.Manager.loadLanguage();
		
		GlobalData.Manager.Init(this);

		// Comes after loadLanguage so the inflated strings use the stored language.
		setContentView(R.layout.page_live_fleet_map);
        
		isSatellite = false;

		lvscMapView = (CustomMapView) this.findViewById(R.id.lvscMapView);

		// Routes scroll and zoom events to onScroll and onZoom below.
		lvscMapView.getMapView().setMapListener(this);

		lvscMap = new MyMapView(this, lvscMapView);

		lvscMap.RemoveOverLays();

		// Overlays are removed and the map refreshed before the alert marker is added.
		lvscMap.Refresh();
		// Display Alerte Mark
		lvscMap.SetAlertMark(GlobalData.Manager.actualAlert);
		// Location CheckBox
		checkMyLocation = (CheckBox) this.findViewById(R.id.checkMyLocation);
		// With GPS on, the checkbox turns my-location on or off; with GPS off, the click only
		// calls turnGPSOnOff.
		checkMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (GlobalData.Manager.isEnableGPS()) {
					if (checkMyLocation.isChecked()) {
						lvscMap.EnableMyLocation();
					} else {
						lvscMap.DisableMyLocation();
					}
				} else {
					GlobalData.Manager.turnGPSOnOff();
				}
			}
		});

		// Action bar
		ActionBar bar = (ActionBar) this.findViewById(R.id.actionbar);
		// isSatellite tracks which source is showing so one action toggles between satellite tiles
		// and the preferred source.
		bar.addAction(new ActionBar.IntentAction(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isSatellite true means satellite tiles are showing. The next click restores the
				// tile source from preferences.
				if (isSatellite == true) {
					lvscMap.getMap().SetTileSource(
							SetPreferences.Manager.getTileSource());
					isSatellite = false;
				} else {
					lvscMap.getMap().SetTileSource("google_satellite");
					isSatellite = true;
				}

			}
		}, R.drawable.ico_control_action_bar_satellite));

	}

	@Override
	protected void onPause() {
		// store center/zoom in preferences
		final SharedPreferences.Editor edit = lvscMap.getPrefs().edit();
		// Scroll and zoom are saved in the map's own preferences, not SetPreferences.
		edit.putInt("scrollX", lvscMap.getMap().getScrollX());
		edit.putInt("scrollY", lvscMap.getMap().getScrollY());
		edit.putInt("zoomLevel", lvscMap.getMap().getMapView().getZoomLevel());
		edit.putBoolean("showLocation", lvscMap.getLocationOverlay()
				.isMyLocationEnabled());
		edit.putBoolean("showCompass", lvscMap.getLocationOverlay()
				.isCompassEnabled());
		edit.commit();

		// Location and compass stay off while paused.
		lvscMap.getLocationOverlay().disableMyLocation();
		lvscMap.getLocationOverlay().disableCompass();

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// TileSource
		lvscMap.getMap().SetTileSource(SetPreferences.Manager.getTileSource());

		if (lvscMap.getPrefs().getBoolean("showLocation", false)) {
			lvscMap.getLocationOverlay().disableMyLocation();
		}

		// The compass follows the preference on every resume.
		if (SetPreferences.Manager.isEnableCompass()) {
			lvscMap.getLocationOverlay().enableCompass();
		} else {
			lvscMap.getLocationOverlay().disableCompass();
		}

		// Location is re-enabled only when GPS is on and the box is still checked; otherwise the
		// box is cleared to match.
		if (GlobalData.Manager.isEnableGPS() && checkMyLocation.isChecked()) {
			lvscMap.EnableMyLocation();
		} else {
			checkMyLocation.setChecked(false);
		}

		// Rebinds both singletons so handler messages and dialogs target this activity.
		ProgressHandler.Manager.init(this);
		GlobalData.Manager.Init(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, getString(R.string.Setting));
		menu.add(0, 1, 0, getString(R.string.About));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 0:
			GlobalData.Manager.LaunchActivity(this, Preferences.class);
			break;
		case 1:
			GlobalData.Manager.LaunchActivity(this, AboutActivity.class);
			break;
		default:
			// Unknown ids return false so the item is not treated as handled.
			result = false;
			break;
		}
		return result;
	}

	@Override
	public boolean onScroll(ScrollEvent arg0) {
		// Redraws the wrapper view on every scroll and returns false.
		lvscMapView.invalidate();
		return false;
	}

	@Override
	public boolean onZoom(ZoomEvent arg0) {
		lvscMapView.invalidate();
		return false;
	}


}
