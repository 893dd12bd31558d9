/*
 * Main menu screen after login. It restores preferences and language, shows a badge with the
 * number of unchecked alerts, and routes each dashboard button to its page. A refresh action sends
 * an update broadcast and shows a progress dialog; progressReceiver hears the result broadcast,
 * hides the dialog, clears isRunningUpdate and toasts the outcome. That flag is the only guard
 * against overlapping refreshes. The options menu offers settings, logout and about, and the
 * alerts and pois buttons may load data first through JSONParser and report through
 * ProgressHandler.
 */
package pack.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import velneria.com.pack.R;
import velneria.com.pack.ServicesLinks;

import pack.controls.Preferences;
import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.helpers.JSONParser;
import pack.helpers.ProgressHandler;
import pack.helpers.SetPreferences;
import pack.page.alerts.Alert;
import pack.page.dashboard.ActivityDashBoard2;
import pack.page.live_fleet.PageLiveFleetActivity;
import pack.page.nearest.PageNearestVecActivity;
import pack.page.pios.PageCategorieActivity;
import pack.page.reports.PageReportActivity;
import pack.page.route_replay.PageRouteReplayActivity;
import pack.services.updaterService;

public class ActivityDashBoard extends Activity {

    /**
     * Set when a refresh broadcast is sent and cleared by the next update notification; while it
     * is true the refresh action only shows a toast.
     */
    private boolean isRunningUpdate = false;

