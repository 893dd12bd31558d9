package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.robolectric.RuntimeEnvironment;

import pack.controls.CircleOverlay;
import pack.page.nearest.PageNearestVecActivity;
import velneria.com.pack.R;

public class NearestTest extends AppRun {

	@Test
	public void carsWithinDiameterListedNearestFirstAndMarkedInCircle() {
		View button = dashboard().findViewById(R.id.dashboard_button_nearest);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("diametre", "3").commit();
		button.performClick();
		PageNearestVecActivity page = (PageNearestVecActivity) next(PageNearestVecActivity.class);
		CarMapTest.locations().simulateLocation(CarMapTest.at(36.683, 2.905));
		ListView list = page.findViewById(R.id.nearest_cars_list);
		await(() -> list.getAdapter() != null);

		// cars 4, 5 and 7 are 3.7, 4.0 and 8.5 km away
		int[] inside = { 1, 3, 2, 9, 8, 6 };
		assertEquals(inside.length, list.getCount());
		for (int i = 0; i < inside.length; i++)
			assertEquals(inside[i], LiveFleetTest.car(list, i));
		assertEquals("6 vehicle(s) within 3.0 kilometres",
				((TextView) page.findViewById(R.id.distanceSize)).getText().toString());

		page.findViewById(R.id.nearest_radio_map).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.lvscMapView).getVisibility());
		MapView map = LiveFleetTest.map(page);
		assertEquals(6, LiveFleetTest.marks(map));
		assertTrue(map.getOverlays().get(map.getOverlays().size() - 2) instanceof CircleOverlay);
	}
}
