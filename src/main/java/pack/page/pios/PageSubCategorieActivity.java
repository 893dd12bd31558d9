/*
 * Shows the contents of the category in GlobalData.Manager.actualCategorie as one mixed list: its
 * subcategories first, then the POIs attached directly to it. A second list, pois, gathers the
 * POIs of each subcategory plus the direct ones and feeds the map view. Tapping a subcategory row
 * makes it the current category and opens the POI page. Tapping a POI row stores it in actualPOI
 * and opens a popup leading to the single-POI map page or the compass page. The list and map radio
 * buttons share isMapShown, and the satellite action is in the action bar only while the map is
 * shown.
 */
package pack.page.pios;

import Slm.BaseMap.CustomMapView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import pack.helpers.SetPreferences;
import pack.page.live_fleet.PageLiveFleetCompassActivity;

public class PageSubCategorieActivity extends Activity {
	private List<ACatPOI> list;
	private ListView listView;
	private RadioButton checkList, checkMap;
	private boolean isMapShown;
	private MyMapView myMap;
	private RelativeLayout rl;
	ActionBar mActionBar;
	ActionBar.IntentAction switchMap;
	boolean IsSatellite = false;

	private List<POIs> pois;

	private QuickAction mQuickAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalData.Manager.Init(this);
		GlobalData.Manager.isDragableIconPOI = false;
		GlobalData.Manager.isSubCat = false;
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

		TextView tv = (TextView) findViewById(R.id.namePage);
		// The title is the current category's name, so actualCategorie must be set before this
		// page starts.
		tv.setText(GlobalData.Manager.actualCategorie.name);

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
						// The ids match the ActionItem constructors above: 0 opens the map page
						// for actualPOI, 1 opens the compass page.
						switch (actionId) {
						case 0:
							GlobalData.Manager
									.LaunchActivityForResult(
											PageSubCategorieActivity.this,
											PagePOIsMapActivity.class);
							break;
						case 1:

							GlobalData.Manager.isCar = false;
							GlobalData.Manager
									.LaunchActivity(
											PageSubCategorieActivity.this,
											PageLiveFleetCompassActivity.class);

							break;
						}
					}
				});

		// Each subcategory contributes only its own POIs; deeper levels are not walked. Every
		// element here must be a Categorie and every child a POIs, or the casts throw
		// ClassCastException.
		list = GlobalData.Manager.actualCategorie.getSousCategorie();
		for (ACatPOI item : list) {
			Categorie cat = (Categorie) item;
			for (ACatPOI itemPOI : cat.getPOIs()) {
				pois.add((POIs) itemPOI);
			}
		}

		// The direct POIs are appended after the subcategories, to both lists. For example, two
		// subcategories with 3 and 1 POIs plus 2 direct POIs give 4 rows (2 categories, then 2
		// POIs) and 6 entries in pois. The map then centres on the last direct POI.
		if (GlobalData.Manager.actualCategorie.getPOIs().size() != 0) {
			for (ACatPOI po : GlobalData.Manager.actualCategorie.getPOIs()) {
				list.add(po);
				pois.add((POIs) po);
			}
		}

		listView = (ListView) findViewById(R.id.listViewCat);
		listView.setAdapter(new CategorieListAdapter(this,
				R.layout.item_categorie, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are told apart by their runtime type. The row is read from list by
				// position, which lines up with the rows because the adapter was built on list
				// itself.
				if (Categorie.class.isInstance(list.get(position))) {

					GlobalData.Manager.actualCategorie = (Categorie) list
							.get(position);
					GlobalData.Manager.LaunchActivity(
							PageSubCategorieActivity.this, PagePOIs.class);
				} else if (POIs.class.isInstance(list.get(position))) {

					GlobalData.Manager.actualPOI = (POIs) list.get(position);
					mQuickAction.show(view);
				}
			}
		});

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
						myMap.RemoveOverLays();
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
					// Tapping the map button while the map is already shown does nothing;
					// SetMapItems unchecks the list button, so only one of the two stays checked.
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

	private void SetMapItems() {
		// Marks every POI gathered in pois; when pois is empty, the map is only refreshed and
		// shown. The list button is unchecked here because the map handler does not do it itself.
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
		super.onBackPressed();
		GlobalData.Manager.isSubCat = false;
	}
}
