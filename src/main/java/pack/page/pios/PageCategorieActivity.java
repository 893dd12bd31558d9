/*
 * Lists the top-level categories from the database and lets the user switch between that list and
 * a map of every POI. Tapping a category stores it in GlobalData.Manager.actualCategorie. It then
 * opens the subcategory page, or the POI page directly when the category is described as "Default
 * Category". The two radio buttons toggle the list and map views through the shared isMapShown
 * flag. The satellite action is added to the action bar only while the map is shown, and all
 * actions are removed on return to the list.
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

import com.markupartist.android.widget.ActionBar;

import velneria.com.pack.R;

import java.util.ArrayList;
import java.util.List;

import pack.controls.MyMapView;
import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.helpers.SetPreferences;

public class PageCategorieActivity extends Activity {
	private List<ACatPOI> list;
	private ListView listView;
	private RadioButton checkList, checkMap;
	boolean IsSatellite = false;
	private boolean isMapShown;
	private MyMapView myMap;
	private RelativeLayout rl;
	ActionBar actionBar;
	ActionBar.IntentAction switchMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		SetPreferences.Manager.loadLanguage();
		GlobalData.Manager.Init(this);
		// The global flags are set before the layout is inflated; isSubCat is true while this page
		// is in front and is cleared as soon as a category is picked.
		GlobalData.Manager.isSubCat = true;
		GlobalData.Manager.isDragableIconPOI = false;
		setContentView(R.layout.page_categorie);
		
		actionBar = (ActionBar) findViewById(R.id.actionbar);

		switchMap = new ActionBar.IntentAction(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// IsSatellite records which source is active, so each tap alternates
						// between the preferred tile source and "google_satellite".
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

		// Categories are copied into an ACatPOI list because that is the element type the adapter
		// takes; list positions therefore match the rows, which the click handler relies on.
		list = new ArrayList<ACatPOI>();
		for(Categorie cat : DatabaseManager.instance.getCategories()){
			list.add(cat);
		}
		
		listView = (ListView) findViewById(R.id.listViewCat);
		listView.setAdapter(new CategorieListAdapter(this,
				R.layout.item_categorie, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				GlobalData.Manager.isSubCat = false;

				GlobalData.Manager.actualCategorie = (Categorie) list.get(position);
				// Only a category whose description equals "Default Category" exactly, case
				// included, skips the subcategory page.
				if (!GlobalData.Manager.actualCategorie.getDescription()
						.equals("Default Category")) {
					GlobalData.Manager.LaunchActivity(
							PageCategorieActivity.this,
							PageSubCategorieActivity.class);
				} else {
					GlobalData.Manager.LaunchActivity(
							PageCategorieActivity.this, PagePOIs.class);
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
					// isMapShown is true while the map is shown. Tapping the already active mode
					// does nothing.
					if (isMapShown) {
						isMapShown = false;
						checkMap.setChecked(false);
						listView.setVisibility(View.VISIBLE);
						myMap.RemoveOverLays();
						myMap.getMap().setVisibility(View.GONE);
						rl.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.linear_color));
						actionBar.removeAllActions();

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
						actionBar.addAction(switchMap);

						SetMapItems();
					}
				}
			}
		});

	}

	/**
	 * Loads every POI in the database and clears the old overlays. When there is at least one POI,
	 * it centres on the last one and marks them all; with three POIs the centre is pois.get(2).
	 * With none, the map is only refreshed and shown empty. The list button is unchecked here
	 * because the map handler does not do it itself.
	 */
	private void SetMapItems() {
		System.gc();
		List<POIs> pois = DatabaseManager.instance.getAllPOIsItems();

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
	protected void onResume() {

		super.onResume();
		GlobalData.Manager.Init(this);
	}

}
