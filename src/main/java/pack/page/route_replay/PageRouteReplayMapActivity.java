/*
 * Replays one recorded trip on a map. initPosTrajet copies the trip's positions from the ORM
 * collection into a list, sizes the seek bar to the trip length in whole minutes, and prepares a
 * one-second timer that advances a minute counter while playing. Each tick or manual seek picks
 * the positions reached by that offset, updates the time, date and speed labels on the UI thread,
 * and redraws the car markers centred on the latest one. The timer thread and the UI share
 * replayMinute, stop, isCleanMap and researchPosTrajetByTime. initPosTrajet must run before any
 * seek or play.
 */
package pack.page.route_replay;

import Slm.BaseMap.CustomMapView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.markupartist.android.widget.ActionBar;

import velneria.com.pack.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pack.controls.MyMapView;
import pack.helpers.GlobalData;
import pack.helpers.ProgressHandler;
import pack.helpers.SetPreferences;
import pack.page.live_fleet.Car;

public class PageRouteReplayMapActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener {

	private Car actualCar;

	private SeekBar seek;
	private CheckBox playPauseBtn;
	private TextView textTimer;
	private TextView bubble_date;
	private TextView bubble_vitesse;
	private RelativeLayout rl;
	private List<PositionTrajet> positionsTrajet;
	/**
	 * Written on the timer thread and read inside UI runnables, hence volatile.
	 */
	private volatile List<PositionTrajet> researchPosTrajetByTime;
	private MyMapView myMap;
	private Timer timer;
	private long timeTrajet;
	private Date datePosDepart, datePosArr;
	/**
	 * Offset from trip start in minutes; one timer tick advances one replay minute, e.g. 4 becomes
	 * 5 and the search uses 300000 ms.
	 */
	private long replayMinute;
	/**
	 * scheduleOnce guards the single schedule call, since java.util.Timer rejects a TimerTask that
	 * was already scheduled; isCleanMap says whether overlays are cleared before a redraw.
	 */
	private boolean stop, isCleanMap, scheduleOnce;
	private TimerTask timerTask;
	ActionBar.IntentAction detailsAction;
	ActionBar.IntentAction mapSwitcherAction;

	/**
	 * Tracks which tile source is shown so the action can toggle between satellite and the
	 * preferred source.
	 */
	boolean IsSatellite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetPreferences.Manager.loadLanguage();
		setContentView(R.layout.page_route_replay_map);
		myMap = new MyMapView(PageRouteReplayMapActivity.this,
				(CustomMapView) findViewById(R.id.lvscMapView));

		// Starts from an empty map so initPosTrajet draws on a clean surface.
		myMap.RemoveOverLays();
		myMap.Refresh();
		myMap.DesableCompasse();

