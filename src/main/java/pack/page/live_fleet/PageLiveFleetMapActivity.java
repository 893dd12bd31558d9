/*
 * Shows the selected cars as markers on a map, with a checkbox for the user's own location and an
 * action-bar button that switches map tiles. onCreate loads the language, initialises GlobalData,
 * builds a MyMapView around the layout's CustomMapView and draws either the car list or the single
 * car held in GlobalData. onPause saves the map position, zoom and overlay flags to the map's
 * preferences and turns location and compass off. onResume turns them back on from the compass
 * setting and the checkbox. Scroll and zoom events only redraw the wrapper view.
 */
package pack.page.live_fleet;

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

public class PageLiveFleetMapActivity extends Activity implements OpenStreetMapConstants,
MapListener
{
	private MyMapView 	lvscMap;
	private CheckBox 	checkMyLocation;
	private CustomMapView lvscMapView;
	/**
	 * True while the satellite tiles are shown; onCreate sets it to false and only the action-bar
	 * click flips it.
	 */
	private boolean isSatellite;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both run before setContentView, so the layout is inflated after the language has been
		// loaded.
		SetPreferences.Manager.loadLanguage();
		GlobalData.Manager.Init(this);
		
		setContentView(R.layout.page_live_fleet_map);
		
		isSatellite = false;
		
		lvscMapView = (CustomMapView) findViewById(R.id.lvscMapView);
		// Registering the activity is what routes map scroll and zoom events to onScroll and
		// onZoom below.
		lvscMapView.getMapView().setMapListener(this);
		lvscMap = new MyMapView(this,lvscMapView);
		
		// Existing overlays are cleared and the map refreshed before any markers are added.
		lvscMap.RemoveOverLays();
		lvscMap.Refresh();	
		// isList picks the source: actualListCar for several cars (NearestCars sets both fields),
		// otherwise the single actualCar.
		if (GlobalData.Manager.isList) { 
			
			lvscMap.SetCarsMark(GlobalData.Manager.actualListCar);
		} else { 
			lvscMap.SetCarMark(GlobalData.Manager.actualCar);
		}
		
		checkMyLocation = (CheckBox) findViewById(R.id.checkMyLocation);
		checkMyLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With GPS off, a click does not change the location display; it calls
				// turnGPSOnOff, and the checkbox keeps whatever state the click gave it.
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
		
		
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.addAction(new ActionBar.IntentAction(this, new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	
		    	// Each click swaps the source: from the start (false) the first click shows
		    	// "google_satellite" and sets true, and the second restores the tile source from
		    	// SetPreferences and sets false.
		    	if(isSatellite){
		    		lvscMap.getMap().SetTileSource(SetPreferences.Manager
							.getTileSource());
		    		isSatellite = false ;
		    	}
		    	else
		    	{	lvscMap.getMap().SetTileSource(
						"google_satellite");
		    		isSatellite = true ;
		    	}
			}			
		}, R.drawable.ico_control_action_bar_satellite));
		

	}
	 
	@Override
	protected void onPause() {
		// The flags are read before disableMyLocation and disableCompass below, so the saved
		// values reflect the state the user had.
		SharedPreferences.Editor edit = this.lvscMap.getPrefs().edit();
		edit.putInt("scrollX", this.lvscMap.getMap().getScrollX());
		edit.putInt("scrollY", this.lvscMap.getMap().getScrollY());
		edit.putInt("zoomLevel", this.lvscMap.getMap().getMapView().getZoomLevel());
		edit.putBoolean("showLocation", this.lvscMap.getLocationOverlay().isMyLocationEnabled());
		edit.putBoolean("showCompass", this.lvscMap.getLocationOverlay().isCompassEnabled());

		edit.commit();

		// Location and compass stay off while the activity is paused; onResume decides whether to
		// enable them again.
		this.lvscMap.getLocationOverlay().disableMyLocation();
		this.lvscMap.getLocationOverlay().disableCompass();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// restore the state of the buttons:
		if (this.lvscMap.getPrefs().getBoolean("showLocation", false))
			this.lvscMap.getLocationOverlay().disableMyLocation();

		// The compass follows the SetPreferences setting, not the saved showCompass flag.
		if (SetPreferences.Manager.isEnableCompass())
			this.lvscMap.getLocationOverlay().enableCompass();
		else
			this.lvscMap.getLocationOverlay().disableCompass();

		// Location comes back only if GPS is still on and the box is still checked; otherwise the
		// box is cleared so it matches the map.
		if (GlobalData.Manager.isEnableGPS() && checkMyLocation.isChecked())
			this.lvscMap.EnableMyLocation();
		else
			checkMyLocation.setChecked(false);
		
		ProgressHandler.Manager.init(this);
		GlobalData.Manager.Init(this);
		
	}

	
	/************************************ MENU ***************************************************/
	
	/* Creates the menu items as we want it*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the cases that onOptionsItemSelected matches.
		menu.add(0, 0, 0, this.getString(R.string.Setting));
		menu.add(0, 1, 0, this.getString(R.string.About));
		return super.onCreateOptionsMenu(menu);
	}

	/* Handles item selections*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    	case 0:
	    		//Launches the Preferences activity
	    		GlobalData.Manager.LaunchActivity(this, Preferences.class);
	            return true;
	        
	    	case 1:
	    		GlobalData.Manager.LaunchActivity(this, AboutActivity.class);
	    		return true;
	    }	
			
		// Any other id returns false, leaving the item to default handling.
		return false;
	}
	
	@Override
	public boolean onScroll(ScrollEvent event) {
		
		// Redraws the CustomMapView wrapper on each scroll; returning false leaves the event
		// unconsumed.
		lvscMapView.invalidate();
		return false;
	}

	@Override
	public boolean onZoom(ZoomEvent event) {
		
		
		// Same redraw on each zoom change.
		lvscMapView.invalidate();
		return false;
	}
	
	
	
	
}
