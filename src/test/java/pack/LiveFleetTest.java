/*
 * Robolectric tests of the vehicle pages: the live fleet list and its map, the reports list, the
 * single-car map, the compass and the nearest-vehicles page. Small static helpers read list rows,
 * open a row's quick-action popup, count the marks in a map's last overlay and press the filter
 * action. MapComponentTest reuses device and at to drive the shadow LocationManager. Most tests
 * begin from the dashboard and move through the pages by tapping. They assert on the fleet data
 * the test setup provides, such as 9 cars, and on what the taps write to DatabaseManager and
 * GlobalData.Manager.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import Slm.BaseMap.CustomMapView;
import pack.controls.CircleOverlay;
import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.page.live_fleet.Car;
import pack.page.live_fleet.PageLiveFleetActivity;
import pack.page.live_fleet.PageLiveFleetCompassActivity;
import pack.page.live_fleet.PageLiveFleetMapActivity;
import pack.page.live_fleet.maptest;
import pack.page.nearest.PageNearestVecActivity;
import pack.page.reports.PageReportActivity;
import velneria.com.pack.R;

public class LiveFleetTest extends AppRun {

	/** The action bar's buttons, in the order added. */
	static ViewGroup actions(Activity page) {
		// The action bar's second child holds the action buttons. Index 0 is the first button
		// added, so the filter and map-source helpers rely on that order.
		return (ViewGroup) ((ViewGroup) page.findViewById(R.id.actionbar)).getChildAt(1);
	}

	static int rows(ListView list) {
		// The adapter's count includes footer rows, such as the paging footer, so they are taken
		// off. For example, 9 cars and one footer give 9.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static int car(ListView list, int position) {
		// Rows hold Car objects, so a row is identified by its car id.
		return ((Car) list.getItemAtPosition(position)).getId();
	}

	/** Taps the list row and returns the quick action's buttons. */
	static ViewGroup quickAction(ListView list, int position) {
		// Idling the main looper first lets the list lay out its children, so getChildAt(position)
		// returns a view and not null.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(position), position, 0);
		// The popup's content view holds the quick-action buttons. Their order differs per page:
		// on live fleet, index 2 is watch; on reports, index 3 is watch.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static MapView map(Activity page) {
		return ((CustomMapView) page.findViewById(R.id.lvscMapView)).getMapView();
	}

	static int marks(MapView map) {
		// Counts the markers in the map's topmost overlay, which is expected to be the bubble
		// overlay. On the nearest page, the circle sits just below it.
		return ((ItemizedOverlayWithBubble<?>) map.getOverlays().get(map.getOverlays().size() - 1)).size();
	}

	static void filter(Activity page, int row) {
		actions(page).getChildAt(0).performClick();
		// Picks a row from the dialog the filter action opens. Row 0 shows all cars again.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
	}

	@Test
	public void liveFleetSearchFilterWatchAndMap() {
		View button = dashboard().findViewById(R.id.dashboard_button_live_fleet);
		// the location display a page saved as on comes back
		button.getContext().getSharedPreferences("org.andnav.osm.prefs", 0).edit().putBoolean("showLocation", true).commit();
		button.performClick();
		Activity page = next(PageLiveFleetActivity.class);
		// Every MyLocationOverlay on the map must already be enabled; a map without one passes
		// trivially.
		for (Overlay overlay : map(page).getOverlays())
			if (overlay instanceof MyLocationOverlay)
				assertTrue(((MyLocationOverlay) overlay).isMyLocationEnabled());
		ListView list = page.findViewById(R.id.cars_list);
		assertEquals(9, rows(list));
		assertEquals(1, car(list, 0));
		// The 9 rows run from car 1 to car 7, so the list is not sorted by id.
		assertEquals(7, car(list, 8));

		((EditText) page.findViewById(R.id.searchFleet)).setText("hilux");
		assertEquals(1, rows(list));
		assertEquals(3, car(list, 0));

		// Filter row 2 leaves car 4 as the only row, while the search text is still set.
		filter(page, 2);
		assertEquals(1, rows(list));
		assertEquals(4, car(list, 0));

		// Quick action 2 turns on watch for car 4. Both the stored record and the row's watch icon
		// must show it.
		quickAction(list, 0).getChildAt(2).performClick();
		assertTrue(DatabaseManager.instance.getCarItemWithId(4).isWatch());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.is_Watch).getVisibility());

		// Filter row 0 brings back all 9 cars in their first order.
		filter(page, 0);
		assertEquals(9, rows(list));
		assertEquals(1, car(list, 0));

		page.findViewById(R.id.car_radio_map).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.lvscMapView).getVisibility());
		// The map view gets one mark per listed car, 9 in all.
		assertEquals(9, marks(map(page)));
		actions(page).getChildAt(1).performClick();
		// The second action switches the tiles to the satellite source, which is checked by name.
		assertEquals("google_satellite", map(page).getTileProvider().getTileSource().name());
	}

	@Test
	public void reportsSearchThenQuickActions() {
		dashboard().findViewById(R.id.dashboard_button_reports).performClick();
		Activity page = next(PageReportActivity.class);
		ListView list = page.findViewById(R.id.listViewRouteReplay);
		assertEquals(9, rows(list));

		((EditText) page.findViewById(R.id.searchVec)).setText("navara");
		assertEquals(1, rows(list));
		// On the reports list, watch is quick action 3, and it marks car 8, the only match for the
		// search.
		quickAction(list, 0).getChildAt(3).performClick();
		assertTrue(DatabaseManager.instance.getCarItemWithId(8).isWatch());

		// Quick action 0 makes car 8 the current car and opens its map. Quick action 2 then opens
		// its compass.
		quickAction(list, 0).getChildAt(0).performClick();
		assertEquals(8, GlobalData.Manager.actualCar.getId());
		next(PageLiveFleetMapActivity.class);
		quickAction(list, 0).getChildAt(2).performClick();
		next(PageLiveFleetCompassActivity.class);
	}

	static void store(int id, long minutes) {
		// Each car's date is minutes × 60000 ms after the epoch. For example, store(51, 0) is
		// older than every car from 1 to 50.
		DatabaseManager.instance.newCarItem(id, "car" + id, "", "", "", new Date(minutes * 60000), 0,
				new GeoPoint(36.7, 3.0), "", 0, 0);
	}

	static void turn(View footer, int button) {
		footer.findViewById(button).performClick();
		// Waits for the loading dialog that a page turn shows to close before the rows are read.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pagesStopAtFirstAndLast() {
		launch();
		// The fleet is replaced by 50 cars whose dates grow with their ids.
		DatabaseManager.instance.deleteAll(Car.class);
		for (int id = 1; id <= 50; id++)
			store(id, id);
		Activity page = Robolectric.buildActivity(PageLiveFleetActivity.class).setup().get();
		ListView list = page.findViewById(R.id.cars_list);
		// The view at position rows(list) is the first footer, which holds the Next and Previous
		// buttons. It is fetched once and reused for every turn.
		View footer = list.getAdapter().getView(rows(list), null, list);
		turn(footer, R.id.btnNext);
		assertEquals(50, rows(list));
		// After the turn, the page holds 50 rows, newest first, so car 50 comes first.
		assertEquals(50, car(list, 0));

		// A 51st car, older than all the others, sorts last. With 50 rows per page, the next page
		// holds only car 51.
		store(51, 0);
		turn(footer, R.id.btnNext);
		assertEquals(1, rows(list));
		assertEquals(51, car(list, 0));
		// Next on the last page stays there with 1 row.
		turn(footer, R.id.btnNext);
		assertEquals(1, rows(list));
		turn(footer, R.id.btnPrev);
		// Two Previous presses from page two must stop at the first page, with its 50 rows and car
		// 50 on top.
		turn(footer, R.id.btnPrev);
		assertEquals(50, rows(list));
		assertEquals(50, car(list, 0));
	}

	@Test
	public void stateNumbersGiveStateAndIcon() {
		// The icon lookup needs GlobalData.Manager set up with a context.
		GlobalData.Manager.Init(RuntimeEnvironment.getApplication());
		String[] states = { "Connected", "Parking", "Orange", "Disconnected", "DisconnectedParking",
				"OrangeParking", "Black", "Maintenance", "PostMaintenance", "" };
		// The last argument of Car is the state number. States 0 to 8 map in order to the names in
		// the array and each has an icon. State 9 gives an empty name and no icon.
		for (int state = 0; state < states.length; state++) {
			Car car = new Car(1, "", "", "", "", new Date(), 0, new GeoPoint(0, 0), "", 90, state);
			assertEquals(states[state], car.getState());
			// The state name serves as the assertion message, so a failure names the state.
			assertEquals(states[state], state < 9, GlobalData.Manager.GetCarIconMarker(car) != null);
		}
	}

	static ShadowLocationManager device() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
	}

	static Location at(double latitude, double longitude) {
		// A GPS fix stamped with the current time, so code that ignores old fixes still takes it.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Live fleet, the row's quick action item, then the page it starts. */
	Activity fromLiveFleet(int row, int item, Class<? extends Activity> type) {
		// Each call opens a new live fleet page from the dashboard before taking the quick action.
		dashboard().findViewById(R.id.dashboard_button_live_fleet).performClick();
		ListView list = next(PageLiveFleetActivity.class).findViewById(R.id.cars_list);
		quickAction(list, row).getChildAt(item).performClick();
		return next(type);
	}

	@Test
	public void carMapBubbleSatelliteAndMyLocation() {
		Activity page = fromLiveFleet(1, 0, PageLiveFleetMapActivity.class);
		MapView map = map(page);
		// The single-car map shows one mark, for the chosen car in row 1.
		assertEquals(1, marks(map));

		// the map is drawn, then the car's mark at its centre tapped
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		assertTrue(text(page, R.id.bubble_title).endsWith("Peugeot Partner (02345-113-16)"));
		assertEquals("Place des Martyrs", text(page, R.id.bubble_adresse));

		actions(page).getChildAt(0).performClick();
		assertEquals("google_satellite", map.getTileProvider().getTileSource().name());

		page.findViewById(R.id.checkMyLocation).performClick();
		device().simulateLocation(at(36.75, 3.05));
		// Waits until the map centre is within 10000 micro-degrees (0.01°) of the simulated 36.75°
		// latitude.
		await(() -> Math.abs(map.getMapCenter().getLatitudeE6() - 36750000) < 10000);

		// With isList set and actualListCar holding every stored car, maptest marks all 9 cars
		// instead of one.
		GlobalData.Manager.isList = true;
		GlobalData.Manager.actualListCar = DatabaseManager.instance.getAllCarItems();
		assertEquals(9, marks(map(Robolectric.buildActivity(maptest.class).setup().get())));
	}

	@Test
	public void compassShowsCarAndDistance() {
		// The last known fix is set before the compass opens, so the first distance, 1.1 km, is
		// computed from it.
		device().setLastKnownLocation(LocationManager.GPS_PROVIDER, at(36.6912, 2.9051));
		Activity page = fromLiveFleet(0, 1, PageLiveFleetCompassActivity.class);
		assertEquals("Karim Benali - Renault Kangoo", text(page, R.id.bubble_title));
		assertEquals("1.1 km", text(page, R.id.distance));

		// The fix moves 0.008° of latitude, about 890 m. The distance falls to 222 m, which is
		// shown in metres once it is under a kilometre.
		device().simulateLocation(at(36.6832, 2.9051));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("222 m", text(page, R.id.distance));
	}

	@Test
	public void gpsOffOffersLocationSettings() {
		GlobalData.Manager.Init(launch());
		GlobalData.Manager.isCar = true;
		GlobalData.Manager.actualCar = new Car(1, "", "", "", "", new Date(), 0, new GeoPoint(36.7, 3.0), "", 0, 0);
		// With GPS turned off, the compass asks to open the location settings as soon as it is set
		// up.
		device().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<PageLiveFleetCompassActivity> controller = Robolectric.buildActivity(PageLiveFleetCompassActivity.class).setup();
		Activity compass = controller.get();
		// Button -1 is the dialog's positive button. Pressing it and idling the looper must start
		// the location-source settings screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(compass).getNextStartedActivity().getAction());
		// leaving the compass pauses it
		List<Activity> paused = new ArrayList<>();
		compass.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPaused(Activity activity) { paused.add(activity); }
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		// Pausing through the controller must pause only the compass, so the list recorded by the
		// callback holds just that activity.
		controller.pause();
		assertEquals(List.of(compass), paused);

		Activity map = Robolectric.buildActivity(PageLiveFleetMapActivity.class).setup().get();
		// The map page shows the same settings dialog when my-location is turned on while GPS is
		// off.
		map.findViewById(R.id.checkMyLocation).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
	}

	@Test
	public void nearestCarsInsideDiameterListedAndMarkedInCircle() {
		View button = dashboard().findViewById(R.id.dashboard_button_nearest);
		// Car 10 is stored at the very point the device will report, so it comes first at distance
		// zero.
		DatabaseManager.instance.newCarItem(10, "car10", "", "", "", new Date(), 0, new GeoPoint(36.683, 2.905), "", 0, 0);
		// The diameter preference is stored as text, and "3" means 3 km.
		PreferenceManager.getDefaultSharedPreferences(button.getContext()).edit().putString("diametre", "3").commit();
		button.performClick();
		Activity page = next(PageNearestVecActivity.class);
		device().simulateLocation(at(36.683, 2.905));
		ListView list = page.findViewById(R.id.nearest_cars_list);
		// The list gets its adapter only after a location fix has arrived.
		await(() -> list.getAdapter() != null);

		// nearest first, car 10 stopped where the device is; cars 4, 5 and 7 are 3.7, 4.0 and 8.5 km away
		int[] inside = { 10, 1, 3, 2, 9, 8, 6 };
		assertEquals(inside.length, list.getCount());
		for (int i = 0; i < inside.length; i++)
			assertEquals(inside[i], car(list, i));
		assertEquals("7 vehicle(s) within 3.0 kilometres", text(page, R.id.distanceSize));
		// Row 2 is car 3, and quick action 1 opens its compass.
		quickAction(list, 2).getChildAt(1).performClick();
		assertEquals(3, GlobalData.Manager.actualCar.getId());
		next(PageLiveFleetCompassActivity.class);

		page.findViewById(R.id.nearest_radio_map).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.lvscMapView).getVisibility());
		MapView map = map(page);
		assertEquals(7, marks(map));
		// The overlay just below the markers is the circle drawn around the device.
		assertTrue(map.getOverlays().get(map.getOverlays().size() - 2) instanceof CircleOverlay);
	}
}
