package pack;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import pack.activities.SiginActivity;
import pack.database.DatabaseManager;
import velneria.com.pack.R;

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
		await(() -> message.getText().length() > 0);
		assertEquals("login failed - code error: 401", message.getText().toString());
	}
}
