/*
 * Robolectric tests of the main dashboard. They cover sign-in with auto-login, the updater service
 * behind the refresh button, the page each dashboard button opens, the alerts badge, and the
 * options menus of the dashboard and the second dashboard page. Each test takes the started
 * activities and services from the application's shadow in the order they were started. Each test
 * therefore reads its own starts before the next action adds more. The updater service is built by
 * hand from the intent the dashboard started, so refresh requests have a running service to reach.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import pack.activities.AboutActivity;
import pack.activities.ActivityDashBoard;
import pack.activities.SiginActivity;
import pack.controls.Preferences;
import pack.helpers.GlobalData;
import pack.helpers.SetPreferences;
import pack.page.alerts.PageAlertsActivity;
import pack.page.dashboard.ActivityDashBoard2;
import pack.page.live_fleet.PageLiveFleetActivity;
import pack.page.nearest.PageNearestVecActivity;
import pack.page.pios.PageCategorieActivity;
import pack.page.reports.PageReportActivity;
import pack.page.route_replay.PageRouteReplayActivity;
import pack.services.updaterService;
import velneria.com.pack.R;
import velneria.com.pack.ServicesLinks;

public class DashboardTest extends AppRun {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Consumes the next recorded activity start, so each call returns a different page and tests
	 * must call it once per start they expect.
	 */
	private String startedPage() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	/** Auto-login on: the first start has no account and signs in; the next start goes straight in. */
	private ActivityDashBoard autoLogin() {
		// Written to the default preferences before sign-in, so the sign-in flow reads auto-login
		// as on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_log", true).commit();
		SiginActivity sigin = signIn("demo", "demo123");
		awaitStarted(sigin);
		next(ActivityDashBoard.class);
		// The sign-in run starts services too. Clearing them here leaves only the second start's
		// service for getNextStartedService to return.
		shadowOf(app).clearStartedServices();
		ServicesLinks.init("");
		// A second launch after sign-in; with auto-login on, tapping its first button goes to the
		// dashboard without asking for an account.
		firstButton(launch().getWindow().getDecorView()).performClick();
		return (ActivityDashBoard) next(ActivityDashBoard.class);
	}

	@Test
	public void startScreenWithAutoLoginStartsUpdaterAndOpensDashboard() {
		autoLogin();
		assertEquals(server.secureUrl() + "/api", ServicesLinks.baseLink);
		// The updater must be the first service started after the clear in autoLogin.
		assertEquals(updaterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void refreshReachesUpdaterAndShowsItsAnswer() {
		ActivityDashBoard dashboard = autoLogin();
		// Creates and starts the updater from the very intent the dashboard sent, so the
		// dashboard's later refresh requests reach a live service.
		ServiceController<updaterService> updater = Robolectric.buildService(updaterService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The refresh button is the first child of the action bar's second child, the group that
		// holds the action buttons.
		View refresh = ((ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.actionbar)).getChildAt(1)).getChildAt(0);
		refresh.performClick();
		// The second tap comes while the first update is still running, so the latest toast must
		// be the "already running" text.
		refresh.performClick();
		assertEquals(app.getString(R.string.update_running), ShadowToast.getTextOfLatestToast());
		String done = app.getString(R.string.updated_success);
		await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		// The earlier "updating" toast stays in the shadow's record even after later toasts
		// replace it as the latest.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.updating)));
		updater.destroy();
	}

	/** The user leaves the dashboard while a refresh runs: its answer still frees refresh. */
	@Test
	public void refreshAnsweredWhileAwayCanRunAgain() {
		autoLogin();
		ServiceController<updaterService> updater = Robolectric.buildService(updaterService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// A separate dashboard instance that can be paused and resumed through its controller
		// while the refresh is running.
		ActivityController<ActivityDashBoard> board = Robolectric.buildActivity(ActivityDashBoard.class).setup();
		View refresh = ((ViewGroup) ((ViewGroup) board.get().findViewById(R.id.actionbar)).getChildAt(1)).getChildAt(0);
		refresh.performClick();
		// Pausing before the answer arrives checks that the dashboard still handles the answer
		// while it is not in front.
		board.pause();
		String done = app.getString(R.string.updated_success);
		await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		board.resume();
		refresh.performClick();
		// If the answer had not cleared the running state, this tap would show the "already
		// running" toast.
		assertFalse(ShadowToast.showedToast(app.getString(R.string.update_running)));
		// Destroying the service ends it, so no state carries over into the next test.
		updater.destroy();
	}

	@Test
	public void buttonsOpenTheirPagesAndAlertsBadgeCounts() {
		ActivityDashBoard dashboard = dashboard();
		TextView badge = dashboard.findViewById(R.id.textAlertCount);
		// No alert count is shown before the alerts page has returned.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		// Each row pairs a button id with the activity class it must start. The loop casts the two
		// cells back to Integer and Class.
		Object[][] pages = { { R.id.dashboard_button_dashboard, ActivityDashBoard2.class },
				{ R.id.dashboard_button_reports, PageReportActivity.class },
				{ R.id.dashboard_button_live_fleet, PageLiveFleetActivity.class },
				{ R.id.dashboard_button_route_replay, PageRouteReplayActivity.class },
				{ R.id.dashboard_button_alerts, PageAlertsActivity.class },
				{ R.id.dashboard_button_pois, PageCategorieActivity.class },
				{ R.id.dashboard_button_nearest, PageNearestVecActivity.class } };
		for (Object[] page : pages) {
			dashboard.findViewById((Integer) page[0]).performClick();
			// Waits for the start before reading it, so the read takes this button's page and not
			// an earlier one.
			awaitStarted(dashboard);
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) page[1]).getName(), started.getComponent().getClassName());
			// Only the alerts page sends a result back. RESULT_OK with no data is what makes the
			// badge show a count of 7.
			if (page[1] == PageAlertsActivity.class)
				shadowOf(dashboard).receiveResult(started, Activity.RESULT_OK, null);
		}
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("7", badge.getText().toString());
	}

	@Test
	public void menuOpensSettingsAboutAndLogsOut() {
		ActivityDashBoard dashboard = dashboard();
		// Menu positions: 0 opens preferences, 2 opens the about page, and 1 logs out.
		shadowOf(dashboard).clickMenuItem(0);
		assertEquals(Preferences.class.getName(), startedPage());
		shadowOf(dashboard).clickMenuItem(2);
		Activity about = next(AboutActivity.class);
		ArrayList<View> shown = new ArrayList<View>();
		about.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
		// The application name must appear in exactly one view of the about page.
		assertEquals(1, shown.size());
		// Auto-login is set on first, so the check after logout proves that logout cleared it.
		SetPreferences.Manager.setAutoLogin(true);
		shadowOf(dashboard).clickMenuItem(1);
		assertFalse(SetPreferences.Manager.isAutoLogin());
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void dashboardButtonOpensDashboard2WithItsMenu() {
		ActivityDashBoard dashboard = dashboard();
		dashboard.findViewById(R.id.dashboard_button_dashboard).performClick();
		Activity page = next(ActivityDashBoard2.class);
		// GlobalData.DashColumn is 1 while the second dashboard page is open.
		assertEquals(1, GlobalData.DashColumn);
		shadowOf(page).clickMenuItem(0);
		assertEquals(Preferences.class.getName(), startedPage());
		shadowOf(page).clickMenuItem(1);
		next(AboutActivity.class);
		// Going back finishes the page and leaves DashColumn at 2 and minus at 0. Both are static
		// fields, so later tests see these values.
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertEquals(2, GlobalData.DashColumn);
		assertEquals(0, GlobalData.minus);
	}
}
