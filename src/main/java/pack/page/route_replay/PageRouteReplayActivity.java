/*
 * Lists the stored cars with a date shown under an action-bar picker. The chosen day lives in
 * GlobalData.Manager year, month and day and is mirrored into selectedDate by
 * setCurrentDateOnView. Tapping a row stores the car in actualCar and opens a popup: map, trip
 * list or compass. The trip-list action rejects a future day. It downloads that day's trips when
 * the device is online and none are stored, and opens PageHistoryActivity when stored trips exist.
 * Back clears the date fields so the next visit starts on today, and onResume copies selectedDate
 * back into GlobalData after Init.
 */
package pack.page.route_replay;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import velneria.com.pack.R;
import velneria.com.pack.ServicesLinks;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.helpers.JSONParser;
import pack.helpers.ProgressHandler;
import pack.helpers.SetPreferences;
import pack.page.live_fleet.Car;
import pack.page.live_fleet.PageLiveFleetCompassActivity;
import pack.page.live_fleet.PageLiveFleetMapActivity;

public class PageRouteReplayActivity extends Activity
{

	private EditText searchVec;

	/**
	 * The id passed to showDialog and matched in onCreateDialog; any other id gives a null dialog.
	 */
	static final int DATE_DIALOG_ID = 999;
	/**
	 * Local midnight of the chosen day, rebuilt from the GlobalData fields each time
	 * setCurrentDateOnView runs.
	 */
	private Date selectedDate;

	private List<Car> listCars;
	private ListView listView;
	private QuickAction mQuickAction;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SetPreferences.Manager.loadLanguage();
		setContentView(R.layout.page_route_replay);
		GlobalData.Manager.Init(PageRouteReplayActivity.this);
		
		
		ProgressHandler.Manager.init(PageRouteReplayActivity.this);
		
		searchVec = (EditText) findViewById(R.id.searchVec);
		
		ActionItem mapCarItem = new ActionItem(0, getText(R.string.showOnMap).toString(),getResources()
				.getDrawable(R.drawable.ico_action_map));

		ActionItem historyCarItem = new ActionItem(1, getText(R.string.trajetList).toString(), getResources().getDrawable(
				R.drawable.ico_action_history));
		
		ActionItem compassItem = new ActionItem(2, getText(R.string.Compass).toString(), getResources().getDrawable(
				R.drawable.ico_action_streetview));
		mQuickAction = new QuickAction(this);
		
