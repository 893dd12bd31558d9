package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.page.live_fleet.Car;
import pack.page.live_fleet.PageLiveFleetActivity;
import pack.page.live_fleet.PageLiveFleetCompassActivity;
import pack.page.live_fleet.PageLiveFleetMapActivity;
import pack.page.live_fleet.maptest;
import velneria.com.pack.R;

public class CarMapTest extends AppRun {

	static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
	}

	static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens the live fleet, taps the row and the quick action item, and builds the page it starts. */
	Activity fromLiveFleet(int row, int item, Class<? extends Activity> type) {
		dashboard().findViewById(R.id.dashboard_button_live_fleet).performClick();
		ListView list = next(PageLiveFleetActivity.class).findViewById(R.id.cars_list);
		LiveFleetTest.quickAction(list, row).getChildAt(item).performClick();
		return next(type);
	}

	@Test
	public void carMapBubbleSatelliteAndMyLocation() {
		Activity page = fromLiveFleet(1, 0, PageLiveFleetMapActivity.class);
		MapView map = LiveFleetTest.map(page);
		assertEquals(1, LiveFleetTest.marks(map));

		// the screen draws the map, then the user taps the car's mark at its centre
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		assertEquals("Samir HaddadPeugeot Partner (02345-113-16)", text(map, R.id.bubble_title));
		assertEquals("Place des Martyrs", text(map, R.id.bubble_adresse));

		LiveFleetTest.actions(page).getChildAt(0).performClick();
		assertEquals("google_satellite", map.getTileProvider().getTileSource().name());

		page.findViewById(R.id.checkMyLocation).performClick();
		locations().simulateLocation(at(36.75, 3.05));
		await(() -> Math.abs(map.getMapCenter().getLatitudeE6() - 36750000) < 10000);

		GlobalData.Manager.isList = true;
		GlobalData.Manager.actualListCar = DatabaseManager.instance.getAllCarItems();
		assertEquals(9, LiveFleetTest.marks(LiveFleetTest.map(Robolectric.buildActivity(maptest.class).setup().get())));
	}

	@Test
	public void compassShowsCarAndDistance() {
		locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, at(36.6912, 2.9051));
		Activity page = fromLiveFleet(0, 1, PageLiveFleetCompassActivity.class);
		View screen = page.getWindow().getDecorView();
		assertEquals("Karim Benali - Renault Kangoo", text(screen, R.id.bubble_title));
		assertEquals("Rue Didouche Mourad", text(screen, R.id.bubble_adresse));
		assertEquals("1.1 km", text(screen, R.id.distance));

		locations().simulateLocation(at(36.6832, 2.9051));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("222 m", text(screen, R.id.distance));
	}

	@Test
	public void gpsOffOffersLocationSettings() {
		GlobalData.Manager.Init(launch());
		GlobalData.Manager.isCar = true;
		GlobalData.Manager.actualCar = new Car(1, "", "", "", "", new Date(), 0, new GeoPoint(36.7, 3.0), "", 0, 0);
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity compass = Robolectric.buildActivity(PageLiveFleetCompassActivity.class).setup().get();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("GPS is off"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(compass).getNextStartedActivity().getAction());

		Activity map = Robolectric.buildActivity(PageLiveFleetMapActivity.class).setup().get();
		map.findViewById(R.id.checkMyLocation).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
	}
}
