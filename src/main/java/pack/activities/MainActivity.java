/*
 * Entry screen that sets up preferences, language, profile and the database when created, then on
 * a tap goes either to the dashboard or to sign-in. The dashboard path needs both auto login and a
 * logged-in state. Before opening the dashboard, it points ServicesLinks at the saved base URL and
 * starts updaterService unless that service is already running.
 */
package pack.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import velneria.com.pack.R;
import velneria.com.pack.ServicesLinks;

import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.helpers.SetPreferences;
import pack.services.updaterService;

public class MainActivity extends Activity {
    private Intent service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SetPreferences.Manager.init(this, MainActivity.class);
        SetPreferences.Manager.loadLanguage();
        SetPreferences.Manager.loadProfil();

        setContentView(R.layout.main);
        // The database is set up here, before any path reaches the dashboard, which reads
        // DatabaseManager.instance.
        DatabaseManager.init(this);

    }

    // this for main page of app
    public void onClick(View view) {
        if (SetPreferences.Manager.isAutoLogin() && GlobalData.Manager.IsLogin()) {
            ServicesLinks.init(SetPreferences.Manager.getBaseUrl());
            if (!updaterService.isServiceRunning(this, updaterService.class.getName())) {
                service = new Intent(this, updaterService.class);
                startService(service);
            }
            GlobalData.Manager.LaunchActivity(this, ActivityDashBoard.class);
        } else {
            GlobalData.Manager.LaunchActivity(this, SiginActivity.class);
            overridePendingTransition(R.anim.nux_slide_in_bottom, R.anim.nux_slide_out_top);

        }
    }

}
