/*
 * Lists the cars stored in the database and opens a quick-action popup when a row is tapped, with
 * choices to show the car on the map, open the compass screen or toggle whether the car is
 * watched. The row click stores the tapped car in GlobalData.Manager.actualCar, and the popup
 * listener then acts on that shared field, so a row must be tapped before any action runs. The
 * same car list and list view are also handed to the shared search helper.
 */
package pack.page.reports;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import velneria.com.pack.R;

import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.helpers.SetPreferences;
import pack.page.live_fleet.Car;
import pack.page.live_fleet.PageLiveFleetCompassActivity;
import pack.page.live_fleet.PageLiveFleetMapActivity;
import pack.page.route_replay.RouteReplayListAdapter;

public class PageReportActivity extends Activity
{

	private EditText searchVec;
	/**
	 * Loaded once in onCreate and shared by the adapter and the search helper.
	 */
	private List<Car> listCars;
	private ListView listView;
	private QuickAction mQuickAction;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SetPreferences.Manager.loadLanguage();
		setContentView(R.layout.page_reports);
		GlobalData.Manager.Init(this);
		searchVec = (EditText) findViewById(R.id.searchVec);

		// The first ActionItem argument is the action id that the listener switches on: 0 map, 1
		// report, 2 nearest, 3 compass/watch.
		ActionItem mapCarItem = new ActionItem(0, getText(R.string.showOnMap).toString(), getResources().getDrawable(
				R.drawable.ico_action_map));

		ActionItem repportPoisItem = new ActionItem(1, getText(R.string.PoisReport).toString(), getResources()
				.getDrawable(R.drawable.ico_action_details));

		ActionItem nearestCarItem = new ActionItem(2, "Nearest", getResources().getDrawable(R.drawable.ico_action_streetview));
		ActionItem watchItem = new ActionItem(3, getText(R.string.Compass).toString(), getResources().getDrawable(
				R.drawable.ico_action_streetview));
		mQuickAction = new QuickAction(this);

		mQuickAction.addActionItem(mapCarItem);
		mQuickAction.addActionItem(repportPoisItem);
		mQuickAction.addActionItem(nearestCarItem);
		mQuickAction.addActionItem(watchItem);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{

			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId)
			{
				// Matching on actionId rather than pos keeps each case bound to its item even
				// after the watch item is removed and appended again on a row tap.
				switch (actionId)
				{
				case 0:

					GlobalData.Manager.LaunchActivityForResult(PageReportActivity.this, PageLiveFleetMapActivity.class);
					break;

				case 2:
					GlobalData.Manager.LaunchActivity(PageReportActivity.this, PageLiveFleetCompassActivity.class);
					break;
				case 3:
					// Toggle the watch state of the selected car
					ImageView img = (ImageView) mQuickAction.getLauncherQuickAction().findViewById(R.id.is_Watch);
					// Flips the flag on the shared car and shows or hides the watch mark in the
					// view that launched the popup.
					if (GlobalData.Manager.actualCar.isWatch())
					{
						img.setVisibility(View.GONE);
						GlobalData.Manager.actualCar.setWatch(false);
					} else
					{
						img.setVisibility(View.VISIBLE);
						GlobalData.Manager.actualCar.setWatch(true);
					}
					// Redraws the rows so they show the new flag, then the database write makes
					// the change last across reloads.
					listView.invalidateViews();
					DatabaseManager.instance.updateCarItem(GlobalData.Manager.actualCar);
					break;

				default:
					break;
				}

			}
		});

		listCars = DatabaseManager.instance.getAllCarItems();
		listView = (ListView) findViewById(R.id.listViewRouteReplay);
		listView.setAdapter(new RouteReplayListAdapter(this, R.layout.page_route_replay_item, listCars));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				GlobalData.Manager.isList = false;
				GlobalData.Manager.isCar = true;
				// position indexes the list shown, which a search replaces.
				GlobalData.Manager.actualCar = (Car) parent.getItemAtPosition(position);
				String label;
				int icon;
				if (GlobalData.Manager.actualCar.isWatch())
				{
					icon = R.drawable.ico_action_watch;
					label = "watched";
				} else
				{
					icon = R.drawable.ico_action_watch_desable;
					label = "Not watched";
				}
				// Replace the watch item so it reflects the selected car's state
				if (mQuickAction.getSize() == 4)
				{
					// removeActionItem takes a list position: the watch item sits at index 3
					// because it was added fourth and each replacement is appended again at the
					// end, so the size stays 4.
					mQuickAction.removeActionItem(3);

				}
				// For a watched car the new item reads "watched" with the enabled icon; otherwise
				// it reads "Not watched" with the disabled icon.
				mQuickAction.addActionItem(new ActionItem(3, label, getResources().getDrawable(icon)));
				mQuickAction.show(view);

			}
		});
		// The search helper gets the same listCars and listView, plus the row layout and this
		// class.
		GlobalData.Manager.Searchengine(searchVec, listCars, listView, R.layout.page_route_replay_item, PageReportActivity.class);
	}

}
