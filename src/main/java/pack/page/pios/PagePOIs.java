/*
 * Shows the POIs of the category in GlobalData.Manager.actualCategorie as a searchable list or as
 * map marks, reusing the category page layout. Picking a row stores the POI in
 * GlobalData.Manager.actualPOI and opens a popup. Its two actions lead to the single-POI map page
 * or to the compass page. The list and map radio buttons toggle visibility through isMapShown, and
 * the satellite action is in the action bar only while the map is shown.
 */
package pack.page.pios;

import Slm.BaseMap.CustomMapView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import velneria.com.pack.R;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import pack.controls.MyMapView;
import pack.helpers.GlobalData;
import pack.helpers.OpenStreetMapConstants;
import pack.helpers.SetPreferences;
import pack.page.live_fleet.PageLiveFleetCompassActivity;

public class PagePOIs extends Activity implements OpenStreetMapConstants {
	private List<POIs> pois;
	private List<ACatPOI> list;
	private ListView listView;
	private EditText search;
	private RadioButton checkList, checkMap;
	private boolean isMapShown;
	private MyMapView myMap;
	private RelativeLayout rl;
	ActionBar mActionBar;
	ActionBar.IntentAction switchMap;
	boolean IsSatellite = false;

	private QuickAction mQuickAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		GlobalData.Manager.isDragableIconPOI = false;
		GlobalData.Manager.Init(this);
		setContentView(R.layout.page_categorie);

		mActionBar = (ActionBar) findViewById(R.id.actionbar);

		switchMap = new ActionBar.IntentAction(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (IsSatellite) {
							myMap.getMap().SetTileSource(
									SetPreferences.Manager.getTileSource());
							IsSatellite = false;
						} else {
							myMap.getMap().SetTileSource("google_satellite");
							IsSatellite = true;
						}

					}
				}, R.drawable.ico_control_action_bar_satellite);

		pois = new ArrayList<POIs>();
		search = (EditText) findViewById(R.id.searchPOI);
		search.setVisibility(View.VISIBLE);

		TextView tv = (TextView) findViewById(R.id.namePage);
		tv.setText("POIs");

		// Every entry of the category's POI list must be a POIs, since each one is cast when
		// copied into pois; any other ACatPOI subtype would throw ClassCastException here.
		list = GlobalData.Manager.actualCategorie.getPOIs();

		for (ACatPOI item : list) {
			pois.add((POIs) item);
		}

		listView = (ListView) findViewById(R.id.listViewCat);
		listView.setAdapter(new CategorieListAdapter(this,
				R.layout.item_categorie, list));
		// The listener uses mQuickAction, which is only created further down; this works because
		// row clicks can only arrive after onCreate has finished.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// actualPOI is set before the popup opens, because the map page reads actualPOI
				// when it starts. The row is read from the adapter shown, which a search replaces.
				GlobalData.Manager.actualPOI = (POIs) parent.getItemAtPosition(position);
				mQuickAction.show(view);

			}
		});

		ActionItem showPoiOnMapItem = new ActionItem(0, getText(
				R.string.showOnMap).toString(), getResources().getDrawable(
				R.drawable.ico_action_map));
		ActionItem compassItem = new ActionItem(1, getText(R.string.Compass)
				.toString(), getResources().getDrawable(
				R.drawable.ico_action_streetview));

		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(showPoiOnMapItem);
		mQuickAction.addActionItem(compassItem);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// The action ids are the first constructor arguments of the two
						// ActionItems above: 0 opens the map page for the chosen POI, 1 opens the
						// compass page.
						switch (actionId) {
						case 0:
							GlobalData.Manager.LaunchActivityForResult(
									PagePOIs.this, PagePOIsMapActivity.class);
							break;
						case 1:

							GlobalData.Manager.isCar = false;
							GlobalData.Manager.LaunchActivity(PagePOIs.this,
									PageLiveFleetCompassActivity.class);

							break;
						}
					}
				});

		// Searchengine is called after the list view has its adapter and click listener, and it is
		// passed the same row layout and the same pois the list was built from.
		GlobalData.Manager.Searchengine(search, pois, listView,
				R.layout.item_categorie, POIs.class);

		checkList = (RadioButton) findViewById(R.id.car_radio_list);
		checkMap = (RadioButton) findViewById(R.id.car_radio_map);

		rl = (RelativeLayout) findViewById(R.id.bottomView);

		CustomMapView lvscMapView = (CustomMapView) findViewById(R.id.lvscMapView);
		myMap = new MyMapView(this, lvscMapView);

		checkList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checkList.isChecked()) {
					if (isMapShown) {
						isMapShown = false;
						checkMap.setChecked(false);
						listView.setVisibility(View.VISIBLE);
						// Unlike the other pages, the overlays are not removed when leaving the
						// map. SetMapItems calls RemoveOverLays before marking again, so switching
						// back rebuilds the marks.
						myMap.getMap().setVisibility(View.GONE);
						rl.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.linear_color));
						mActionBar.removeAllActions();
					}

				}
			}
		});

		checkMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checkMap.isChecked()) {
					if (!isMapShown) {
						isMapShown = true;
						listView.setVisibility(View.GONE);
						rl.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.linear_color));
						SetMapItems();
						mActionBar.addAction(switchMap);
					}

				}

			}
		});
	}

	/**
	 * The marks come from pois, and the centre is its last element; with five POIs that is
	 * pois.get(4). An empty category leaves the map without marks and without recentring.
	 * Unchecking the list button here keeps the two radio buttons exclusive.
	 */
	private void SetMapItems() {
		System.gc();

		myMap.RemoveOverLays();

		if (pois.size() != 0) {
			GlobalData.Manager.isList = true;
			myMap.SetCenter(pois.get(pois.size() - 1).getPosition());
			myMap.SetPOIsMark(pois);
		}

		myMap.Refresh();
		myMap.getMap().setVisibility(View.VISIBLE);
		checkList.setChecked(false);
	}

	@Override
	public void onBackPressed() {
		// isSubCat is restored to true only when this page is left with the back button, matching
		// the value the category page sets for itself.
		super.onBackPressed();
		GlobalData.Manager.isSubCat = true;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Init is called again with this activity on each resume, since the map and compass pages
		// opened from here call Init with themselves when they start.
		GlobalData.Manager.Init(this);
	}

}
