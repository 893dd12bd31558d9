/*
 * Shows the selected cars on a map, with a location checkbox and an action-bar button that
 * switches between satellite and preferred tiles. onCreate loads the language, initialises
 * GlobalData and marks either GlobalData's car list or its single car. Each tile-button click
 * first refreshes the map and makes it visible. onPause stores the map position, zoom and overlay
 * flags in the map's preferences and turns location and compass off. onResume reapplies the
 * preferred tile source, the compass setting and the checkbox state. The scroll and zoom callbacks
 * do nothing.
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

public class maptest extends Activity implements OpenStreetMapConstants,
MapListener
{
	private MyMapView 	lvscMap;
	private CheckBox 	checkMyLocation;
	/**
	 * True while satellite tiles are shown; false after onCreate, and flipped only by the
	 * action-bar click.
	 */
	private boolean isSatellite;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The language is loaded and GlobalData initialised before the layout is inflated.
		SetPreferences.Manager.loadLanguage();
		GlobalData.Manager.Init(this);
		
		setContentView(R.layout.page_live_fleet_map);
		
		isSatellite = false;
		
		// No MapListener is registered in this activity, so onScroll and onZoom are not attached
		// to the map here.
		lvscMap = new MyMapView(this,(CustomMapView) findViewById(R.id.lvscMapView));
		
		
	
		// isList chooses between GlobalData's car list and its single actualCar as the source of
		// markers.
		if (GlobalData.Manager.isList) { 
			
			lvscMap.SetCarsMark(GlobalData.Manager.actualListCar);
		} else { 
			
			lvscMap.SetCarMark(GlobalData.Manager.actualCar);
		}
		
		checkMyLocation = (CheckBox) findViewById(R.id.checkMyLocation);
		checkMyLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When GPS is off, the click calls turnGPSOnOff instead of changing the location
				// display.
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
				
								
				// Each click refreshes the map and forces it visible before changing tiles, so the
				// button also redraws a hidden map.
				lvscMap.Refresh();	
				
				lvscMap.getMap().setVisibility(View.VISIBLE);
				
				// Starting from false, the first click sets "google_satellite" and true; the next
				// click sets SetPreferences' tile source and false.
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
		// The overlay flags are saved before the two disable calls below, so they hold the user's
		// state rather than false.
		SharedPreferences.Editor edit = this.lvscMap.getPrefs().edit();
		edit.putInt("scrollX", this.lvscMap.getMap().getScrollX());
		edit.putInt("scrollY", this.lvscMap.getMap().getScrollY());
		edit.putInt("zoomLevel", this.lvscMap.getMap().getMapView().getZoomLevel());
		edit.putBoolean("showLocation", this.lvscMap.getLocationOverlay().isMyLocationEnabled());
		edit.putBoolean("showCompass", this.lvscMap.getLocationOverlay().isCompassEnabled());

		edit.commit();

		// Location and compass are off while paused; onResume re-enables them from the preferences
		// and the checkbox.
		this.lvscMap.getLocationOverlay().disableMyLocation();
		this.lvscMap.getLocationOverlay().disableCompass();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// isSatellite is not reset here. After a resume while on satellite, the next click applies
		// the preferred source again, and the one after shows satellite.
		this.lvscMap.getMap().SetTileSource(SetPreferences.Manager.getTileSource());
		
		// restore the state of the buttons:
		if (this.lvscMap.getPrefs().getBoolean("showLocation", false))
			this.lvscMap.getLocationOverlay().disableMyLocation();

		// The compass state comes from SetPreferences, not from the saved showCompass value.
		if (SetPreferences.Manager.isEnableCompass())
			this.lvscMap.getLocationOverlay().enableCompass();
		else
			this.lvscMap.getLocationOverlay().disableCompass();

		// Location is restored only when GPS is on and the box is still checked; otherwise the box
		// is unchecked to match.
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
		// Ids 0 and 1 are the values that onOptionsItemSelected switches on.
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
			
		// Unknown ids return false so that default menu handling applies.
		return false;
	}
	
	@Override
	public boolean onScroll(ScrollEvent event) {
		
		// Does nothing and returns false, so scroll events are not consumed.
		return false;
	}

	@Override
	public boolean onZoom(ZoomEvent event) {
		
		// Zoom events are likewise ignored and not consumed.
		return false;
	}
	
	
}
