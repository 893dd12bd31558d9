/*
 * Robolectric tests of the points-of-interest pages. They go from categories to subcategories to a
 * POI list, then through its quick actions to the POI map and the compass. They also cover
 * reloading stored POIs from the server, an answer that is not JSON, and moving and removing a POI
 * on the add page's map. List pages are read through rows, which joins each row's name and the
 * resource name of its icon. Map gestures are sent as timed touch events with the main looper
 * idled between them. Position checks compare the stored POI with the map projection's point for
 * the release pixel.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import Slm.BaseMap.CustomMapView;
import pack.activities.ActivityDashBoard;
import pack.controls.Preferences;
import pack.database.DatabaseManager;
import pack.helpers.JSONParser;
import pack.page.live_fleet.PageLiveFleetCompassActivity;
import pack.page.pios.POIs;
import pack.page.pios.PageAddPOIActivity;
import pack.page.pios.PageCategorieActivity;
import pack.page.pios.PagePOIs;
import pack.page.pios.PagePOIsMapActivity;
import pack.page.pios.PageSubCategorieActivity;
import velneria.com.pack.R;
import velneria.com.pack.ServicesLinks;

public class PoisTest extends AppRun {
	@Test
	public void poisFromDashboardToListMapAndCompass() {
		ActivityDashBoard dash = dashboard();
		dash.findViewById(R.id.dashboard_button_pois).performClick();
		awaitStarted(dash);
		Activity page = next(PageCategorieActivity.class);
		// Opening the categories page leaves 8 POIs stored.
		assertEquals(8, DatabaseManager.instance.getAllPOIsItems().size());
		// Each row is shown as "name|drawable", and rows are joined by single spaces.
		assertEquals("Travel|rdefault Vehicle services|rdefault", rows(page));
		page = open(page, 0, PageSubCategorieActivity.class);
		assertEquals("Hotels|r2 Restaurants|r4", rows(page));
		page = open(page, 0, PagePOIs.class);
		assertEquals("Hotel Es Safir|r2 Hotel El Djazair|r2", rows(page));
		// the search ignores case
		((EditText) page.findViewById(R.id.searchPOI)).setText("DJAZAIR");
		assertEquals("Hotel El Djazair|r2", rows(page));
		// Quick action 0 opens the POI on its map. Quick action 1 opens it in the compass.
		Activity map = quickAction(page, 0, 0, PagePOIsMapActivity.class);
		assertEquals("Hotel El Djazair", text(map, R.id.namePage));
		// Menu item 0 of the POI map opens preferences.
		map.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals(Preferences.class.getName(), startedPage());
		Activity compass = quickAction(page, 0, 1, PageLiveFleetCompassActivity.class);
		assertEquals("Hotel El Djazair", text(compass, R.id.bubble_title));

		page.findViewById(R.id.car_radio_map).performClick();
		// The map radio hides the list and shows the map; the list radio shows the list again.
		assertEquals(View.GONE, page.findViewById(R.id.listViewCat).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.lvscMapView).getVisibility());
		page.findViewById(R.id.car_radio_list).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.listViewCat).getVisibility());
	}

	@Test
	public void storedPoisOpenAtOnceAndReloadAsksAfterStoredDate() throws Exception {
		ActivityDashBoard dash = dashboard();
		dash.findViewById(R.id.dashboard_button_pois).performClick();
		awaitStarted(dash);
		next(PageCategorieActivity.class);
		dash.findViewById(R.id.dashboard_button_pois).performClick();
		// The second tap reads the start at once, with no wait, so stored POIs must open their
		// page without loading from the server first.
		assertEquals(PageCategorieActivity.class.getName(), startedPage());

		// a moved POI keeps its place (older ones are not asked again); the newest, gone here, is
		// newer than the stored date and comes back
		POIs moved = DatabaseManager.instance.getPOIWithId(201);
		moved.setPosition(new GeoPoint(36.0, 3.0));
		DatabaseManager.instance.updatePOIsItem(moved);
		DatabaseManager.instance.deletePOIsItem(DatabaseManager.instance.getPOIWithId(208));
		new JSONParser().ReLoadPois();
		// POI 201's new position survives the reload because older POIs are not asked for again.
		assertEquals(new GeoPoint(36.0, 3.0), DatabaseManager.instance.getPOIWithId(201).getPosition());
		// POI 208 was deleted, but it is newer than the stored date, so the reload asks for it and
		// stores it again. The count returns to 8.
		assertEquals("Garage Atlas Pneus", DatabaseManager.instance.getPOIWithId(208).getName());
		assertEquals(8, DatabaseManager.instance.getAllPOIsItems().size());
	}

	/** An answer that is not JSON closes the progress and says so. */
	@Test
	public void unreadablePoiAnswerClosesTheProgress() {
		ActivityDashBoard dash = dashboard();
		// Points the categories link at a URL that does not answer with JSON.
		ServicesLinks.FleetCenterCategories = server.url() + "/poisCollector/Themes/default/style.php?folder=x";
		dash.findViewById(R.id.dashboard_button_pois).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
		// After the progress closes, an alert tells that nothing was found.
		assertEquals("aucun résultat trouvé", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void longPressMovesPoiAndBubbleRemovesIt() {
		ActivityDashBoard dash = dashboard();
		dash.findViewById(R.id.dashboard_button_pois).performClick();
		awaitStarted(dash);
		Activity page = open(open(next(PageCategorieActivity.class), 0, PageSubCategorieActivity.class), 0, PagePOIs.class);
		Activity poiMap = quickAction(page, 0, 0, PagePOIsMapActivity.class);
		// the POI map's second action bar action
		ViewGroup bar = poiMap.findViewById(R.id.actionbar);
		((ViewGroup) bar.getChildAt(1)).getChildAt(1).performClick();
		Activity add = next(PageAddPOIActivity.class);
		MapView map = ((CustomMapView) add.findViewById(R.id.lvscMapView)).getMapView();
		POIs poi = DatabaseManager.instance.getPOIWithId(201);
		// Centres the add page's map on POI 201, so the POI sits at the view's centre pixel (x,
		// y).
		map.getController().setCenter(poi.getPosition());
		int x = map.getWidth() / 2, y = map.getHeight() / 2;

		// a long press beside the POI picks nothing up
		drag(map, x + 60, y, x + 90, y + 40);
		assertEquals(poi.getPosition(), DatabaseManager.instance.getPOIWithId(201).getPosition());
		// pressed 3 pixels right of its centre, the POI lands 3 pixels left of the release
		drag(map, x + 3, y, x + 50, y + 30);
		assertEquals(map.getProjection().fromPixels(x + 47, y + 30),
				DatabaseManager.instance.getPOIWithId(201).getPosition());

		// A plain tap on the POI's new spot opens its bubble as the map's first child view.
		touch(map, MotionEvent.ACTION_DOWN, x + 47, y + 30);
		touch(map, MotionEvent.ACTION_UP, x + 47, y + 30);
		View bubble = map.getChildAt(0);
		assertEquals("Hotel Es Safir", text(bubble, R.id.bubble_title));
		bubble.findViewById(R.id.bubble_btnRemove).performClick();
		// Removing from the bubble deletes the POI from the database and takes the bubble off the
		// map.
		assertNull(DatabaseManager.instance.getPOIWithId(201));
		assertEquals(0, map.getChildCount());
	}

	/** Long press at (x, y) once the map is drawn, move and release at (toX, toY). */
	private static void drag(MapView map, int x, int y, int toX, int toY) {
		// Drawing first gives the map its projection, which the gesture code needs to find the POI
		// under the press.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		// Holding past the long-press timeout, plus a 100 ms margin, lets the long press fire
		// before the finger moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// One move at the midpoint between press and release, before the finger lifts.
		touch(map, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
		touch(map, MotionEvent.ACTION_UP, toX, toY);
	}

	private static void touch(MapView map, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down and event times are the same moment, and the main looper is idled for 50 ms after
		// each event, so gesture timers can run.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static Activity open(Activity page, int row, Class<? extends Activity> type) {
		// All three list pages use the listViewCat list, so one helper serves categories,
		// subcategories and POIs.
		shadowOf((ListView) page.findViewById(R.id.listViewCat)).performItemClick(row);
		return next(type);
	}

	/** Taps the list row, then the quick action's item. */
	private static Activity quickAction(Activity page, int row, int item, Class<? extends Activity> type) {
		shadowOf((ListView) page.findViewById(R.id.listViewCat)).performItemClick(row);
		// The popup is the quick-action bar that the row tap opened.
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.getChildAt(item).performClick();
		return next(type);
	}

	/** The list's rows as "name|icon", the icon by its drawable name. */
	private static String rows(Activity page) {
		ListView list = page.findViewById(R.id.listViewCat);
		// Creates the row views, so getChildCount and getChildAt cover every row.
		shadowOf(list).populateItems();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView icon = list.getChildAt(i).findViewById(R.id.ico_cat);
			rows.append(i == 0 ? "" : " ").append(text(list.getChildAt(i), R.id.cat_name)).append('|').append(page.getResources()
					.getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
		}
		return rows.toString();
	}

	private static String startedPage() {
		// Consumes the next recorded activity start, so each call returns a different start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity page, int id) {
		// Searches the whole window, so it also finds views outside the content layout, such as
		// the action bar title.
		return text(page.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
