/*
 * Shared base for the app's tests. Before each test it points the app at one shared test server,
 * started on first use, and clears the signed-in user and token. Helpers launch the app, sign in
 * through its real screens and wait by idling the main looper while background threads run.
 * Another helper builds the next started activity after checking its class.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import fleetcenter.FleetCenterServer;
import pack.activities.ActivityDashBoard;
import pack.activities.MainActivity;
import pack.activities.SiginActivity;
import pack.helpers.GlobalData;
import velneria.com.pack.R;

/**
 * What the job tests share: the stand-in FleetCenter server the app is pointed at, the app started
 * from its launcher and signed in as its user does, and the pages and threads it starts.
 */
@RunWith(AppRun.Host.class)
public abstract class AppRun {
	/**
	 * Robolectric, with all of org.apache.http taken from httpclient: the few classes of it that the
	 * platform jar still holds would stand in for httpclient's own, and its HTTPS would then fail.
	 */
	public static class Host extends RobolectricTestRunner {
		public Host(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Packages that are not acquired come from the ordinary classpath, so httpclient's jar
			// supplies every org.apache.http class.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}
	/**
	 * Static so that one server serves every test in the run, while pointAppAt is repeated before
	 * each test.
	 */
	protected static FleetCenterServer server;

	@Before
	public void pointAppAtServer() throws Exception {
		if (server == null)
			server = FleetCenterServer.start();
		server.pointAppAt();
		// Cleared so that no test inherits an earlier session.
		GlobalData.Username = null;
		GlobalData.Token = null;
	}

	/** The launcher activity, built as the manifest declares it. */
	protected MainActivity launch() {
		// Uses the launch intent the package manager builds from the manifest, so the activity
		// starts as its launcher would start it.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("velneria.com.pack");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Start screen, Enter, then the sign-in page filled in and sent; returns that page. */
	protected SiginActivity signIn(String user, String password) {
		MainActivity main = launch();
		// Relies on Enter being the first Button in view-tree order.
		firstButton(main.getWindow().getDecorView()).performClick();
		SiginActivity sigin = (SiginActivity) next(SiginActivity.class);
		((EditText) sigin.findViewById(R.id.welcome_username)).setText(user);
		((EditText) sigin.findViewById(R.id.welcome_password)).setText(password);
		// Sending starts the sign-in request; callers then wait for the next page with
		// awaitStarted.
		firstButton(sigin.getWindow().getDecorView()).performClick();
		return sigin;
	}

	/** Signs in as the stand-in server's demo user and returns the dashboard that opens. */
	protected ActivityDashBoard dashboard() {
		SiginActivity sigin = signIn("demo", "demo123");
		awaitStarted(sigin);
		return (ActivityDashBoard) next(ActivityDashBoard.class);
	}

	/** Idles the main looper until the condition holds, while the app's threads work. */
	protected static void await(BooleanSupplier condition) {
		// Gives up after 15 seconds. Each round idles the looper, tests the condition, then sleeps
		// 20 ms so other threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Rethrown unchecked because await declares no exceptions.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until the activity starts another page. */
	protected static void awaitStarted(Activity from) {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	/** Builds the next page the app started, checking that it is of the given class. */
	protected static Activity next(Class<? extends Activity> type) {
		// getNextStartedActivity removes the intent it returns, so two calls give two different
		// pages.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no page was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Depth-first search, children in index order, returning the first Button found or null.
	 */
	protected static Button firstButton(View view) {
		if (view instanceof Button)
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = firstButton(((ViewGroup) view).getChildAt(i));
				if (button != null)
					return button;
			}
		return null;
	}
}