    /**
     * Treats any delivery of the update notification as the end of the running update, whatever
     * result it carries.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isRunningUpdate = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (intent != null) {
                // A missing extra reads as -5. Any result other than the three updaterService
                // codes gets the short unknown-response toast.
                int result = intent.getIntExtra("UPDATE_RESULT", -5);
                switch (result) {
                    case updaterService.UPDATE_SUCCESS:
                        Toast.makeText(context, R.string.updated_success, Toast.LENGTH_LONG).show();
                        break;
                    case updaterService.UPDATE_NETWORK_ERROR:
                        Toast.makeText(context, R.string.updated_no_network, Toast.LENGTH_LONG).show();
                        break;
                    case updaterService.UPDATE_EXCEPTION:
                        Toast.makeText(context, R.string.updated_exception, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(context, R.string.update_unknown_response, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }

    };

    /**
     * Built near the end of onCreate. The refresh click that shows it can only run after onCreate
     * returns on the main thread, so it is set by then.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are initialised for this class before the language is loaded and the layout
        // is set.
        SetPreferences.Manager.init(this, ActivityDashBoard.class);
        SetPreferences.Manager.loadLanguage();
        setContentView(R.layout.page_dashboard);
        GlobalData.Manager.Init(this);


        // If ProgressHandler already holds something, its progress is dismissed before the handler
        // is rebound to this activity.
        if (!ProgressHandler.Manager.isNull())
            ProgressHandler.Manager.DismissShowProgress();
        ProgressHandler.Manager.init(this);
        // Needs the layout set above, because it looks up the alert badge views.
        setStateImageAlertCounter();
        // Sets the first-launch flag to true whenever it reads false, so the flag is true after
        // this line.
        if (!SetPreferences.Manager.isFirstLaunch())
            SetPreferences.Manager.setFirstLaunch(true);


        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        // Sends the update request and shows progress. Further taps are refused until
        // progressReceiver clears the flag.
        ActionBar.IntentAction refreshAction = new ActionBar.IntentAction(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningUpdate) {
                    Intent i = new Intent("com.velneRia.UPDATE_DATA");
                    sendBroadcast(i);
                    progressDialog.show();
                    isRunningUpdate = true;
                } else {
                    Toast.makeText(ActivityDashBoard.this, R.string.update_running, Toast.LENGTH_SHORT).show();
                }
            }
        }, R.drawable.ic_refresh_white_36dp);
        actionBar.addAction(refreshAction);
        // Adds a menu button to the action bar on devices that may have no hardware menu key.
        checkHardwareMenuKeys(actionBar);


        // One listener serves every dashboard button and chooses the action by view id.
        DashboardClickListener dBClickListener = new DashboardClickListener();
        findViewById(R.id.dashboard_button_dashboard).setOnClickListener(dBClickListener);
        findViewById(R.id.dashboard_button_reports).setOnClickListener(dBClickListener);
        findViewById(R.id.dashboard_button_live_fleet).setOnClickListener(dBClickListener);
        findViewById(R.id.dashboard_button_route_replay).setOnClickListener(dBClickListener);
        findViewById(R.id.dashboard_button_alerts).setOnClickListener(dBClickListener);
        findViewById(R.id.dashboard_button_pois).setOnClickListener(dBClickListener);
        findViewById(R.id.dashboard_button_nearest).setOnClickListener(dBClickListener);
        findViewById(R.id.dashboard_button_gramin).setOnClickListener(dBClickListener);


        // Being offline only triggers a warning. The screen still loads.
        if (!GlobalData.Manager.IsOnline()) {
            GlobalData.Manager.ToastMessage("Pas de connexion");

        }
        progressDialog = new ProgressDialog(ActivityDashBoard.this);
        progressDialog.setIndeterminate(true);
        // Cancelling only hides the dialog. isRunningUpdate stays set until the receiver runs.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Updating...");
        // Registered for the dashboard's whole life, so a reply sent while it is paused still
        // clears isRunningUpdate.
        registerReceiver(progressReceiver, new IntentFilter("com.velneRia.UPDATE_NOTIFICATION"));
    }

    private void checkHardwareMenuKeys(ActionBar actionBar) {
        // True on API levels 11 to 13, and on 14 and later only when the device has no permanent
        // menu key. On level 10 and below nothing is added.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !ViewConfiguration.get(this).hasPermanentMenuKey())) {
            ActionBar.IntentAction menuAction = new ActionBar.IntentAction(this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityDashBoard.this.openOptionsMenu();
                        }
                    },R.drawable.menu_2_48);
            actionBar.addAction(menuAction);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 1 and 2 are the cases that onOptionsItemSelected handles.
        menu.add(0, 0 , 0, getString(R.string.Setting));
        menu.add(0, 1 , 0,  getString(R.string.Logout));
        menu.add(0, 2 , 0,  getString(R.string.About));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ends as true for settings and about, and false for logout and unknown ids.
        boolean returnStatus = true;
        switch (item.getItemId()) {
            case 0:
                GlobalData.Manager.LaunchActivity(ActivityDashBoard.this,
                        Preferences.class);
                break;
            case 1:
                // re-initiate
                SetPreferences.Manager.setAutoLogin(false);
                // With auto login off, the entry screen's tap leads to sign-in next time instead
                // of the dashboard.
                finish();

                returnStatus = false;
                break;
            case 2:
                GlobalData.Manager.LaunchActivity(ActivityDashBoard.this,
                        AboutActivity.class);
                break;
            default:
                returnStatus = false;
        }

        return returnStatus;
    }

    private class DashboardClickListener implements View.OnClickListener{
        /**
         * This method will be invoked when a dashboard button is clicked.
         *
         * @param v The button that was clicked.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dashboard_button_dashboard:
                    // Sets shared GlobalData values before opening the second dashboard page.
                    GlobalData.DashColumn = 1;
                    GlobalData.minus = 1;
                    GlobalData.Manager.LaunchActivity(ActivityDashBoard.this, ActivityDashBoard2.class);
                    break;
                case R.id.dashboard_button_reports:
                    GlobalData.Manager.LaunchActivity(ActivityDashBoard.this, PageReportActivity.class);
                    break;
                case R.id.dashboard_button_live_fleet:
                    GlobalData.Manager.LaunchActivity(ActivityDashBoard.this, PageLiveFleetActivity.class);
                    break;
                case R.id.dashboard_button_route_replay:
                    GlobalData.Manager.LaunchActivity(ActivityDashBoard.this, PageRouteReplayActivity.class);
                    break;
                case R.id.dashboard_button_alerts:
                    // Shows progress, then asks JSONParser to fetch and parse alerts into Alert.
                    // This branch opens no page itself. For example, a type count of 2 and date d
                    // build the link baseUrl + /alerts?type=2&date=d.
                    ProgressHandler.Manager.ShowProgress();
                    int typesNumber = GlobalData.Manager.getTypeAlertsNumber();
                    String date = GlobalData.Manager.getDateAlerts();

                    JSONParser jsonparser = new JSONParser();
                    jsonparser.getDataFromUrl(ServicesLinks.getLinkAlerts(
                            typesNumber, date), Alert.class);
                    break;
                case R.id.dashboard_button_pois:
                    // Pois are reloaded only when the local database has no categories. Otherwise
                    // the category page opens straight away.
                    if (DatabaseManager.instance.getCategories().size() == 0) {
                        ProgressHandler.Manager.ShowProgress();
                        // Reloads pois off the UI thread and then reports code 4 through
                        // ProgressHandler. A failure prints a stack trace and reports -2.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                super.run();

                                try {
                                    final JSONParser jsonparser = new JSONParser();
                                    jsonparser.ReLoadPois();

                                    ProgressHandler.Manager.sendResponse(4);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ProgressHandler.Manager.sendResponse(-2);
                                }

                            }

                        };

                        thread.start();
                    } else {
                        GlobalData.Manager
                                .LaunchActivity(ActivityDashBoard.this,
                                        PageCategorieActivity.class);
                    }

                    break;
                case R.id.dashboard_button_nearest:
                    GlobalData.Manager.LaunchActivity(ActivityDashBoard.this,
                            PageNearestVecActivity.class);
                    break;
            }
        }


    }


    /**
     * Reads the number of unchecked alerts from the database. If that read throws, the count stays
     * 0 and both the badge image and its text are hidden.
     */
    private void setStateImageAlertCounter() {
        TextView textAlertCount = (TextView) findViewById(R.id.textAlertCount);
        ImageView alerttNotification = (ImageView) findViewById(R.id.alerttNotification);
        long countAlert = 0;
        try {
            countAlert = DatabaseManager.instance
                    .getCountAlertNotChecked();
        } catch (Exception e) {

            e.printStackTrace();
        }

        if (countAlert == 0) {
            alerttNotification.setVisibility(View.INVISIBLE);
            textAlertCount.setVisibility(View.INVISIBLE);
        } else {
            alerttNotification.setVisibility(View.VISIBLE);
            textAlertCount.setVisibility(View.VISIBLE);
            // The long is shown as text, so a count of 7 displays as "7".
            textAlertCount.setText(countAlert + "");

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the badge whenever a launched activity returns, whatever the request or result
        // code.
        setStateImageAlertCounter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds ProgressHandler and GlobalData to this activity on return, since other screens,
        // such as the about page, bind GlobalData to themselves while they show.
        ProgressHandler.Manager.init(this);
        GlobalData.Manager.Init(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(progressReceiver);
    }
}
