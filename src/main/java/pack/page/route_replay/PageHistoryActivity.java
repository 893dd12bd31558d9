/*
 * Lists the trips of the car in GlobalData.Manager.actualCar on actualDate, read from the local
 * database, under a header that shows the vehicle, times and trip count. Tapping a row stores that
 * trip in actualTrajet and opens a popup with two actions. Replay downloads the trip's positions
 * when they are not stored locally, and otherwise opens the replay map. Details opens PageDetails,
 * which reads the same actualTrajet. The calling screen must set actualCar and actualDate before
 * launching this one.
 */
package pack.page.route_replay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import velneria.com.pack.R;
import velneria.com.pack.ServicesLinks;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.helpers.JSONParser;
import pack.helpers.ProgressHandler;
import pack.helpers.SetPreferences;

public class PageHistoryActivity extends Activity
{

	private List<TrajetVehicle> listTrajets;
	private ListView listView;
	private QuickAction mQuickAction;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		SetPreferences.Manager.loadLanguage();
		GlobalData.Manager.Init(PageHistoryActivity.this);
		// The progress helper is bound to this activity before the Replay action can call
		// ShowProgress.
		ProgressHandler.Manager.init(PageHistoryActivity.this);
		setContentView(R.layout.page_route_replay_history);
		listView = (ListView) findViewById(R.id.trajet_list);

		ActionItem replayTrajet = new ActionItem(0, "Replay", getResources().getDrawable(R.drawable.ico_action_history));
		ActionItem detailsTrajet = new ActionItem(1, getText(R.string.Details).toString(), getResources().getDrawable(
				R.drawable.ico_action_details));
		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(replayTrajet);
		mQuickAction.addActionItem(detailsTrajet);
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId)
			{
				switch (actionId)
				{
				case 0:
					// Fetch the trip positions first when they are not stored locally
					if (!DatabaseManager.instance.CheckTrajetPositionByDate(GlobalData.Manager.actualTrajet))
					{
						ProgressHandler.Manager.ShowProgress();
						JSONParser jsonparser = new JSONParser();
						// The trip id is appended to the travel-details link and this class is
						// passed along; this branch opens no screen itself.
						jsonparser.getDataFromUrl(ServicesLinks.TravelDetails + GlobalData.Manager.actualTrajet.getId(),
								PageHistoryActivity.class);
					} else
					{
						
						GlobalData.Manager.LaunchActivity(PageHistoryActivity.this, PageRouteReplayMapActivity.class);
					}
					

					
					break;
				case 1:
					
					GlobalData.Manager.LaunchActivity(PageHistoryActivity.this, PageDetails.class);
					
					break;

				default:
					break;
				}
			}
		});
		// The trips for the selected car id and day come only from the local database; this screen
		// never downloads the list.
		listTrajets = DatabaseManager.instance.CheckTrajetByDate(GlobalData.Manager.actualCar.getId(), GlobalData.Manager.actualDate);
		try
		{
			listView.setAdapter(new HistoryListAdapter(PageHistoryActivity.this, R.layout.item_history_route, listTrajets));
		} catch (Exception e)
		{
			e.getMessage();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				GlobalData.Manager.isList = false;
				// Indexing listTrajets directly matches the rows because the adapter wraps this
				// same list in the same order.
				GlobalData.Manager.actualTrajet = listTrajets.get(position);
				mQuickAction.show(view);

			}
		});
		TextView vehicleText = (TextView) findViewById(R.id.page_history_summary_vehicle);
		vehicleText.setText(GlobalData.Manager.actualCar.getNameCar() + " " + GlobalData.Manager.actualCar.getCodeVehicule());
		TextView startDateText = (TextView) findViewById(R.id.page_history_summary_startdate);
		// The start and end times in the header come from the first trip in the list only.
		startDateText.setText(listTrajets.get(0).getDateDeb().toLocaleString());
		TextView endDateText = (TextView) findViewById(R.id.page_history_summary_enddate);
		endDateText.setText(listTrajets.get(0).getDateFin().toLocaleString());

		TextView summaryText = (TextView) findViewById(R.id.dateNumb);
		Format formatterDate;
		if (SetPreferences.Manager.getLanguage().equals("en"))
			formatterDate = new SimpleDateFormat("MMM dd, yyyy");
		else
			formatterDate = new SimpleDateFormat("dd MMM yyyy");
		// With three trips the text starts "3 trajet(s) , Date : " followed by the day in the
		// language-dependent format.
		summaryText.setText(listTrajets.size() + " trajet(s) , Date : " + formatterDate.format(GlobalData.Manager.actualDate));

	}

	/**
	 * Each screen binds the shared helpers to itself in Init, so returning here binds them back to
	 * this activity before the next action runs.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		ProgressHandler.Manager.init(PageHistoryActivity.this);
		GlobalData.Manager.Init(PageHistoryActivity.this);
	}
	

}
