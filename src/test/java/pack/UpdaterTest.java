/*
 * Covers the background updater and the app update check. The updater is started at sign-in and
 * again at boot, posts a notification for the newest alert on a refresh, and gives up its receiver
 * when destroyed. The tests also check the update notification and the page it opens,
 * notifications for watched cars while notifications are off, and the network error result.
 * Finally they check that an update is offered at most once a day and only for a newer version.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import pack.activities.ActivityDashBoard;
import pack.activities.ApkUpdaterActivity;
import pack.database.DatabaseManager;
import pack.page.live_fleet.Car;
import pack.services.ApkUpdater;
import pack.services.updaterService;
import velneria.com.pack.R;
import velneria.com.pack.ServicesLinks;

public class UpdaterTest extends AppRun {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Set by the tests that create the service; stopUpdater destroys it after each test.
	 */
	private ServiceController<updaterService> updater;

	/** Stops the updater's timer: it would update later tests' data. */
	@After
	public void stopUpdater() {
		if (updater != null)
			updater.destroy();
	}

	@Test
	public void startedAtSignInAndBootItNotifiesTheNewestAlertOnRefreshUntilDestroyed() {
		ActivityDashBoard board = dashboard();
		// Sign-in starts the updater service.
		assertEquals(updaterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notif_updates", true).commit();
		// a reboot: the new process has the saved account but none of the links
		ServicesLinks.Vehicles = ServicesLinks.Alerts = ServicesLinks.FleetCenterCategories = ServicesLinks.FleetCenterPois = null;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// The boot broadcast starts the updater again, and it is built here from that started
		// intent.
		updater = Robolectric.buildService(updaterService.class, shadowOf(app).getNextStartedService()).create();
		((ViewGroup) ((ViewGroup) board.findViewById(R.id.actionbar)).getChildAt(1)).getChildAt(0).performClick();
		// The click just above presses the dashboard's first action-bar action, which refreshes.
		// The test waits for the success toast before reading notifications.
		await(() -> app.getString(R.string.updated_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(titles().contains("Hyundai H100 ( V006 ): Engine stopped"));
		updater.destroy();
		updater = null;
		// A destroyed updater leaves no receiver for the update action.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.velneRia.UPDATE_DATA")).isEmpty());
	}

	@Test
	public void updateCheckPostsNotificationThatOpensTheDownload() {
		// run() is called on the test thread, so its notification exists when it returns.
		new ApkUpdater(app).run();
		assertEquals(List.of("Fleet: Click here to download"), titles());
		// The notification's pending intent carries the intent that opens ApkUpdaterActivity.
		Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		Activity page = Robolectric.buildActivity(ApkUpdaterActivity.class, open).setup().get();
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url() + "/Api/Download?pkg=velneria.com.pack", view.getDataString());
		// The page hands the download URL to a viewer and finishes itself.
		assertTrue(page.isFinishing());
	}

	@Test
	public void updaterKeepsWatchedCarsWithNotificationsOffAndNeedsNetwork() {
		dashboard();
		updater = Robolectric.buildService(updaterService.class).create();
		updaterService service = updater.get();
		Car car = DatabaseManager.instance.getCarItemWithId(2);
		car.setWatch(true);
		DatabaseManager.instance.updateCarItem(car);
		// notif_updates is not set in this test, yet watched car 2's alert is notified alongside
		// the update notice.
		assertEquals(updaterService.UPDATE_SUCCESS, service.updateData());
		assertEquals(List.of("Fleet: Click here to download", "Peugeot Partner ( V002 ): Idle for 25 minutes"), titles());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the same update gives UPDATE_NETWORK_ERROR.
		assertEquals(updaterService.UPDATE_NETWORK_ERROR, service.updateData());
	}

	@Test
	public void updateOfferedOnceADayForANewerWellFormedVersion() {
		// The package manager's own PackageInfo is changed, so the update check sees each new
		// versionName.
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// A check last run 25 hours ago offers the update; one run 23 hours ago does not.
		assertTrue(offered(25));
		assertFalse(offered(23));
		installed.versionName = "2.0";
		// With version name 2.0 installed, no update is offered even after 25 hours.
		assertFalse(offered(25));
		installed.versionName = "1.19";
		// The check now asks about a package named with the unknown. prefix, so the well-formed
		// 1.19 is offered nothing.
		ApkUpdater.getVersionUrl = server.url() + "/Api/AutoUpdate?pkg=unknown.%s";
		assertFalse(offered(25));
	}

	/** Whether the update check, last run the given hours ago, offers an update. */
	private boolean offered(int hoursAgo) {
		// Clears earlier notifications so that only this run's notifications count.
		notifications.cancelAll();
		// hoursAgo becomes milliseconds as a long: 25 gives 90,000,000 ms before now.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("check_for_app_update_time", System.currentTimeMillis() - hoursAgo * 3600000L).commit();
		new ApkUpdater(app).run();
		return shadowOf(notifications).size() > 0;
	}

	/** Title and text of each notification shown. */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Notification n : shadowOf(notifications).getAllNotifications())
			titles.add(n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
		return titles;
	}
}
