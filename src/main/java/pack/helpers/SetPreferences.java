/*
 * Wraps the app's default SharedPreferences behind one process-wide object. init stores the
 * context, the preferences and a single editor, and also writes typeClass into GlobalData; every
 * other method needs init to have run first. Getters read one key each and supply a default when
 * it is missing. Several numbers are stored as strings and parsed on read. Setters write through
 * the shared editor and commit at once.
 */
package pack.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.Locale;

public class SetPreferences {

	public static SetPreferences Manager = new SetPreferences();
	public Object formater;
	private Context context;
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor editor;

	private SetPreferences() {
	}

	public void init(Context context, Class<?> typeClass) {
		this.context = context;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		GlobalData.Manager.typeClass = typeClass;
		// The same editor serves every setter; each setter commits straight after its puts, so
		// nothing waits for a later call.
		editor = sharedPrefs.edit();
	}

	public void loadLanguage() {
		// The language code defaults to "en". It becomes the JVM default locale and is pushed into
		// the stored context's resources, so later string lookups use it.
		String locale = sharedPrefs.getString("languages", "en");
		Locale myLocale = new Locale(locale);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		context.getResources().updateConfiguration(config, null);
	}

	public void loadProfil() {
		// Both values are null when no account has been saved; the steps after them repeat
		// loadLanguage.
		GlobalData.Username = sharedPrefs.getString("username", null);
		GlobalData.Token = sharedPrefs.getString("token", null);
		String locale = sharedPrefs.getString("languages", "en");
		Locale myLocale = new Locale(locale);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		context.getResources().updateConfiguration(config, null);
	}

	/*
	 * Langue choice
	 */
	public String getLanguage() {
		return sharedPrefs.getString("languages", "en");
	}

	/*
	 * Compass Inforamtion
	 */
	public boolean isEnableCompass() {
		return sharedPrefs.getBoolean("enable_compass", true);
	}

	/*
	 * Tile source
	 */
	public String getTileSource() {
		return sharedPrefs.getString("tile_style", "tilesus");
	}

	/*
	 * Update notifications
	 */
	public boolean isEnabledNotification() {
		return sharedPrefs.getBoolean("notif_updates", false);
	}

	public int getUpdateValue() {
		String val = sharedPrefs.getString("updates_interval", "2");
		// The value is stored as text and parsed here: the default "2" gives 2, and non-numeric
		// text throws NumberFormatException.
		return Integer.valueOf(val);
	}
	
	/*
	 * auto login
	 */
	public boolean isAutoLogin() {
		return sharedPrefs.getBoolean("auto_log", false);
	}

	public void setAutoLogin(boolean autoLogin) {
		editor.putBoolean("auto_log", autoLogin);
		editor.commit(); 
	}

	/*
	 * Package Alerte 
	 */
	public int getUpdateAlertValue() {
		String val = sharedPrefs.getString("updates_alert_interval", "6");
		return Integer.valueOf(val);
	}
	
	public String getMultipleChoicAlert() {
		// "#ALL#" is the value returned when no alert types were chosen.
		return sharedPrefs.getString("typeAlertPref", "#ALL#");
	}
	
	public void setAlertDate(Date value){
		editor.putString("AlertDate", GlobalData.Manager.convertDateToString(value));
		editor.commit();		
	}
	
	public void resetAlertDate(){
		// Writes a fixed timestamp string in the same text form getAlertDate parses back through
		// GlobalData.
		editor.putString("AlertDate", "2000-01-01T00:00:00");
		editor.commit();		
	}
	
	public Date getAlertDate() {
		return GlobalData.Manager.convertStringToDate(sharedPrefs.getString("AlertDate", ""));
	}
	
	public int getDiameter() {
		// The stored number is multiplied by 1000, so the default "50" returns 50000.
		return (Integer.valueOf(sharedPrefs.getString("diametre", "50")))*1000;
	}
	
	/*
	 * Premier Launche
	 */
	public void setFirstLaunch(boolean isFirst) {
		editor.putBoolean("FirstLaunch", isFirst);
		editor.commit();
	}
	
	/*
	 * Save Account
	 */
	public void setAccount(String username, String token, String baseUrl) {
		// All three account keys go out in one commit.
		editor.putString("username", username);
		editor.putString("token", token);
		editor.putString("baseurl", baseUrl);
		editor.commit();
	}
	
	public String getBaseUrl() {
		return sharedPrefs.getString("baseurl", "") ;
	} 

	public boolean isFirstLaunch() {
		// False when the flag has never been written.
		return sharedPrefs.getBoolean("FirstLaunch", false) ;
	} 
}
