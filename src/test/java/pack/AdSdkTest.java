/*
 * Runs the ad SDK's pieces under Robolectric with its ad-client class Functions shadowed. Clicks
 * and notification polls are recorded in static fields, notification asks answer null and banner
 * data is fixed. One test follows a click through MainActivity to the browser. The other starts
 * the polling service and waits for polls, then reloads a banner and opens the browser. It ends by
 * checking that destroying the service cancels its timer.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;

import com.lanroria.RPmob.Functions;
import com.lanroria.RPmob.LaunchBrowser;
import com.lanroria.RPmob.MainActivity;
import com.lanroria.RPmob.NotificationFormat;
import com.lanroria.RPmob.Refresh;
import com.lanroria.Services.getNotification;

/** The ad SDK called as a host app calls it (README). */
@Config(shadows = AdSdkTest.AskedFunctions.class, instrumentedPackages = "com.lanroria.RPmob")
public class AdSdkTest extends AppRun {
	/** Notes what the SDK asks its ad client; answers as the stand-in does. */
	@Implements(Functions.class)
	public static class AskedFunctions {
		/**
		 * Static and thread-safe because the SDK's own threads call the shadow; values persist
		 * across tests, so each test clears them or compares against a starting count.
		 */
		static final List<Integer> clicks = new CopyOnWriteArrayList<Integer>();
		static final AtomicInteger notificationAsks = new AtomicInteger();

		@Implementation
		protected void sendClickToServer(int id_compaign) {
			clicks.add(id_compaign);
		}

		@Implementation
		protected String[] getNotification() {
			notificationAsks.incrementAndGet();
			// Null is the only answer given, so each poll shows up solely in the count.
			return null;
		}

		@Implementation
		protected String[] getBannerData() {
			return new String[] { "http://127.0.0.1/banner", "http://127.0.0.1/offer", "" };
		}
	}

	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void clickIsReportedThenBacklinkOpensInBrowser() {
		// Removes clicks recorded by earlier tests so the list holds only this test's two.
		AskedFunctions.clicks.clear();
		host.startActivity(new Intent(host, MainActivity.class).putExtra("id_app", "my-app-id")
				.putExtra("id_compaign", 12).putExtra("backlink", server.url() + "/offer"));
		Activity click = next(MainActivity.class);
		// The click page starts the browser with the backlink and finishes itself.
		Intent browser = shadowOf(click).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.url() + "/offer", browser.getDataString());
		assertTrue(click.isFinishing());
		// no campaign given: reported as campaign 0
		host.startActivity(new Intent(host, MainActivity.class).putExtra("backlink", server.url()));
		next(MainActivity.class);
		// Clicks are reported in order: campaign 12, then 0 for the intent without id_compaign.
		assertEquals(List.of(12, 0), AskedFunctions.clicks);
	}

	@Test
	public void pollingBannerAndBrowserRunAsAHostCallsThem() throws Exception {
		AtomicInteger asks = AskedFunctions.notificationAsks;
		// Later checks compare against this start value because other tests also poll.
		int before = asks.get();
		getNotification.setMainActivity(host, "my-app-id");
		host.startService(new Intent(host, getNotification.class));
		// Builds the very service the host started, from its recorded intent, and runs onCreate so
		// polling begins.
		ServiceController<getNotification> polling = Robolectric.buildService(getNotification.class,
				shadowOf(host).getNextStartedService()).create();
		await(() -> asks.get() > before);
		int polled = asks.get();
		// Activating notifications must cause another poll beyond those the service already made.
		NotificationFormat.activate_notifications(host, "my-app-id");
		await(() -> asks.get() > polled);
		// the banner shown in the host's window reloads on the main thread, here at once
		AtomicReference<Thread> loadedOn = new AtomicReference<Thread>();
		WebView banner = new WebView(host) {
			@Override
			public int getWindowVisibility() {
				return VISIBLE; // Robolectric reports every window as gone
			}

			@Override
			public void loadUrl(String url) {
				loadedOn.set(Thread.currentThread());
			}
		};
		host.setContentView(banner);
		// The reload delay is set to 0 through reflection so this reload comes at once, then
		// restored to 60000 so later reloads wait.
		Field delay = Refresh.class.getDeclaredField("DELAY_INTERVAL");
		delay.setAccessible(true);
		delay.set(null, 0L);
		Refresh.RefreshBanner(banner, new String[2], host, "my-app-id", "banner", new View(host));
		delay.set(null, 60000L);
		await(() -> loadedOn.get() != null);
		// The load must have run on the main looper's thread.
		assertSame(Looper.getMainLooper().getThread(), loadedOn.get());
		new LaunchBrowser().browser(host, server.url() + "/");
		assertEquals(server.url() + "/", shadowOf(host).getNextStartedActivity().getDataString());
		// the service's timer stops with it
		polling.destroy();
		Field timer = getNotification.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// Scheduling on a cancelled Timer throws IllegalStateException, which shows that destroy
		// cancelled it.
		assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(polling.get())).schedule(new TimerTask() {
			public void run() {
			}
		}, 60000));
	}
}
