/*
 * Checks the settings page against what the app reads back. Each preference set on the page shows
 * up through SetPreferences. A language choice changes the texts of pages built afterwards and of
 * the running updater. The alert type choice gives masks that GlobalData turns into alert types.
 * Every test first makes the updater bindable, since the settings page binds to it, and destroys
 * it at the end.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import pack.activities.AboutActivity;
import pack.activities.ActivityDashBoard;
import pack.controls.Preferences;
import pack.helpers.GlobalData;
import pack.helpers.SetPreferences;
import pack.page.alerts.Alert.TypeAlert;
import pack.page.live_fleet.PageLiveFleetActivity;
import pack.services.updaterService;
import velneria.com.pack.R;

public class SettingsTest extends AppRun {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The settings page binds to the updater; Robolectric does not create it on bind as Android does. */
	private ServiceController<updaterService> updaterToBind() {
		// The service must be created before the bind is registered, because its onBind binder is
		// what Robolectric hands to a connection for that component name.
		ServiceController<updaterService> updater = Robolectric.buildService(updaterService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, updaterService.class),
				updater.get().onBind(null));
		return updater;
	}

	@Test
	public void eachSettingIsWhatTheAppReads() {
		ActivityDashBoard dashboard = dashboard();
		ServiceController<updaterService> updater = updaterToBind();
		// The dashboard's first options menu item opens the settings page.
		shadowOf(dashboard).clickMenuItem(0);
		Preferences settings = (Preferences) next(Preferences.class);
		((ListPreference) settings.findPreference("languages")).setValue("fr");
		((ListPreference) settings.findPreference("tile_style")).setValue("tilesblue");
		((CheckBoxPreference) settings.findPreference("enable_compass")).setChecked(false);
		((ListPreference) settings.findPreference("updates_interval")).setValue("10");
		((ListPreference) settings.findPreference("updates_alert_interval")).setValue("24");
		((CheckBoxPreference) settings.findPreference("notif_updates")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("auto_log")).setChecked(true);
		((EditTextPreference) settings.findPreference("diametre")).setText("20");

		// Setting a value on a ListPreference or CheckBoxPreference, or text on an
		// EditTextPreference, persists it at once. So the reads below need no save step.
		SetPreferences read = SetPreferences.Manager;
		assertEquals("fr", read.getLanguage());
		assertEquals("tilesblue", read.getTileSource());
		assertFalse(read.isEnableCompass());
		assertEquals(10, read.getUpdateValue());
		assertEquals(24, read.getUpdateAlertValue());
		assertTrue(read.isEnabledNotification());
		assertTrue(read.isAutoLogin());
		// The diameter entered as "20" is read back multiplied by a thousand, giving 20000.
		assertEquals(20000, read.getDiameter());
		// An activity built after the change gets the French locale in its configuration.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(Locale.FRENCH, about.getResources().getConfiguration().locale);
		updater.destroy();
	}

	/** The dashboard's buttons, the Settings titles and a dialog follow the language chosen. */
	@Test
	public void languageChosenInSettingsChangesTheTexts() {
		ServiceController<updaterService> updater = updaterToBind();
		ActivityDashBoard dashboard = dashboard();
		shadowOf(dashboard).clickMenuItem(0);
		Preferences settings = (Preferences) next(Preferences.class);
		((ListPreference) settings.findPreference("languages")).setValue("fr");
		settings.onBackPressed();
		// The old dashboard was laid out before the change, so a new one is built to see the new
		// labels.
		dashboard = Robolectric.buildActivity(ActivityDashBoard.class).setup().get();
		assertEquals("Flotte en direct", LiveFleetTest.text(dashboard, R.id.dashboard_button_live_fleet));
		dashboard.findViewById(R.id.dashboard_button_live_fleet).performClick();
		// The live fleet page's first action opens its filter dialog, whose title follows the
		// language.
		LiveFleetTest.actions(next(PageLiveFleetActivity.class)).getChildAt(0).performClick();
		assertEquals("Filtrer par", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(dashboard).clickMenuItem(0);
		settings = (Preferences) next(Preferences.class);
		assertEquals("Style de carte", settings.findPreference("tile_style").getTitle());

		((ListPreference) settings.findPreference("languages")).setValue("en");
		settings.onBackPressed();
		dashboard = Robolectric.buildActivity(ActivityDashBoard.class).setup().get();
		assertEquals("Live fleet", LiveFleetTest.text(dashboard, R.id.dashboard_button_live_fleet));
		updater.destroy();
	}

	/** Leaving the settings re-reads them in the running updater; the closed page lets it go. */
	@Test
	public void leavingSettingsReachesTheRunningUpdaterAndUnbinds() {
		dashboard();
		ServiceController<updaterService> updater = updaterToBind();
		// Makes ActivityManager list the updater as a started service, so a lookup of running
		// services finds it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, updaterService.class);
		running.started = true;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		ActivityController<Preferences> page = Robolectric.buildActivity(Preferences.class).setup();
		((ListPreference) page.get().findPreference("languages")).setValue("fr");
		page.get().onBackPressed();
		// The updater's own resources now give the French string, so leaving the settings reached
		// the running service.
		assertEquals("Mise à jour…", updater.get().getString(R.string.updating));
		// Exactly one receiver for the update action must remain. Re-reading the settings must not
		// register a second one.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction("com.velneRia.UPDATE_DATA")).count());
		page.destroy();
		// Destroying the settings page releases its binding to the updater.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		updater.destroy();
	}

	@Test
	public void alertTypeMasksFollowThePreferenceArrays() {
		launch();
		ServiceController<updaterService> updater = updaterToBind();
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		Resources res = settings.getResources();
		String[] labels = res.getStringArray(R.array.TypeAlert);
		String[] values = res.getStringArray(R.array.TypeAlertValue);
		ListPreference types = (ListPreference) settings.findPreference("typeAlertPref");
		GlobalData data = GlobalData.Manager;
		// Before any alert type is chosen, the mask is 0.
		assertEquals(0, data.getTypeAlertsNumber());
		// Each value of TypeAlertValue is a single integer, and it is the mask as read. The label
		// at the same index names the type that mask maps to, except at index 0, which maps to
		// All.
		for (int i = 0; i < values.length; i++) {
			types.setValue(values[i]);
			int mask = data.getTypeAlertsNumber();
			assertEquals(Integer.parseInt(values[i]), mask);
			TypeAlert type = data.GetTypeAlertEnum(mask);
			if (i == 0)
				assertEquals(TypeAlert.All, type);
			else
				assertEquals(labels[i], data.getStringTypeAlert(type));
		}
		// Several flags combine into one mask: 1 + 4 + 16 = 21. Such a mask, like 3 (1 and 2),
		// names no single type, so GetTypeAlertEnum gives null.
		types.setValue("1,4,16");
		assertEquals(21, data.getTypeAlertsNumber());
		assertNull(data.GetTypeAlertEnum(21));
		assertNull(data.GetTypeAlertEnum(3));
		updater.destroy();
	}
}
