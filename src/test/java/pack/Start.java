/*
 * Runs the app's launcher activity against the local FleetCenter server from a plain main method
 * and prints the texts of its first screen. main hands the nested Launch class to JUnit so that it
 * runs under the runner it names, then prints any failure's trace and exits with 0 or 1. Launch
 * starts the server, points the app at it, builds the activity from the package's launch intent
 * and walks its view tree.
 */
package pack;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fleetcenter.FleetCenterServer;

/**
 * The start (no test): `mvn -q test-compile exec:java`. Starts the stand-in FleetCenter server on
 * 127.0.0.1, points the app's server addresses at it, launches the app's launcher activity under
 * Robolectric and prints the texts its screen shows.
 */
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(AppRun.Host.class)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			FleetCenterServer server = FleetCenterServer.start();
			server.pointAppAt();
			System.out.println("FleetCenter stand-in at " + server.url() + ", login and fleet API at " + server.secureUrl()
					+ " (user demo, password demo123)");
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("velneria.com.pack");
			// launcher turns the intent's component class name into the activity class to build.
			Activity activity = Robolectric.buildActivity(launcher(intent), intent).setup().get();
			System.out.println("Screen of " + activity.getClass().getName() + ":");
			print(activity.getWindow().getDecorView());
			server.stop();
		}

		@SuppressWarnings("unchecked")
		static Class<? extends Activity> launcher(Intent intent) {
			try {
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}

		static void print(View view) {
			// A view that is not visible is skipped along with all its children. Empty texts are
			// not printed, and children are visited in order, depth first.
			if (view.getVisibility() != View.VISIBLE)
				return;
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
				System.out.println("  " + ((TextView) view).getText());
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					print(((ViewGroup) view).getChildAt(i));
		}
	}
}
