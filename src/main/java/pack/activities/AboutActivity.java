/*
 * Shows the about page after reapplying the last saved language, then hands this activity to the
 * shared GlobalData manager, which other screens such as the dashboard also rebind to themselves.
 */
package pack.activities;

import android.app.Activity;
import android.os.Bundle;

import velneria.com.pack.R;

import pack.helpers.GlobalData;
import pack.helpers.OpenStreetMapConstants;
import pack.helpers.SetPreferences;

public class AboutActivity extends Activity implements OpenStreetMapConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // apply last language

        SetPreferences.Manager.loadLanguage();
        setContentView(R.layout.page_about);

        GlobalData.Manager.Init(this);
    }
}
