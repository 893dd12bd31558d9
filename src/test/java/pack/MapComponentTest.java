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
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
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
import pack.page.live_fleet.PageLiveFleetActivity;
import velneria.com.pack.R;

public class MapComponentTest extends AppRun {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void offlinePackDownloadedFromTheDialogThenOfflineSourceShown() throws Exception {
		// a new process: the download has not been offered yet
		Field offered = CustomMapView.class.getDeclaredField("check_ofline_map");
		offered.setAccessible(true);
		offered.set(null, false);
		ActivityDashBoard board = dashboard();
		board.findViewById(R.id.dashboard_button_live_fleet).performClick();
		next(PageLiveFleetActivity.class);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OfflineMap", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Robolectric has no external storage mounted: the pack goes to the cache folder
		File cache = app.getCacheDir();
		assertEquals(getClass().getResourceAsStream("/fleetcenter/vector.map").readAllBytes().length, new File(cache, "vector.map").length());
		assertTrue(new File(cache, "style.xml").exists() && new File(cache, "symbols/poi.png").exists());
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
		assertEquals(server.url() + "/tilesblue/3/1/2.png", tileUrl(view));
		map.SetTileSource("google_satellite");
		assertEquals(server.url() + "/vt/lyrs=s&x=1&y=2&z=3", tileUrl(view));
		map.SetTileSource("no such style");
		assertEquals("google_satellite", view.getTileProvider().getTileSource().name());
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
		map.CheckMapForUpdate();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		map.CheckMapForUpdate();
		await(() -> ShadowToast.showedToast("no update available "));
		// the map info came gzip-compressed, as the client asks, and was read
		assertFalse(ShadowToast.showedToast("server connection error "));
		MapConfig.setBaseUrl("http://127.0.0.1:1/poisCollector");
		map.CheckMapForUpdate();
		await(() -> ShadowToast.showedToast("server connection error "));
	}

	private static String tileUrl(MapView view) {
		return ((OnlineTileSourceBase) view.getTileProvider().getTileSource()).getTileURLString(new MapTile(3, 1, 2));
	}
}
