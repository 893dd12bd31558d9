/*
 * Signs in through the sign-in page against the local FleetCenter server and checks each outcome.
 * A good login stores the vehicles and reaches the dashboard. Wrong or empty credentials and an
 * unreachable server show their messages. A different user's sign-in clears what the previous user
 * had stored.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import pack.activities.ActivityDashBoard;
import pack.activities.SiginActivity;
import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.helpers.SetPreferences;
import pack.page.live_fleet.Car;
import velneria.com.pack.R;
import velneria.com.pack.ServicesLinks;

public class SignInTest extends AppRun {
	@Test
	public void goodLoginStoresVehiclesAndOpensDashboard() {
		dashboard();
		assertEquals(9, DatabaseManager.instance.getAllCarItems().size());
	}

	@Test
	public void wrongPasswordShowsServerCode() {
		SiginActivity sigin = signIn("demo", "wrong");
		TextView message = sigin.findViewById(R.id.login_msg);
		// The server answers an unknown user and password pair with 401. The page shows that code
		// once the request completes.
		await(() -> message.getText().length() > 0);
		assertEquals("login failed - code error: 401", message.getText().toString());
	}

	@Test
	public void emptyUserOrPasswordIsRefused() {
		// A username of only a space is refused at once, so no await is needed before reading the
		// message.
		SiginActivity sigin = signIn(" ", "demo123");
		TextView message = sigin.findViewById(R.id.login_msg);
		assertEquals("invalid user", message.getText().toString());
		((EditText) sigin.findViewById(R.id.welcome_username)).setText("demo");
		((EditText) sigin.findViewById(R.id.welcome_password)).setText("");
		firstButton(sigin.getWindow().getDecorView()).performClick();
		assertEquals("invalid password", message.getText().toString());
	}

	@Test
	public void unreachableServerShowsConnectError() throws Exception {
		int port;
		// Binding port 0 on loopback picks a free port. Closing the socket leaves nothing
		// listening there, so the app's connection to it fails.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		ServicesLinks.login_url = "http://127.0.0.1:" + port + "/FleetCenterLogin/Api/UserLogin";
		SiginActivity sigin = signIn("demo", "demo123");
		TextView message = sigin.findViewById(R.id.login_msg);
		await(() -> message.getText().length() > 0);
		// The page's message is passed as the assertion text, so a failure shows what the page
		// said.
		assertTrue(message.getText().toString(), message.getText().toString().startsWith("connect to server error "));
	}

	@Test
	public void newUserCleansStoredDataSameUserKeepsIt() {
		dashboard();
		Car car = DatabaseManager.instance.getCarWithId(1);
		car.setWatch(true);
		DatabaseManager.instance.updateCarItem(car);
		SetPreferences.Manager.setAlertDate(GlobalData.Manager.convertStringToDate("2015-03-10T12:00:00"));
		// Signing in again as the same user keeps the watch flag and the alert date.
		dashboard();
		assertTrue(DatabaseManager.instance.getCarWithId(1).isWatch());
		assertEquals("2015-03-10T12:00:00", GlobalData.Manager.convertDateToString(SetPreferences.Manager.getAlertDate()));
		SiginActivity sigin = signIn("manager", "manager123");
		awaitStarted(sigin);
		next(ActivityDashBoard.class);
		assertFalse(DatabaseManager.instance.getCarWithId(1).isWatch());
		// Signing in as a different user clears the watch flag and sets the alert date back to
		// 2000-01-01T00:00:00.
		assertEquals("2000-01-01T00:00:00", GlobalData.Manager.convertDateToString(SetPreferences.Manager.getAlertDate()));
	}
}
