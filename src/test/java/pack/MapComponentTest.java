/*
 * Robolectric tests of the map component and the map views built on it. They cover downloading the
 * offline map pack and switching to the offline source, choosing a tile source by name, converting
 * a pixel to a location, checking for pack updates, and the threads that wait for a location fix.
 * Tile URLs are checked against the test server, and one check points MapConfig at an address
 * where the connection fails. A helper finds location threads by scanning every live thread's
 * stack for frames of MyMapView and MyMapView2. The scan skips threads that were running before
 * the test began.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.views.MapView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import Slm.BaseMap.CustomMapView;
import Slm.BaseMap.MapConfig;
import pack.activities.ActivityDashBoard;
import pack.controls.MyMapView;
import pack.controls.MyMapView2;
import pack.page.live_fleet.PageLiveFleetActivity;
import velneria.com.pack.R;

public class MapComponentTest extends AppRun {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void offlinePackDownloadedFromTheDialogThenOfflineSourceShown() throws Exception {
		// a new process: the download has not been offered yet
		Field offered = CustomMapView.class.getDeclaredField("check_ofline_map");
		// The field is private and static, so reflection is needed to set it, and passing null as
		// the target is allowed for a static field.
		offered.setAccessible(true);
		offered.set(null, false);
		ActivityDashBoard board = dashboard();
		board.findViewById(R.id.dashboard_button_live_fleet).performClick();
		next(PageLiveFleetActivity.class);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OfflineMap", shadowOf(offer).getTitle().toString());
		// Accepting the offer starts the download. The wait lasts until the progress dialog
		// closes.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Robolectric has no external storage mounted: the pack goes to the cache folder
		File cache = app.getCacheDir();
		// The downloaded vector.map must be exactly as long as the test resource of the same name.
		assertEquals(getClass().getResourceAsStream("/fleetcenter/vector.map").readAllBytes().length, new File(cache, "vector.map").length());
		assertTrue(new File(cache, "style.xml").exists() && new File(cache, "symbols/poi.png").exists());
		// With tile_style set to "offline", a new live fleet page must open on the offline source.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tile_style", "offline").commit();
		board.findViewById(R.id.dashboard_button_live_fleet).performClick();
		Activity page = next(PageLiveFleetActivity.class);
		assertEquals("offline", ((CustomMapView) page.findViewById(R.id.lvscMapView)).getMapView().getTileProvider().getTileSource().name());
	}

	@Test
	public void sourcesSwitchByNameAndPixelsGiveLocations() {
		CustomMapView map = new CustomMapView(launch());
		MapView view = map.getMapView();
		map.SetTileSource("tilesblue");
		// Tile zoom 3, x 1, y 2 becomes ".../tilesblue/3/1/2.png" for one source and
		// "lyrs=s&x=1&y=2&z=3" for the satellite source.
		assertEquals(server.url() + "/tilesblue/3/1/2.png", tileUrl(view));
		map.SetTileSource("google_satellite");
		assertEquals(server.url() + "/vt/lyrs=s&x=1&y=2&z=3", tileUrl(view));
		map.SetTileSource("no such style");
		// An unknown name keeps the source that was last set.
		assertEquals("google_satellite", view.getTileProvider().getTileSource().name());
		// Measured, laid out and drawn at 512 × 512, so the projection exists. The centre pixel
		// (256, 256) gives the map's starting centre.
		view.measure(512, 512);
		view.layout(0, 0, 512, 512);
		view.draw(new Canvas(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)));
		IGeoPoint centre = map.pixelToLocation(256, 256);
		assertEquals(36679846, centre.getLatitudeE6());
		assertEquals(2902622, centre.getLongitudeE6());
	}

	@Test
	public void packUpdateCheckSaysNoUpdateOrNoServer() {
		CustomMapView map = new CustomMapView(launch());
		// The first check shows a dialog and the test waits for it to close. Only the second check
		// is expected to toast "no update available".
		map.CheckMapForUpdate();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		map.CheckMapForUpdate();
		await(() -> ShadowToast.showedToast("no update available "));
		// the map info came gzip-compressed, as the client asks, and was read
		assertFalse(ShadowToast.showedToast("server connection error "));
		// Port 1 on the loopback address refuses the connection, so the check must fall back to
		// the connection-error toast.
		MapConfig.setBaseUrl("http://127.0.0.1:1/poisCollector");
		map.CheckMapForUpdate();
		await(() -> ShadowToast.showedToast("server connection error "));
	}

	/** My location: off before a fix ends the wait for one; the first fix centres on the UI thread. */
	@Test
	public void myLocationWaitEndsWhenOffAndFixCentresOnUiThread() {
		// Threads that already ran map code before this test are excluded from every later count.
		List<Thread> earlier = locationThreads(new ArrayList<Thread>());
		Activity page = launch();
		LinearLayout box = new LinearLayout(page);
		page.setContentView(box);
		CustomMapView view = new CustomMapView(page);
		box.addView(view);
		MyMapView map = new MyMapView(page, view);
		MyMapView2 map2 = new MyMapView2(page, null);
		box.addView(map2);
		// the component's own overlay, which MyMapView2 uses, starts with location on
		map2.DisableMyLocation();
		map.EnableMyLocation();
		map2.EnableMyLocation();
		// Each map view runs one thread of its own while it waits for a fix, two in all.
		await(() -> locationThreads(earlier).size() == 2);
		map.DisableMyLocation();
		map2.DisableMyLocation();
		// Turning location off before any fix has arrived must end both waiting threads.
		await(() -> locationThreads(earlier).isEmpty());

		// The list is copy-on-write because scroll events may add to it while the wait below reads
		// it.
		List<Thread> movedOn = new CopyOnWriteArrayList<Thread>();
		MapListener listener = new MapListener() {
			public boolean onScroll(ScrollEvent event) {
				movedOn.add(Thread.currentThread());
				return false;
			}

			public boolean onZoom(ZoomEvent event) {
				return false;
			}
		};
		view.getMapView().setMapListener(listener);
		map2.getMapView().setMapListener(listener);
		map.EnableMyLocation();
		map2.EnableMyLocation();
		LiveFleetTest.device().simulateLocation(LiveFleetTest.at(36.75, 3.05));
		// Passes only when both waiting threads have ended and both centres are within 0.01° of
		// the fix.
		await(() -> locationThreads(earlier).isEmpty() && Math.abs(view.getMapView().getMapCenter().getLatitudeE6() - 36750000) < 10000
				&& Math.abs(map2.getMapView().getMapCenter().getLatitudeE6() - 36750000) < 10000);
		// Every scroll event caused by centring must have run on the main looper's thread.
		for (Thread thread : movedOn)
			assertEquals(Looper.getMainLooper().getThread(), thread);
	}

	/** Threads other than those given now running code of MyMapView or MyMapView2. */
	private static List<Thread> locationThreads(List<Thread> except) {
		List<Thread> found = new ArrayList<Thread>();
		// Uses a snapshot of every live thread's stack frames. A thread counts if any frame
		// belongs to a class whose name starts with pack.controls.MyMapView, which takes in
		// MyMapView2 as well.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().startsWith("pack.controls.MyMapView") && !except.contains(thread.getKey())) {
					found.add(thread.getKey());
					// The break stops at the first matching frame, so each thread is added once.
					break;
				}
		return found;
	}

	private static String tileUrl(MapView view) {
		// Asks the current online source for the URL of the tile at zoom 3, x 1, y 2.
		return ((OnlineTileSourceBase) view.getTileProvider().getTileSource()).getTileURLString(new MapTile(3, 1, 2));
	}
}
