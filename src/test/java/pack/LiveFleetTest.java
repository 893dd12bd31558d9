package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;

import org.junit.Test;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import Slm.BaseMap.CustomMapView;
import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.page.live_fleet.Car;
import pack.page.live_fleet.PageLiveFleetActivity;
import pack.page.live_fleet.PageLiveFleetCompassActivity;
import pack.page.live_fleet.PageLiveFleetMapActivity;
import pack.page.reports.PageReportActivity;
import velneria.com.pack.R;

public class LiveFleetTest extends AppRun {

	/** The action bar's buttons, in the order the page added them. */
	static ViewGroup actions(Activity page) {
		return (ViewGroup) ((ViewGroup) page.findViewById(R.id.actionbar)).getChildAt(1);
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static int car(ListView list, int position) {
		return ((Car) list.getItemAtPosition(position)).getId();
	}

	/** Taps the list row and returns the quick action's buttons. */
	static ViewGroup quickAction(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(position), position, 0);
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static MapView map(Activity page) {
		return ((CustomMapView) page.findViewById(R.id.lvscMapView)).getMapView();
	}

	static int marks(MapView map) {
		return ((ItemizedOverlayWithBubble<?>) map.getOverlays().get(map.getOverlays().size() - 1)).size();
	}

	@Test
	public void liveFleetSearchFilterWatchAndMap() {
		dashboard().findViewById(R.id.dashboard_button_live_fleet).performClick();
		PageLiveFleetActivity page = (PageLiveFleetActivity) next(PageLiveFleetActivity.class);
		ListView list = page.findViewById(R.id.cars_list);
		assertEquals(9, rows(list));
		assertEquals(1, car(list, 0));
		assertEquals(7, car(list, 8));

		((EditText) page.findViewById(R.id.searchFleet)).setText("hilux");
		assertEquals(1, rows(list));
		assertEquals(3, car(list, 0));

		actions(page).getChildAt(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(1, rows(list));
		assertEquals(4, car(list, 0));

		quickAction(list, 0).getChildAt(2).performClick();
		assertTrue(DatabaseManager.instance.getCarItemWithId(4).isWatch());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.is_Watch).getVisibility());

		actions(page).getChildAt(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(9, rows(list));
		assertEquals(1, car(list, 0));

		page.findViewById(R.id.car_radio_map).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.lvscMapView).getVisibility());
		assertEquals(9, marks(map(page)));
		actions(page).getChildAt(1).performClick();
		assertEquals("google_satellite", map(page).getTileProvider().getTileSource().name());
	}

	@Test
	public void reportsSearchThenQuickActions() {
		dashboard().findViewById(R.id.dashboard_button_reports).performClick();
		PageReportActivity page = (PageReportActivity) next(PageReportActivity.class);
		ListView list = page.findViewById(R.id.listViewRouteReplay);
		assertEquals(9, rows(list));

		((EditText) page.findViewById(R.id.searchVec)).setText("navara");
		assertEquals(1, rows(list));
		quickAction(list, 0).getChildAt(3).performClick();
		assertTrue(DatabaseManager.instance.getCarItemWithId(8).isWatch());

		quickAction(list, 0).getChildAt(0).performClick();
		assertEquals(8, GlobalData.Manager.actualCar.getId());
		assertEquals(PageLiveFleetMapActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		quickAction(list, 0).getChildAt(2).performClick();
		assertEquals(PageLiveFleetCompassActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	static void store(int id, long minutes) {
		DatabaseManager.instance.newCarItem(id, "car" + id, "", "", "", new Date(minutes * 60000), 0,
				new GeoPoint(36.7, 3.0), "", 0, 0);
	}

	static void turn(View footer, int button) {
		footer.findViewById(button).performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pagesStopAtFirstAndLast() {
		launch();
		for (int id = 1; id <= 50; id++)
			store(id, id);
		PageLiveFleetActivity page = Robolectric.buildActivity(PageLiveFleetActivity.class).setup().get();
		ListView list = page.findViewById(R.id.cars_list);
		View footer = list.getAdapter().getView(rows(list), null, list);
		turn(footer, R.id.btnNext);
		assertEquals(50, rows(list));
		assertEquals(50, car(list, 0));

		store(51, 0);
		turn(footer, R.id.btnNext);
		assertEquals(1, rows(list));
		assertEquals(51, car(list, 0));
		turn(footer, R.id.btnNext);
		assertEquals(1, rows(list));
		turn(footer, R.id.btnPrev);
		turn(footer, R.id.btnPrev);
		assertEquals(50, rows(list));
		assertEquals(50, car(list, 0));
	}

	@Test
	public void stateNumbersGiveStateAndIcon() {
		GlobalData.Manager.Init(RuntimeEnvironment.getApplication());
		String[] states = { "Connected", "Parking", "Orange", "Disconnected", "DisconnectedParking",
				"OrangeParking", "Black", "Maintenance", "PostMaintenance", "" };
		for (int state = 0; state < states.length; state++) {
			Car car = new Car(1, "", "", "", "", new Date(), 0, new GeoPoint(0, 0), "", 90, state);
			assertEquals(states[state], car.getState());
			assertEquals(states[state], state < 9, GlobalData.Manager.GetCarIconMarker(car) != null);
		}
	}
}
