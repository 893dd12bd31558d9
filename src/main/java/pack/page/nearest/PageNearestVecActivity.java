/*
 * Shows nearby vehicles either as a list or on a map, and two radio buttons switch between them by
 * toggling the visibility of the ListView and the CustomMapView. A NearestCars helper is built
 * from this activity and the diameter stored in SetPreferences; onResume reaches the map through
 * it, and onBackPressed stops its thread. Tapping a list row stores that car in GlobalData.Manager
 * and opens a QuickAction popup whose items launch the live-fleet map or compass screen. In map
 * mode an extra action-bar button flips between the preferred tile source and satellite tiles.
 */
package pack.page.nearest;

import Slm.BaseMap.CustomMapView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.markupartist.android.widget.ActionBar;

import velneria.com.pack.R;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import pack.activities.AboutActivity;
import pack.controls.Preferences;
import pack.helpers.GlobalData;
import pack.helpers.OpenStreetMapConstants;
import pack.helpers.SetPreferences;
import pack.page.live_fleet.PageLiveFleetCompassActivity;
import pack.page.live_fleet.PageLiveFleetMapActivity;

/**
 * Cette classe récupère les véhicules à proximité à fournir une vue
 * (liste ou carte)
 *
 */
public class PageNearestVecActivity extends Activity implements OpenStreetMapConstants {

	private ListView listView;
	private CustomMapView myMap;
	private QuickAction mQuickAction;
	/**
	 * Records which tile source the switchMap button last applied; false means the tile source
	 * from preferences.
	 */
	boolean IsSatellite = false ;
	ActionBar mActionBar;
	ActionBar.IntentAction switchMap ;
	private NearestCars nearestCars;

	private RadioButton checkList;
	private RadioButton checkMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetPreferences.Manager.loadLanguage();
		setContentView(R.layout.page_nearest_vec);
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		checkList = (RadioButton) findViewById(R.id.nearest_radio_list);
		checkMap = (RadioButton) findViewById(R.id.nearest_radio_map);
		// The search diameter is read once from preferences when the activity is created.
		nearestCars = new NearestCars(this, SetPreferences.Manager.getDiameter());

		myMap = (CustomMapView) findViewById(R.id.lvscMapView);

		// ---supprimant les markers des vecs ---------
		while (myMap.getMapView().getOverlays().size() != 1) {
			// Removes overlays from index 1 onward until only the first is left, so vehicle
			// markers left on the map view are cleared before this screen adds its own.
			myMap.getMapView().getOverlays().remove(1);
		}
		// Both calls ask for a redraw so the removed markers disappear at once.
		myMap.postInvalidate();
		myMap.invalidate();

		listView = (ListView) findViewById(R.id.nearest_cars_list);

		// The ids 0 and 1 given to these items are the values the action click listener below
		// switches on.
		ActionItem mapCarItem = new ActionItem(0, getText(R.string.showOnMap)
				.toString(), getResources().getDrawable(
						R.drawable.ico_action_map));
		ActionItem compassItem = new ActionItem(1, getText(R.string.Compass)
				.toString(), getResources().getDrawable(
						R.drawable.ico_action_streetview));
		// bascule entre la carte par défaut et la vue satellite
		switchMap = new  ActionBar.IntentAction(PageNearestVecActivity.this,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click swaps between the preferred tile source and "google_satellite" and
				// records the new state in IsSatellite.
				if(IsSatellite){
					myMap.SetTileSource(SetPreferences.Manager.getTileSource());
					IsSatellite = false ;
				}else{
					myMap.SetTileSource("google_satellite");
					IsSatellite = true ;
				}
			}
		}, R.drawable.ico_control_action_bar_satellite);
		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(mapCarItem);
		mQuickAction.addActionItem(compassItem);

		mQuickAction
		.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos,
					int actionId) {
				switch (actionId) {
				case 0:
					// Id 0 opens the live-fleet map for a result; GlobalData.Manager.actualCar has
					// already been set by the row click.
					GlobalData.Manager.LaunchActivityForResult(PageNearestVecActivity.this,PageLiveFleetMapActivity.class);
					break;
				case 1:
					GlobalData.Manager.LaunchActivity(PageNearestVecActivity.this,PageLiveFleetCompassActivity.class);
					break;
				default:
					break;
				}
			}
		});

		checkList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each radio listener unchecks the other button itself, so only one mode stays
				// checked.
				checkMap.setChecked(false);
				listView.setVisibility(View.VISIBLE);
				myMap.setVisibility(View.GONE);
				// List mode shows no actions in the action bar.
				mActionBar.removeAllActions();
			}
		});
		

		checkMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkList.setChecked(false);
				// Map mode sets GlobalData.Manager.isList to true, while a list row click below
				// sets it back to false.
				GlobalData.Manager.isList = true;
				listView.setVisibility(View.GONE);
				myMap.setVisibility(View.VISIBLE);
				mActionBar.removeAllActions();
				// Only map mode shows the satellite toggle; clearing the actions first keeps
				// repeated clicks from adding it twice.
				mActionBar.addAction(switchMap);
			}
		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				GlobalData.Manager.isList = false;
				GlobalData.Manager.isCar = true;
				// The row position is used as an index into GlobalData.Manager.actualListCar, so
				// the rows must follow that list's order.
				GlobalData.Manager.actualCar = GlobalData.Manager.actualListCar.get(position);
				mQuickAction.show(view);

			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds a dialog that cannot be cancelled by touching outside it; the positive button
		// opens the system location source settings and the negative button only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getText(R.string.MsgGPS)).setCancelable(false)
		.setPositiveButton(this.getText(R.string.MsgGPSANswer), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				final Intent gpsOptionsIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(gpsOptionsIntent);
			}
		});
		builder.setNegativeButton(this.getText(R.string.MsgGPSANswer2), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the preferred tile source on every resume, so a change made in Preferences
		// takes effect on return.
		nearestCars.getMyMap().getMap().SetTileSource(SetPreferences.Manager.getTileSource());
		if (nearestCars.getMyMap().getPrefs().getBoolean("showLocation", false))
			nearestCars.getMyMap().getLocationOverlay().disableMyLocation();
		// The compass is turned on only when the preference allows it.
		if (SetPreferences.Manager.isEnableCompass())
			nearestCars.getMyMap().getLocationOverlay().enableCompass();
		GlobalData.Manager.Init(this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Menu ids 0 and 1 match the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, this.getString(R.string.Setting));
		menu.add(0, 1, 0, this.getString(R.string.About));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case 0:
			GlobalData.Manager.LaunchActivity(this,Preferences.class);		
			break;
		case 1:
			GlobalData.Manager.LaunchActivity(this,AboutActivity.class);			
			break;

		default:
			// Other ids return false so they are left to default handling.
			handled = false;
			break;
		}

		return handled;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the NearestCars thread when the user leaves with the back key.
		nearestCars.stopThread();
		finish();
	}
}
