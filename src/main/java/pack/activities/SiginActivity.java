/*
 * Signs a user in from a username and password form and then starts the rest of the app. onSigIn
 * checks that both fields are non-blank, shows progress and calls Networking.Authentificate on a
 * background thread. The outcome comes back as a Message whose what is one of the three codes
 * below, and loginHandler acts on it on the thread that created the activity. A successful answer
 * is parsed into User. Its token and server address are copied into GlobalData, ServicesLinks and
 * the saved account before lanchApp starts updaterService and either loads vehicles or opens the
 * dashboard.
 */
package pack.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import velneria.com.pack.R;
import velneria.com.pack.ServicesLinks;

import org.apache.http.HttpStatus;

import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.helpers.JSONParser;
import pack.helpers.ProgressHandler;
import pack.helpers.SetPreferences;
import pack.model.User;
import pack.page.live_fleet.Car;
import pack.services.Networking;
import pack.services.updaterService;

public class SiginActivity extends Activity {

    private Intent service;
    EditText user, pass;
    TextView loginMessage;

    /**
     * Message codes sent from the login thread to loginHandler; new_account_login means the typed
     * name differs from the last signed-in user, so local data is wiped first.
     */
    final int new_account_login = 10, old_account_login = 11, login_fails = 12;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // GlobalData and ProgressHandler are bound to this activity here and again in onResume, so
        // their dialogs and launches use the current activity.
        GlobalData.Manager.Init(this);

        //initilize progress dialog manager
        ProgressHandler.Manager.init(this);

        SetPreferences.Manager.loadLanguage();

        setContentView(R.layout.login);

        user = (EditText)findViewById(R.id.welcome_username);
        pass = (EditText)findViewById(R.id.welcome_password);
        loginMessage = (TextView)findViewById(R.id.login_msg);
        loginMessage.setText("");
    }

    public void onSigIn(View view)
    {
        if(!ValidUser(user.getText().toString())) {
            loginMessage.setText("invalid user");
        }else if(!ValidPassword(pass.getText().toString())) {
            loginMessage.setText("invalid password");
        }else{
            loginMessage.setText("");
            ProgressHandler.Manager.ShowProgress();

            new Thread( new Runnable() {
                public void run() {
                    try
                    {
                        Networking mNetworking = new Networking();
                        Gson mGson = new Gson();
                        // Runs off the main thread because it waits on the network; the status
                        // code is then read from the same Networking instance, so this call must
                        // come first.
                        String result = mNetworking.Authentificate(ServicesLinks.login_url, user.getText().toString(), pass.getText().toString());
                        //200
                        if(mNetworking.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            // Must run before GlobalData.Username is overwritten below, since it
                            // compares the typed name with the stored one: stored a and typed b
                            // gives true, stored a and typed a gives false, and no stored name
                            // gives true.
                            boolean required_clean = isNewUser(user.getText().toString());
                            User mUser = mGson.fromJson(result, User.class);
                            if (mUser != null) {
                                GlobalData.Username = user.getText().toString();
                                GlobalData.Token = mUser.Token;
                                GlobalData.BaseUrl = "https://" + mUser.ServerUrl + "/api";
                                ServicesLinks.init(GlobalData.BaseUrl);
                            }
                            if (mUser != null)
                                SetPreferences.Manager.setAccount(GlobalData.Username, GlobalData.Token, GlobalData.BaseUrl);
                            Message msg = new Message();
                            // A null parse result, such as from an empty body, becomes
                            // login_fails; otherwise the new-user flag picks between the two
                            // success codes.
                            msg.what = (mUser == null ? login_fails : required_clean ? new_account_login : old_account_login);
                            msg.obj = (mUser == null ? "login failed - empty answer" : "login ok");
                            loginHandler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what = login_fails;
                            msg.obj = "login failed - code error: "+mNetworking.getStatusLine().getStatusCode();
                            loginHandler.sendMessage(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception, including a network failure or malformed JSON, is
                        // reported as login_fails carrying its message.
                        Message msg = new Message();
                        msg.what = login_fails;
                        msg.obj = "connect to server error "+e.getMessage();
                        loginHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Created with the activity, so handleMessage runs on that thread and may touch views; the
     * progress dialog is dismissed first for every code.
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressHandler.Manager.DismissShowProgress();
            switch(msg.what) {
                // No break here: a new account wipes the database and resets the alert date, then
                // falls through to launch the app the same way as an old account.
                case new_account_login:
                    DatabaseManager.instance.CleanDataBase();
                    SetPreferences.Manager.resetAlertDate();

                case old_account_login:
                    lanchApp();
                    break;
                case login_fails:
                    ProgressHandler.Manager.DismissShowProgress();
                    loginMessage.setText(msg.obj.toString());
                    break;
                default:
                    ProgressHandler.Manager.DismissShowProgress();
                    loginMessage.setText("login failds ");
                    break;
            }
        }
    };

    /**
     * The update service is started only after the first launch and only when it is not already
     * running, so repeated sign-ins do not start it twice. With an empty car table the vehicle
     * list is requested from ServicesLinks.Vehicles; otherwise the dashboard opens directly.
     */
    void lanchApp(){
        if(!SetPreferences.Manager.isFirstLaunch()){
            if(!updaterService.isServiceRunning(this, updaterService.class.getName())){
                service = new Intent(this, updaterService.class);
                startService(service);
            }
        }

        ProgressHandler.Manager.ShowProgress();

        int sizeItemCar = DatabaseManager.instance.getAllCarItems().size();
        if(0 == sizeItemCar)
        {
            JSONParser jsonparser = new JSONParser();
            jsonparser.getDataFromUrl(ServicesLinks.Vehicles, Car.class);
        }
        else
        {
            GlobalData.Manager.LaunchActivity(this, ActivityDashBoard.class);
        }
    }

    /**
     * Both checks only reject empty or whitespace-only input; the untrimmed text is what gets sent
     * to the server.
     */
    boolean ValidUser(String user) {
        return (user.trim().length() > 0);
    }
    boolean ValidPassword(String password) {
        return (password.trim().length() > 0);
    }
    boolean isNewUser(String newUser){
        return (GlobalData.Username == null || !GlobalData.Username.equals(newUser)) ? true : false;
    }

    @Override
    public void onBackPressed()
    {
        finish();
        // Called after finish so the exit uses these slide animations instead of the default.
        overridePendingTransition(R.anim.nux_slide_in_top, R.anim.nux_slide_out_bottom);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ProgressHandler.Manager.init(this);
        GlobalData.Manager.Init(this);
    }
}
