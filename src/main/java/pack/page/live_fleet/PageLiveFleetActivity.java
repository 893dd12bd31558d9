/*
 * Shows the fleet's cars either as a paged list or as markers on a map, switched by two radio
 * buttons. Cars come from DatabaseManager: listCars feeds the status filter and the search engine,
 * while GlobalData.Manager.actualListCar holds what the list or map currently shows. The filter
 * dialog and the prev/next footer replace actualListCar, then rebuild the list adapter or the map
 * overlays. Tapping a row stores that car in GlobalData.Manager.actualCar and opens a quick-action
 * popup that opens the map or compass screen or toggles the car's watch flag, which is saved back
 * to the database. Map position, zoom and location overlay state are written to the map's
 * preferences on pause and restored on resume.
 */
package pack.page.live_fleet;

import Slm.BaseMap.CustomMapView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.markupartist.android.widget.ActionBar;

import velneria.com.pack.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import pack.activities.AboutActivity;
import pack.controls.ItemDialog;
import pack.controls.ItemDialogAdapter;
import pack.controls.MyMapView;
import pack.controls.Preferences;
import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.helpers.OpenStreetMapConstants;
import pack.helpers.ProgressHandler;
import pack.helpers.SetPreferences;

public class PageLiveFleetActivity extends Activity implements
		OpenStreetMapConstants {

	// Global var
	private int limit, offset;
	private RadioButton checkList, checkMap;
	/**
	 * Tracks which view is showing, so a tap on the radio button that is already selected does
	 * nothing.
	 */
	private boolean isMapShown;
	private EditText searchFleet;
	private List<Car> listCars;
	// btn prev, next
	protected boolean isNextBtn;
	private ListView listView; // list cars
	// this variables is to traduce the status;
	private String connected, disconnected, orange, parking, disParking,
			orangeParking, black;
	private MyMapView myMap;
	/**
	 * True while satellite tiles are shown; the switchMap action flips it on each tap.
	 */
	boolean isSatelliteMap = false;
	private RelativeLayout bottomView;
	// Action bar
	private QuickAction mQuickAction;
	ActionBar actionBar;
	/**
	 * Action bar buttons: list mode shows only filtre, map mode shows filtre and switchMap.
	 */
	ActionBar.IntentAction filtre, switchMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SetPreferences.Manager.loadLanguage();
		
		setContentView(R.layout.page_live_fleet);
		
		GlobalData.Manager.Init(this);

		limit = 50;
		offset = 0;

		// Initializing global components & variables
		searchFleet = (EditText) findViewById(R.id.searchFleet);

		checkList = (RadioButton) findViewById(R.id.car_radio_list);
		checkMap = (RadioButton) findViewById(R.id.car_radio_map);

		bottomView = (RelativeLayout) findViewById(R.id.bottomView);
		myMap = new MyMapView(this, (CustomMapView) findViewById(R.id.lvscMapView));

		actionBar = (ActionBar) findViewById(R.id.actionbar);

		// Ids 0 and 1 are matched by actionId in the listener below; the watch item with id 2 is
		// added on each row tap.
		ActionItem mapCarItem = new ActionItem(0, getText(R.string.showOnMap)
				.toString(), getResources().getDrawable(
				R.drawable.ico_action_map));
		ActionItem compassItem = new ActionItem(1, getText(R.string.Compass)
				.toString(), getResources().getDrawable(
				R.drawable.ico_action_streetview));

		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(mapCarItem);
		mQuickAction.addActionItem(compassItem);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction quickAction, int pos,
					int actionId) {

				// Dispatch is on actionId, not on pos, so it does not depend on the order of the
				// popup's items.
				switch (actionId) {

				case 0:// on map
					GlobalData.Manager.LaunchActivityForResult(PageLiveFleetActivity.this,
							PageLiveFleetMapActivity.class);
					break;
				case 1:// on compass
					GlobalData.Manager.LaunchActivity(PageLiveFleetActivity.this,
							PageLiveFleetCompassActivity.class);
					break;
				case 2:// watch

					// Case 2 flips the car's watch flag, shows or hides the is_Watch mark in the
					// popup's launcher view, and persists the car.
					ImageView img = (ImageView) mQuickAction
							.getLauncherQuickAction()
							.findViewById(R.id.is_Watch);

					if (GlobalData.Manager.actualCar.isWatch()) {
						img.setVisibility(View.GONE);
						GlobalData.Manager.actualCar.setWatch(false);
					} else {
						img.setVisibility(View.VISIBLE);
						GlobalData.Manager.actualCar.setWatch(true);
					}
					
					
					// Redraws the existing rows so the tapped row's watch mark updates without
					// building a new adapter.
					listView.invalidateViews();
					
					DatabaseManager.instance.updateCarItem(GlobalData.Manager.actualCar);

					break;
				}
			}
		});

		// recuperer les status de la langue pour les traluire pour la recherche
		connected = getString(R.string.stateVecConnected);
		disconnected = getString(R.string.stateVecDisconnected);
		orange = getString(R.string.stateVecOrange);
		parking = getString(R.string.stateVecParking);
		disParking = getString(R.string.stateDisParking);
		orangeParking = getString(R.string.stateOrangeParking);
		black = getString(R.string.stateBlack);

		// All cars in the database, used as the source for the status filter and the search
		// engine.
		listCars = DatabaseManager.instance.getAllCarItems();

		// The first page: up to 50 cars starting at offset 0.
		GlobalData.Manager.actualListCar = DatabaseManager.instance.getSkipCarWith(limit,
				offset);

		// initializing listView
		listView = (ListView) findViewById(R.id.cars_list);

		// Load the footer layot from XML
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.btn_next_prev, null);

		Button btnPrev = (Button) ll.findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				isNextBtn = false;
				new LoadMoreListView().execute();
			}
		});

		Button btnNext = (Button) ll.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				isNextBtn = true;
				new LoadMoreListView().execute();
			}
		});

		// Add the footer layout to the listView; it is no item, so a tap on it is no item click
		listView.addFooterView(ll, null, false);

		// The footer is added above, before this setAdapter call, which older Android versions
		// require for footers.
		listView.setAdapter(new CarListAdapter(this, R.layout.live_fleet_car_itemlist,
				GlobalData.Manager.actualListCar));

		// on click on itmList, show action
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				GlobalData.Manager.isList = false;
				GlobalData.Manager.isCar = true;

				// position indexes actualListCar directly; the footer cannot fire item clicks, so
				// position stays within the list.
				GlobalData.Manager.actualCar = GlobalData.Manager.actualListCar.get(position);

				String label;
				int icon;

				// custum button
				if (GlobalData.Manager.actualCar.isWatch()) {
					icon = R.drawable.ico_action_watch_desable;
					label = getString(R.string.unwatched);
				} else {
					icon = R.drawable.ico_action_watch;
					label = getString(R.string.watched);
				}

				// The watch item is rebuilt on each tap so its label and icon match the car's
				// current flag. On the first tap the popup has 2 items and one is added; on later
				// taps it has 3, so index 2 is removed first, keeping the count at 3.
				if (mQuickAction.getSize() == 3) {
					mQuickAction.removeActionItem(2);
				}

				mQuickAction.addActionItem(new ActionItem(2,
						label, getResources().getDrawable(icon)));

				mQuickAction.show(v);

			}
		});

		// radio button list
		checkList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Acts only when switching from the map back to the list, so repeated taps in list
				// mode do nothing.
				if (checkList.isChecked() && isMapShown == true) {
					isMapShown = false;
					checkMap.setChecked(false);
					// visibility
					searchFleet.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					myMap.getMap().setVisibility(View.GONE);

					bottomView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.linear_color));

					// A new adapter over actualListCar, so a filter chosen while the map was
					// showing also applies to the list.
					refreshCarsOnList();

					// action bar management
					actionBar.removeAllActions();
					actionBar.addAction(filtre);

				}
			}
		});

		// radio button map
		checkMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Acts only when switching from the list to the map.
				if (checkMap.isChecked() && isMapShown == false) {
					isMapShown = true;
					// visibility
					searchFleet.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);

					bottomView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.linear_color));

					refreshCarsOnMap();

					// action bar manegement
					actionBar.removeAllActions();
					actionBar.addAction(filtre);
					actionBar.addAction(switchMap);
				}

			}
		});

		// Search engine
		GlobalData.Manager.Searchengine(searchFleet, listCars, listView,
				R.layout.live_fleet_car_itemlist, Car.class);

		// Dialogue creating
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// this is for cutomise dialogue
		filtre = new ActionBar.IntentAction(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order of these items is the index handed to filterCarsByStatus: 0 all, 1
				// connected, 2 disconnected, 3 orange, 4 parking, 5 disconnected parking, 6 orange
				// parking, 7 black.
				List<ItemDialog> items = new ArrayList<ItemDialog>();
				items.add(new ItemDialog(getText(R.string.PoisAll).toString(),
						R.drawable.ico_poi_area));

				items.add(new ItemDialog(getString(R.string.Connect),
						R.drawable.circle_green_notification));
				items.add(new ItemDialog(getString(R.string.Disconnect),
						R.drawable.circle_red_notification));
				items.add(new ItemDialog(getString(R.string.stateVecOrange),
						R.drawable.circle_yellow_notification));
				items.add(new ItemDialog(getString(R.string.stateVecParking),
						R.drawable.circle_blue_notification));
				items.add(new ItemDialog(getString(R.string.stateDisParking),
						R.drawable.parking_disconnect_notification));
				items.add(new ItemDialog(
						getString(R.string.stateOrangeParking),
						R.drawable.parking_orange_notification));
				items.add(new ItemDialog(getString(R.string.stateBlack),
						R.drawable.black));


				builder.setTitle(getString(R.string.FilterBy));
				builder.setAdapter(
						new ItemDialogAdapter(PageLiveFleetActivity.this,
								R.layout.popup_page_fleetlive_filtre, items),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// item is the tapped row's position in items, which selects the
								// filter case.
								filterCarsByStatus(item);

								if (checkList.isChecked())
									refreshCarsOnList();

								if (checkMap.isChecked())
									refreshCarsOnMap();

							}
						});

				AlertDialog alert = builder.create();
				alert.show();

			}
		}, R.drawable.ico_control_action_bar_filter);

		// The screen starts in list mode, so only the filter action is added here.
		actionBar.addAction(filtre);

		// instantiating
		switchMap = new ActionBar.IntentAction(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving satellite mode goes back to the tile source chosen in preferences.
				if (isSatelliteMap) {
					myMap.getMap().SetTileSource(SetPreferences.Manager.getTileSource());
					isSatelliteMap = false;
				} else {
					myMap.getMap().SetTileSource("google_satellite");
					isSatelliteMap = true;
				}
			}
		}, R.drawable.ico_control_action_bar_satellite);

	}

	/**
	 * Index 0 shows every car in listCars in reverse natural order; indices 1 to 7 keep only cars
	 * whose state equals the matching localized status text. Case 0 sorts listCars itself, because
	 * actualListCar then refers to that same list. An index outside 0–7 leaves actualListCar
	 * unchanged.
	 */
	private void filterCarsByStatus(int idItem) {
		// fonction for filter
		switch (idItem) {
		case 0:

			GlobalData.Manager.actualListCar = listCars;
			Collections.sort(GlobalData.Manager.actualListCar,
					Collections.reverseOrder());

			break;
		case 1:

			GlobalData.Manager.actualListCar = SelectWhere(connected);

			break;
		case 2:

			GlobalData.Manager.actualListCar = SelectWhere(disconnected);

			break;
		case 3:

			GlobalData.Manager.actualListCar = SelectWhere(orange);

			break;
		case 4:

			GlobalData.Manager.actualListCar = SelectWhere(parking);

			break;
		case 5:

			GlobalData.Manager.actualListCar = SelectWhere(disParking);

			break;
		case 6:

			GlobalData.Manager.actualListCar = SelectWhere(orangeParking);

			break;
		case 7:

			GlobalData.Manager.actualListCar = SelectWhere(black);

			break;
		}
	}

	/**
	 * Returns a new list of the cars whose state text equals state, in reverse natural order; empty
	 * when none match. States must be in the same language as the loaded strings to match.
	 */
	private List<Car> SelectWhere(String state) {

		final List<Car> list = new ArrayList<Car>();
		for (Car car : listCars) {

			if (car.getState().equals(state)) {

				list.add(car);
			}
		}

		Collections.sort(list, Collections.reverseOrder());
		return list;
	}

	// recharger la liste
	private void refreshCarsOnList() {

		// Builds a new adapter each time, since actualListCar may now be a different list object.
		listView.setAdapter(new CarListAdapter(this, R.layout.live_fleet_car_itemlist,
				GlobalData.Manager.actualListCar));
	}

	// refresh map about car
	private void refreshCarsOnMap() {
		System.gc();

		// Old markers are removed first so cars dropped by a new filter disappear from the map.
		myMap.RemoveOverLays();

		// With an empty list the map is neither recentered nor marked, but is still refreshed and
		// shown.
		if (GlobalData.Manager.actualListCar.size()>0) {
			GlobalData.Manager.isList = true;

			// The map centers on the last car of the current list.
			final Car lastCar = GlobalData.Manager.actualListCar
					.get(GlobalData.Manager.actualListCar.size() - 1);

			myMap.SetCenter(lastCar.getPosition());
			myMap.SetCarsMark(GlobalData.Manager.actualListCar);
			
		}

		myMap.Refresh();
		myMap.getMap().setVisibility(View.VISIBLE);
		// Keeps the list button unchecked while the map is showing.
		checkList.setChecked(false);

	}

	@Override
	public void onBackPressed() {

		// Requests garbage collection, then closes the screen.
		Runtime runtime = Runtime.getRuntime();
		runtime.gc();

		finish();
	}

	@Override
	protected void onPause() {

		// Saves the map's scroll, zoom and location overlay flags so onResume and later visits can
		// restore them.
		final SharedPreferences.Editor edit = myMap.getPrefs().edit();

		edit.putInt("scrollX", myMap.getMap().getScrollX());
		edit.putInt("scrollY", myMap.getMap().getScrollY());
		edit.putInt("zoomLevel",
				myMap.getMap().getMapView().getZoomLevel());

		edit.putBoolean("showLocation",
				myMap.getLocationOverlay().isMyLocationEnabled());
		edit.putBoolean("showCompass",
				myMap.getLocationOverlay().isCompassEnabled());
		// commit writes synchronously, so the values are stored before the overlays are disabled
		// below.
		edit.commit();

		// Stops location and compass updates while the screen is not visible.
		myMap.getLocationOverlay().disableMyLocation();

		myMap.getLocationOverlay().disableCompass();

		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// tilSources
		myMap.getMap().SetTileSource(SetPreferences.Manager.getTileSource());

		// Location follows the flag saved in onPause, while the compass follows the current
		// setting instead.
		if (myMap.getPrefs().getBoolean("showLocation", false))
			myMap.getLocationOverlay().enableMyLocation();

		// compass
		if (SetPreferences.Manager.isEnableCompass())
			myMap.getLocationOverlay().enableCompass();
		else
			myMap.getLocationOverlay().disableCompass();

		// Re-binds the shared progress and global helpers to this activity on each resume.
		ProgressHandler.Manager.init(this);
		GlobalData.Manager.Init(this);

	}

	// menu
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

	// loads the previous or next page of cars
	private class LoadMoreListView extends AsyncTask<Void, Void, Void> {

		/**
		 * The progress indicator is shown before the page change and dismissed in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {

			ProgressHandler.Manager.ShowProgress();

		}

		@Override
		protected Void doInBackground(Void... unused) {

			// The page change is posted to the UI thread because it replaces listView's adapter
			// and updates this activity's fields.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isNextBtn) {

						// Example with limit 50 and 120 cars: offsets go 0, 50, 100; one more next
						// gives 150, which is at least 120, so it goes back to 100.
						offset += limit;

						// Next on the last page stays there.
						if (offset >= DatabaseManager.instance.getCarsCount())
							offset -= limit;

					} else {

						// Prev on the first page gives -50, which is clamped to 0.
						offset -= limit;

						if (offset < 0) {
							offset = 0;
						}

					}

					// listCars is replaced with just this page, so later status filters work on
					// this page only.
					listCars = DatabaseManager.instance.getSkipCarWith(limit, offset);

					GlobalData.Manager.actualListCar = listCars;

					listView.setAdapter(new CarListAdapter(PageLiveFleetActivity.this,
							R.layout.live_fleet_car_itemlist,
							GlobalData.Manager.actualListCar));

				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			ProgressHandler.Manager.DismissShowProgress();

		}
	}
}
