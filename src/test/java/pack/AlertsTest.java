/*
 * Drives the alerts pages against the test server after signing in as the demo user. The tests
 * cover listing, searching, confirming and mapping fetched alerts, the cached-alerts fallback and
 * paging. They also cover the stored alert date and what JSONParser does with failed, empty and
 * malformed replies. Helpers count list rows without the footer, press action-bar items, read the
 * last map overlay, and answer or read the latest dialog.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import Slm.BaseMap.CustomMapView;
import pack.activities.ActivityDashBoard;
import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.helpers.JSONParser;
import pack.helpers.Loader;
import pack.helpers.SetPreferences;
import pack.page.alerts.Alert;
import pack.page.alerts.PageALertMapActivity;
import pack.page.alerts.PageAlertsActivity;
import pack.page.live_fleet.Car;
import pack.page.route_replay.PageHistoryActivity;
import pack.page.route_replay.PageRouteReplayActivity;
import pack.page.route_replay.PageRouteReplayMapActivity;
import velneria.com.pack.R;
import velneria.com.pack.ServicesLinks;

public class AlertsTest extends AppRun {
	@Test
	public void fetchedAlertsSearchedFilteredConfirmedAndMapped() {
		ActivityDashBoard dash = dashboard();
		// the location display a page saved as on comes back
		dash.getSharedPreferences("org.andnav.osm.prefs", 0).edit().putBoolean("showLocation", true).commit();
		PageAlertsActivity page = alertsPage(dash);
		// Checks each MyLocationOverlay present; a map with none passes silently.
		for (Overlay overlay : ((CustomMapView) page.findViewById(R.id.lvscMapView)).getMapView().getOverlays())
			if (overlay instanceof MyLocationOverlay)
				assertTrue(((MyLocationOverlay) overlay).isMyLocationEnabled());
		ListView list = page.findViewById(R.id.alerts_list);
		assertEquals(1007, ((Alert) list.getItemAtPosition(0)).getId());
		assertEquals(7, rows(list));
		((EditText) page.findViewById(R.id.searchAlert)).setText("kangoo");
		// The search filters as the text is set, and two of the seven alerts match "kangoo".
		assertEquals(2, rows(list));

		// A row click leaves 6 unconfirmed alerts in the database; a second click opens a popup
		// whose first child shows that alert alone on a map.
		shadowOf(list).performItemClick(0);
		assertEquals(6, DatabaseManager.instance.getOnlyNotConfirmedAlert().size());
		// Idling lets the first click's main-thread work finish before the second click.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).performItemClick(0);
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		assertEquals(1, ((ItemizedIconOverlay<?>) last(next(PageALertMapActivity.class))).size());

		// The second action-bar item opens a list dialog, and choosing its third item leaves 6
		// rows.
		barAction(page, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(6, rows(list));
		// The first action-bar item asks for confirmation, and answering yes leaves no unconfirmed
		// alert.
		barAction(page, 0);
		yes();
		assertEquals(0, DatabaseManager.instance.getOnlyNotConfirmedAlert().size());

		// Map mode hides the list and puts all seven alerts in the last overlay.
		page.findViewById(R.id.alert_radio_map).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(7, ((ItemizedIconOverlay<?>) last(page)).size());
	}

	@Test
	public void failedFetchOffersCachedAlerts() {
		ActivityDashBoard dash = dashboard();
		alertsPage(dash);
		// An expired token makes the next fetch fail, so the dashboard offers the alerts cached by
		// the first visit.
		GlobalData.Token = "expired";
		dash.findViewById(R.id.dashboard_button_alerts).performClick();
		String offer = dash.getString(R.string.viewCachedAlertsConfirmation);
		await(() -> offer.equals(message()));
		yes();
		// Accepting the offer opens the page with the seven cached alerts.
		assertEquals(7, rows(next(PageAlertsActivity.class).findViewById(R.id.alerts_list)));
	}

	@Test
	public void prevAfterTwoNextsShowsSecondPage() {
		ActivityDashBoard dash = dashboard();
		// Stores 120 alerts one minute apart so the list spans several pages.
		for (int i = 0; i < 120; i++)
			DatabaseManager.instance.newAlertItem(i, 1, "null", new GeoPoint(36.7, 3.0), new Date(i * 60000L), null, null,
					"stored " + i, "null", Alert.TypeAlert.Speed, false);
		ListView list = alertsPage(dash).findViewById(R.id.alerts_list);
		// The Prev and Next buttons live in the list's first footer.
		View footer = shadowOf(list).getFooterViews().get(0);
		// The first page's top row is read here so it can be compared after paging back.
		String first = ((Alert) list.getItemAtPosition(0)).getDescription();
		// Next on the last page stays there, Prev on the first too
		for (Object[] step : new Object[][] { { R.id.btnNext, "stored 76" }, { R.id.btnNext, "stored 26" }, { R.id.btnNext, "stored 26" },
				{ R.id.btnPrev, "stored 76" }, { R.id.btnPrev, first }, { R.id.btnPrev, first }, { R.id.btnNext, "stored 76" } }) {
			// Each step presses one button, waits for the loading dialog to close, then checks the
			// top row; for example, the first Next puts "stored 76" on top.
			footer.findViewById((Integer) step[0]).performClick();
			await(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(step[1], ((Alert) list.getItemAtPosition(0)).getDescription());
		}
	}

	@Test
	public void alertDateIsTheNewestAndFetchStartsFromIt() throws Exception {
		dashboard();
		// The stored date starts at 10:00, and LoadAlerts moves it to the newest row, 11:00, out
		// of rows at 11 and 09.
		SetPreferences.Manager.setAlertDate(GlobalData.Manager.convertStringToDate("2015-03-10T10:00:00"));
		Loader.Manager.LoadAlerts(alerts(1, 1, "11", 2, 1, "09"));
		assertEquals("2015-03-10T11:00:00", alertDate());
		// Car 2 is watched, so LoadAlertsByWatch keeps only its alerts. Car 1's alert at 13 leaves
		// the date at 11:00, car 2's rows at 12 and 08 move it to 12:00, and car 1's row at 14 is
		// ignored.
		Car watched = DatabaseManager.instance.getCarItemWithId(2);
		watched.setWatch(true);
		DatabaseManager.instance.updateCarItem(watched);
		Loader.Manager.LoadAlertsByWatch(alerts(3, 1, "13"));
		assertEquals("2015-03-10T11:00:00", alertDate());
		Loader.Manager.LoadAlertsByWatch(alerts(4, 2, "12", 5, 2, "08", 6, 1, "14"));
		assertEquals("2015-03-10T12:00:00", alertDate());

		// fetched since the later of that date and now minus the 6 hours setting
		long sixHoursAgo = System.currentTimeMillis() - 6 * 3600000L;
		// With the stored date long past, getDateAlerts gives about now minus six hours, within 5
		// seconds.
		assertTrue(Math.abs(GlobalData.Manager.convertStringToDate(GlobalData.Manager.getDateAlerts()).getTime() - sixHoursAgo) < 5000);
		// A stored date one hour later than that bound is used as it is.
		SetPreferences.Manager.setAlertDate(new Date(sixHoursAgo + 3600000L));
		assertEquals(GlobalData.Manager.convertDateToString(new Date(sixHoursAgo + 3600000L)), GlobalData.Manager.getDateAlerts());
	}

	@Test
	public void emptyAndMalformedAnswersGiveTheirCodes() {
		dashboard();
		String failed = ServicesLinks.baseLink + "/none";
		String none = ServicesLinks.TravelDetails + "999";
		// a 200 answer that is not JSON
		String malformed = server.url() + "/Api/Download?pkg=velneria.com.pack";
		// A failed or malformed reply gives the no-result message for cars but the cached-alerts
		// offer for alerts.
		assertEquals("aucun résultat trouvé", answer(failed, Car.class));
		assertEquals("aucun résultat trouvé", answer(malformed, Car.class));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.viewCachedAlertsConfirmation), answer(malformed, Alert.class));
		// The reply for TravelDetails 999 leads somewhere different for each type: the dashboard
		// for cars, a no-path message for route replay, the route map for history and the alerts
		// page for alerts.
		assertEquals(ActivityDashBoard.class.getName(), answer(none, Car.class));
		assertTrue(answer(none, PageRouteReplayActivity.class).startsWith("pas de chemin pour cette date : "));
		assertEquals(PageRouteReplayMapActivity.class.getName(), answer(none, PageHistoryActivity.class));
		assertEquals(PageAlertsActivity.class.getName(), answer(none, Alert.class));
	}

	/** The page the app starts for the answer, or the message of its new dialog. */
	private static String answer(String url, Class<?> type) {
		// The previous dialog is kept so that only a newly shown dialog ends the wait.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		new JSONParser().getDataFromUrl(url, type);
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != before);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A started page takes precedence over a dialog.
		return started != null ? started.getComponent().getClassName() : message();
	}

	/** The server's answer rows (key, car, hour), as the Loader takes them. */
	private static JSONObject alerts(Object... rows) throws Exception {
		// Each triple adds one alert whose three dates all fall on that hour, and the leading
		// comma is cut before wrapping; for example, (1, 1, "11") gives Key 1, TransportKey 1 at
		// 11:00.
		String json = "";
		for (int i = 0; i < rows.length; i += 3)
			json += String.format(",{Key:%d,TransportKey:%d,Driver:'null',StartDate:'%3$s',EndDate:'%3$s',LastDate:'%3$s',"
					+ "Latitude:36.7,Longitude:3,Description:'',Address:'null',AlertType:1}", rows[i], rows[i + 1], "2015-03-10T" + rows[i + 2] + ":00:00");
		return new JSONObject("{Alerts:[" + json.substring(1) + "]}");
	}

	private static String alertDate() {
		return GlobalData.Manager.convertDateToString(SetPreferences.Manager.getAlertDate());
	}

	private PageAlertsActivity alertsPage(ActivityDashBoard dash) {
		dash.findViewById(R.id.dashboard_button_alerts).performClick();
		awaitStarted(dash);
		return (PageAlertsActivity) next(PageAlertsActivity.class);
	}

	private static int rows(ListView list) {
		// The footer holding the paging buttons is not counted as a row.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/**
	 * Presses the view at the given index inside the action bar's second child.
	 */
	private static void barAction(Activity page, int index) {
		((ViewGroup) ((ViewGroup) page.findViewById(R.id.actionbar)).getChildAt(1)).getChildAt(index).performClick();
	}

	private static Overlay last(Activity page) {
		List<Overlay> overlays = ((CustomMapView) page.findViewById(R.id.lvscMapView)).getMapView().getOverlays();
		// The last overlay, which the tests expect to hold the alert markers.
		return overlays.get(overlays.size() - 1);
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the button's work is finished before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no dialog has been shown, so waits on the message keep going.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
