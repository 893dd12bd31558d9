/*
 * Drives the route replay pages under Robolectric the way a user would. A dashboard button opens
 * the replay page, and the action bar's date button picks a day. A quick action on a car's row
 * opens that day's trip list, and quick actions on its rows open the map replay or the trip
 * details. The tests check what these pages show, the dialogs for a day without trips and for a
 * future day, that the day and language hold after a return to the page, and that a replay's timer
 * stops with its page.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import Slm.BaseMap.CustomMapView;
import pack.helpers.GlobalData;
import pack.page.route_replay.PageDetails;
import pack.page.route_replay.PageHistoryActivity;
import pack.page.route_replay.PageRouteReplayActivity;
import pack.page.route_replay.PageRouteReplayMapActivity;
import velneria.com.pack.R;

public class RouteReplayTest extends AppRun {
	@Test
	public void dayTripsReplayAndDetails() {
		PageRouteReplayActivity replay = replayPage().get();
		// Months are zero-based here, so Calendar.MARCH (2) with 10 picks 10 March 2015. The app's
		// own messages show the month one-based, as in "2015-3-12" below.
		pickDay(replay, 2015, Calendar.MARCH, 10);
		PageHistoryActivity history = trips(replay, 0);
		assertEquals("2 trajet(s) , Date : Mar 10, 2015", text(history, R.id.dateNumb));

		// Row 0 is the first trip. Popup item 0 opens its map replay, and item 1, used further
		// down, opens its details.
		quickAction(history, R.id.trajet_list, 0, 0);
		awaitStarted(history);
		PageRouteReplayMapActivity map = (PageRouteReplayMapActivity) next(PageRouteReplayMapActivity.class);
		List<Overlay> overlays = ((CustomMapView) map.findViewById(R.id.lvscMapView)).getMapView().getOverlays();
		// The two counts are those of the last two overlays on the map, which must be itemized
		// icon overlays.
		assertEquals(6, ((ItemizedIconOverlay<?>) overlays.get(overlays.size() - 2)).size());
		assertEquals(2, ((ItemizedIconOverlay<?>) overlays.get(overlays.size() - 1)).size());
		((SeekBar) map.findViewById(R.id.sliderReplay)).setProgress(20);
		// The progress of 20 set just above shows as 20 minutes, so the slider counts minutes from
		// the trip's start. The speed bubble shows the speed at that moment.
		assertEquals("time : 0h : 20m : 0s", text(map, R.id.textTimer));
		assertEquals("Vitesse : 72", text(map, R.id.bubble_vitesse));
		map.findViewById(R.id.btnPlayPause).performClick();
		// Playing advances the replay from minute 20, and await keeps checking until the timer
		// reads minute 21.
		await(() -> text(map, R.id.textTimer).equals("time : 0h : 21m : 0s"));
		map.onBackPressed();

		quickAction(history, R.id.trajet_list, 0, 1);
		PageDetails details = (PageDetails) next(PageDetails.class);
		assertEquals("Depot Bab Ezzouar", text(details, R.id.adrDep));
		assertEquals("18Km", text(details, R.id.milage));
	}

	@Test
	public void dayWithoutTripFutureDayAndDayKeptOnReturn() {
		ActivityController<PageRouteReplayActivity> controller = replayPage();
		PageRouteReplayActivity replay = controller.get();
		pickDay(replay, 2015, Calendar.MARCH, 12);
		// There is no trip on 12 March, so the row's item 1 shows a dialog instead of opening a
		// history page.
		quickAction(replay, R.id.listViewRouteReplay, 0, 1);
		await(() -> message().startsWith("pas de chemin"));
		assertEquals("pas de chemin pour cette date : 2015-3-12", message());

		// The first of January of next year is always in the future, so the same action asks for
		// an earlier date instead.
		pickDay(replay, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
		quickAction(replay, R.id.listViewRouteReplay, 0, 1);
		assertTrue(message().startsWith("veuillez choisir une date avant"));

		// back from another page, car 2's trip of the chosen day is listed
		pickDay(replay, 2015, Calendar.MARCH, 10);
		// Pausing and restarting the same page stands for coming back from another page. The
		// picked day, 10 March, must still be used, so car row 1's list shows its single trip.
		controller.pause().stop().restart().start().resume();
		assertEquals(1, ((ListView) trips(replay, 1).findViewById(R.id.trajet_list)).getAdapter().getCount());

		// back again, in French, the afternoon trip ends at 13:05
		PreferenceManager.getDefaultSharedPreferences(replay).edit().putString("languages", "fr").commit();
		// The language was written straight into the default preferences before this return, so
		// the page reads it when it resumes.
		controller.pause().stop().restart().start().resume();
		ListView trips = trips(replay, 0).findViewById(R.id.trajet_list);
		// getView(1, null, ...) builds the second row without attaching it. Its arrival text ends
		// with the time on a line of its own.
		assertTrue(text(trips.getAdapter().getView(1, null, trips), R.id.dateArr).endsWith("\n13:05:00"));
	}

	@Test
	public void replayOfTripStartedBeforeItsFirstPositionStopsWithItsPage() throws Exception {
		PageRouteReplayActivity replay = replayPage().get();
		pickDay(replay, 2015, Calendar.MARCH, 10);
		PageHistoryActivity history = trips(replay, 0);
		quickAction(history, R.id.trajet_list, 0, 0);
		awaitStarted(history);
		// the trip starts a minute before its first position
		GlobalData.Manager.actualTrajet.setDateDeb(new Date(GlobalData.Manager.actualTrajet.getDateDeb().getTime() - 60000));
		// The current trip's start was moved 60000 ms, one minute, earlier just above. The map
		// page is built here from the intent the history page started, after that shift, so it
		// reads the shifted start.
		ActivityController<PageRouteReplayMapActivity> controller = Robolectric.buildActivity(PageRouteReplayMapActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		PageRouteReplayMapActivity map = controller.get();
		SeekBar slider = map.findViewById(R.id.sliderReplay);
		// Going to 5 first makes the move to 0 a real change, which SeekBar reports to its
		// listener; a setProgress to the value the bar already holds is not reported. At 0 the
		// replay stands at the trip's start, a minute before its first position, so the speed
		// shown is 0.
		slider.setProgress(5);
		slider.setProgress(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Vitesse : 0", text(map, R.id.bubble_vitesse));

		// the replay's timer ends with the page
		map.findViewById(R.id.btnPlayPause).performClick();
		await(() -> text(map, R.id.textTimer).equals("time : 0h : 1m : 0s"));
		controller.pause().stop().destroy();
		// A tick already under way at the destroy may still land during this first wait. So the
		// text is recorded only afterwards, and it must then stay unchanged through 2.2 more
		// seconds of looper work.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = text(map, R.id.textTimer);
		Thread.sleep(2200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, text(map, R.id.textTimer));
	}

	private ActivityController<PageRouteReplayActivity> replayPage() {
		// The button's click only records the intent in the shadow application. The page is then
		// built from that intent, and setup() takes it through create, start and resume.
		dashboard().findViewById(R.id.dashboard_button_route_replay).performClick();
		return Robolectric.buildActivity(PageRouteReplayActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
	}

	private static PageHistoryActivity trips(PageRouteReplayActivity replay, int car) {
		// car is the row index in the replay page's list, and popup item 1 opens the history page
		// for the picked day.
		quickAction(replay, R.id.listViewRouteReplay, car, 1);
		awaitStarted(replay);
		return (PageHistoryActivity) next(PageHistoryActivity.class);
	}

	/** Through the action bar's date picker. */
	private static void pickDay(Activity page, int year, int month, int day) {
		((ViewGroup) ((ViewGroup) page.findViewById(R.id.actionbar)).getChildAt(1)).getChildAt(0).performClick();
		// The click above presses child 0 of the action bar's child 1. In ActionBar, child 1 is
		// the row of action buttons, so this is the first action added. The date picker it opens
		// is the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker.updateDate(year, month, day);
		// The positive button delivers the date to the dialog's listener, and idling then runs
		// whatever the page posted in response.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list row, then the quick action's item. */
	private static void quickAction(Activity page, int list, int row, int item) {
		// The row click opens a popup window whose content view holds one child per item, in
		// order. item picks which child is clicked.
		shadowOf((ListView) page.findViewById(list)).performItemClick(row);
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.getChildAt(item).performClick();
	}

	private static String message() {
		// String.valueOf turns a dialog without a message into the text "null" instead of
		// throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static String text(Activity page, int id) {
		return text(page.getWindow().getDecorView(), id);
	}

	/**
	 * Also used on list rows built by an adapter, which belong to no window.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
