/*
 * Shows the second dashboard layout. Its options menu opens either the settings screen or the
 * about screen. Leaving it with Back also resets two shared values in GlobalData.
 */
package pack.page.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import velneria.com.pack.R;

import pack.activities.AboutActivity;
import pack.controls.Preferences;
import pack.helpers.GlobalData;
import pack.helpers.SetPreferences;

public class ActivityDashBoard2 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before setContentView, so it takes effect before the layout is inflated.
		SetPreferences.Manager.loadLanguage();
		this.setContentView(R.layout.page_dashboard2);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		// These reset shared static state in GlobalData. Calling finish() first is harmless,
		// because finish() only schedules the close and returns.
		GlobalData.DashColumn = 2;
		GlobalData.minus = 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 must match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, getString(R.string.Setting));
		menu.add(0, 1, 0, getString(R.string.About));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = false;
		switch (item.getItemId()) {
		case 0:
			GlobalData.Manager.LaunchActivity(this, Preferences.class);
			handle = true;
			break;
		case 1:
			GlobalData.Manager.LaunchActivity(this, AboutActivity.class);
			handle = true;
			break;

		}
		// Any other item id matches no case, so the method returns false.
		return handle;
	}

}