		seek = (SeekBar) findViewById(R.id.sliderReplay);
		textTimer = (TextView) findViewById(R.id.textTimer);
		bubble_date = (TextView) findViewById(R.id.bubble_date);
		bubble_vitesse = (TextView) findViewById(R.id.bubble_vitesse);
		rl = (RelativeLayout) findViewById(R.id.bottomView);
		seek.setOnSeekBarChangeListener(this);
		playPauseBtn = (CheckBox) findViewById(R.id.btnPlayPause);
		playPauseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Pausing only sets stop. The timer task keeps firing and just pushes replayMinute
				// back to the slider.
				if (playPauseBtn.isChecked()) {
					stop = false;
					startTimerUpdateMap();
				} else
					stop = true;
			}
		});

		// Must come after seek is found, because initPosTrajet sets its maximum.
		initPosTrajet();

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

		detailsAction = new ActionBar.IntentAction(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Toggles the bottom panel holding the slider and labels.
						if (rl.getVisibility() == View.GONE) {
							rl.setVisibility(View.VISIBLE);
						} else {
							rl.setVisibility(View.GONE);
						}

					}
				}, R.drawable.ico_control_action_bar_details);

		
		mapSwitcherAction = new ActionBar.IntentAction(this,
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
		
		actionBar.addAction(detailsAction);
		actionBar.addAction(mapSwitcherAction);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Slider progress is in minutes, e.g. progress 7 gives 420000 ms below.
		replayMinute = progress;

		// Redraws here only when paused; while playing, the timer runnable calls setProgress,
		// which lands here, and that runnable already redraws.
		if (!playPauseBtn.isChecked()) {
			isCleanMap = true;
			researchPosition(replayMinute * 1000 * 60);
			timeConverter(replayMinute * 1000 * 60);
			SetCarMarkOnMap();
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void initPosTrajet() {
		scheduleOnce = false;
		isCleanMap = true;
		stop = false;
		// Depends on actualCar and actualTrajet having been set in GlobalData before this page
		// opens.
		actualCar = GlobalData.Manager.actualCar;
		positionsTrajet = new ArrayList<PositionTrajet>();

		ForeignCollection<PositionTrajet> posTrajet = GlobalData.Manager.actualTrajet.getPositions();

		// Closed in finally so the database cursor is released even if reading a row throws.
		CloseableIterator<PositionTrajet> iterator = posTrajet
				.closeableIterator();
		try {

			while (iterator.hasNext()) {
				positionsTrajet.add(iterator.next());
			}
		} finally {
			try {
				iterator.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (android.database.SQLException e) {
				e.printStackTrace();
			}
		}
		
		datePosDepart = GlobalData.Manager.actualTrajet.getDateDeb();
		datePosArr = GlobalData.Manager.actualTrajet.getDateFin();

		// trip duration in minutes
		timeTrajet = ((datePosArr.getTime() - datePosDepart.getTime()) / 60000);
		// Example: 08:00 to 09:30 gives 90; integer division drops leftover seconds, so a
		// 59.9-minute trip gives 59.
		seek.setMax((int) timeTrajet);

		timer = new Timer();
		// Runs on the timer thread; label and map updates go through timeConverter's
		// runOnUiThread.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (!stop) {
					replayMinute++;
					researchPosition(replayMinute * 1000 * 60);
					timeConverter(replayMinute * 1000 * 60);
				} else
					seek.setProgress((int) replayMinute);
			}
		};

		List<Car> listCar;
		listCar = new ArrayList<Car>();

		
		// The first draw shows every position of the trip as a car mark.
		for (PositionTrajet pos : this.positionsTrajet) {
			listCar.add(new Car(actualCar.getId(),actualCar.getNameCar(),actualCar.getCodeVehicule(),
							actualCar.getMatricule(),actualCar.getNameDriver(), pos.getDatePos() ,pos.getVitesse(),pos.getPosition(),
							"", pos.getDirection(),0));
		}

		GlobalData.Manager.isList = true;
		GlobalData.Manager.actualListCar = listCar;
		myMap.SetCarsMark(listCar);
		// Needs at least one position, since both the centre and the start/end marks read from the
		// list ends.
		myMap.SetCenter(this.positionsTrajet.get(0).getPosition());
		myMap.SetZoom(12);
		myMap.SetStartEndMark(this.positionsTrajet.get(0), this.positionsTrajet.get(this.positionsTrajet.size()-1));

	}

	private void startTimerUpdateMap() {
		isCleanMap = true;
		if (!scheduleOnce) {
			// First tick after one second, then every second.
			timer.schedule(timerTask, 1000, 1000);
			scheduleOnce = true;
		}
	}

	private void timeConverter(final long milSeconds) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Example: 5400000 ms gives 1h : 30m : 0s; hours wrap at 24, and seconds stay 0
				// since offsets are whole minutes.
				int seconds = (int) (milSeconds / 1000) % 60;
				int minutes = (int) ((milSeconds / (1000 * 60)) % 60);
				int hours = (int) ((milSeconds / (1000 * 60 * 60)) % 24);

				String time = String.format("%dh : %dm : %ds", hours, minutes,
						seconds);

				textTimer.setText("time : " + time);
				// Uses the last reached position, so researchPosition must have run before this
				// runnable.
				bubble_date.setText("Date : " + researchPosTrajetByTime.get(researchPosTrajetByTime.size() - 1).getDatePos().toLocaleString());
				bubble_vitesse.setText("Vitesse : " + researchPosTrajetByTime.get(researchPosTrajetByTime.size() - 1).getVitesse());
				seek.setProgress((int) replayMinute);

				// Strictly greater: with a 90-minute trip, minute 90 is still shown and 91 resets
				// to 0 and pauses; isCleanMap false keeps the existing overlays on the final
				// redraw.
				if (replayMinute > timeTrajet) {
					playPauseBtn.setChecked(false);
					replayMinute = 0;
					stop = true;
					isCleanMap = false;
				}
				SetCarMarkOnMap();
			}
		});
	}

	/**
	 * Keeps every position dated at or before start + offset, in the order of positionsTrajet, and
	 * at least the first one. The last element is shown as the current position. The list is
	 * built apart and then set, so the UI runnable never reads one still being filled.
	 */
	private void researchPosition(long time) {
		// keep the positions reached at the given offset from the trip start
		List<PositionTrajet> reached = new ArrayList<PositionTrajet>();
		time = datePosDepart.getTime() + time;
		
		for (PositionTrajet pos : this.positionsTrajet) {
			if ((time - pos.getDatePos().getTime()) >= 0 || reached.isEmpty())
				reached.add(pos);
		}
		researchPosTrajetByTime = reached;
	}

	private void SetCarMarkOnMap() {

		List<Car> listCar;

		listCar = new ArrayList<Car>();

		for (PositionTrajet pos : this.researchPosTrajetByTime) {
			listCar.add(new Car(actualCar.getId(),actualCar.getNameCar(),actualCar.getCodeVehicule(),
					actualCar.getMatricule(),actualCar.getNameDriver(), pos.getDatePos() ,pos.getVitesse(),pos.getPosition(),
					"", pos.getDirection(),0));
		}
	
		GlobalData.Manager.isList = true;
		GlobalData.Manager.actualListCar = listCar;

		// False only after the end-of-trip reset, so the full track stays under the last marks.
		if (isCleanMap)
			myMap.RemoveOverLays();

		myMap.SetCarsMark(listCar);
		// Start and end marks are re-added because clearing the overlays removed them.
		myMap.SetStartEndMark(this.positionsTrajet.get(0), this.positionsTrajet.get(this.positionsTrajet.size()-1));
		// Centres on the latest reached position, the last element of the list.
		myMap.SetCenter(listCar.get(listCar.size()-1).getPosition());

		myMap.Refresh();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// cancel stops the timer thread and purge drops cancelled tasks; onDestroy cancels again,
		// which has no further effect.
		timer.cancel();
		timer.purge();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Helpers are re-initialised with this activity on every resume.
		ProgressHandler.Manager.init(PageRouteReplayMapActivity.this);
		GlobalData.Manager.Init(this);
	}

	@Override
	protected void onDestroy() {
		// However the page ends, the timer thread stops with it.
		timer.cancel();
		super.onDestroy();
	}

}