		mQuickAction.addActionItem(mapCarItem);
		mQuickAction.addActionItem(historyCarItem);
		mQuickAction.addActionItem(compassItem);
		
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{

			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId)
			{
				switch (actionId)
				{
				case 0:
					GlobalData.Manager.LaunchActivityForResult(PageRouteReplayActivity.this, PageLiveFleetMapActivity.class);
					break;
				case 1:

					                  
					// actualDate is set before the future-date check, so a rejected day is still
					// stored.
					GlobalData.Manager.actualDate=selectedDate;
					// Today is accepted because selectedDate is midnight of the chosen day, which is
					// already before the current time.
					if (selectedDate.after(new Date()))
					{
						GlobalData.Manager.MessageBox("Infos", "veuillez choisir une date avant ou \ufffdgale au date d'ajourd'hui");

					} else
					{

						// Download the trips of that day when none are stored locally
						if (GlobalData.Manager.IsOnline()&& !(DatabaseManager.instance.CheckTrajetByDate(GlobalData.Manager.actualCar.getId(), selectedDate).size() != 0))
						{
							ProgressHandler.Manager.ShowProgress();
							// Calendar months start at 0, hence the +1, and no zero padding is
							// added: month 2 with day 7 gives a string ending "-3-7".
							String date = (GlobalData.Manager.year + "-" + (GlobalData.Manager.month + 1) + "-" + (GlobalData.Manager.day));
							JSONParser jsonparser = new JSONParser();
							jsonparser.getDataFromUrl(ServicesLinks.getLinkTravels(GlobalData.Manager.actualCar.getId(), date),
									PageRouteReplayActivity.class);
						} else
						{
							// Offline with stored trips shows the toast and still opens the
							// history; online with stored trips opens it directly; offline with
							// none only shows the toast.
							if(!GlobalData.Manager.IsOnline())
							GlobalData.Manager.ToastMessage("Pas de connexion");
							if(DatabaseManager.instance.CheckTrajetByDate(GlobalData.Manager.actualCar.getId(), selectedDate).size() != 0)
							GlobalData.Manager.LaunchActivityForResult(PageRouteReplayActivity.this, PageHistoryActivity.class);
						}
					}
							
					break;
				case 2:
					GlobalData.Manager.LaunchActivity(PageRouteReplayActivity.this, PageLiveFleetCompassActivity.class);
					
					break;
				case 3:
					ImageView img = (ImageView) mQuickAction.getLauncherQuickAction().findViewById(R.id.is_Watch);
					if (GlobalData.Manager.actualCar.isWatch())
					{
						img.setVisibility(View.GONE);
						GlobalData.Manager.actualCar.setWatch(false);
					} else
					{
						img.setVisibility(View.VISIBLE);
						GlobalData.Manager.actualCar.setWatch(true);
					}
					listView.invalidateViews();
					DatabaseManager.instance.updateCarItem(GlobalData.Manager.actualCar);
					break;

				default:
					break;
				}
			}
		});

		listCars = DatabaseManager.instance.getAllCarItems();
		// Row taps read actualListCar by position rather than through the adapter, so the list
		// held there must match the rows the list view shows.
		GlobalData.Manager.actualListCar=listCars;
		
		listView = (ListView) findViewById(R.id.listViewRouteReplay);
		listView.setAdapter(new RouteReplayListAdapter(this, R.layout.page_route_replay_item, listCars));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				GlobalData.Manager.isList = false;
				GlobalData.Manager.isCar = true;
				GlobalData.Manager.actualCar=GlobalData.Manager.actualListCar.get(position);
				
				mQuickAction.show(view);

			}
		});
		GlobalData.Manager.Searchengine(searchVec, listCars, listView, R.layout.page_route_replay_item, PageRouteReplayActivity.class);

		// Must run in onCreate, because selectedDate is read as soon as the trip list is requested.
		setCurrentDateOnView();
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		// The action-bar button only calls showDialog; the dialog itself is built in
		// onCreateDialog.
		ActionBar.IntentAction datePicker = new ActionBar.IntentAction(this, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showDialog(DATE_DIALOG_ID);
				
			}
		}, R.drawable.ico_control_action_bar_refine);
		actionBar.addAction(datePicker);
	}
	

	public void setCurrentDateOnView()
	{
		// Default to today when no date has been chosen yet
		if((GlobalData.Manager.year == 0)&&(GlobalData.Manager.month == 0)&&(GlobalData.Manager.day == 0))
		{
		
		// All three fields at zero is the state that onBackPressed leaves, so a fresh visit fills
		// in today's date.
		final Calendar c = Calendar.getInstance();
		GlobalData.Manager.year = c.get(Calendar.YEAR);
		GlobalData.Manager.month = c.get(Calendar.MONTH);
		GlobalData.Manager.day = c.get(Calendar.DAY_OF_MONTH);
		}
		TextView text = (TextView) findViewById(R.id.datePick);
		// The deprecated Date(int, int, int) takes the year minus 1900 and a 0-based month, and
		// gives local midnight of that day.
		selectedDate= new Date(GlobalData.Manager.year-1900, GlobalData.Manager.month, GlobalData.Manager.day);
		Format formatterDate ;
		if (SetPreferences.Manager.getLanguage().equals("en"))
			 formatterDate = new SimpleDateFormat("MMM dd, yyyy"); 
		else
		 formatterDate = new SimpleDateFormat("dd MMM yyyy");
		text.setText("Date : " + formatterDate.format(selectedDate));
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		DatePickerDialog dialog;
		switch (id)
		{
		case DATE_DIALOG_ID:
			// The picker opens on the day held in GlobalData; managed dialogs are created once per
			// id, so later openings reuse this dialog.
			dialog = new DatePickerDialog(this, datePickerListener, GlobalData.Manager.year, GlobalData.Manager.month,
					GlobalData.Manager.day);
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		{
			// The picked values replace the shared fields; they are not all zero, so
			// setCurrentDateOnView keeps them instead of resetting to today.
			GlobalData.Manager.year = selectedYear;
			GlobalData.Manager.month = selectedMonth;
			GlobalData.Manager.day = selectedDay;
			setCurrentDateOnView();
		}

	};
	
	@Override
	public void onBackPressed()
	{
		finish();
		// Interrupts any pending download, then clears the date so the next visit defaults to today.
		JSONParser.stopThread();
		GlobalData.Manager.year=0;
		GlobalData.Manager.month=0;
		GlobalData.Manager.day=0;
	
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ProgressHandler.Manager.init(PageRouteReplayActivity.this);
		GlobalData.Manager.Init(PageRouteReplayActivity.this);
		// Init sets today; the trip list is requested for the day chosen here.
		GlobalData.Manager.year = selectedDate.getYear() + 1900;
		GlobalData.Manager.month = selectedDate.getMonth();
		GlobalData.Manager.day = selectedDate.getDate();
	}

}
