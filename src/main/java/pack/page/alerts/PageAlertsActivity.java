/*
 * Shows the stored alerts as a paged list or as map markers, with the two radio buttons switching
 * between the modes. The list shows pages of at most limit rows read from DatabaseManager at
 * offset, and the Prev and Next footer buttons move the page through LoadMoreListView. A 27-entry
 * filter dialog passes its index to doAction in list mode or SetMapItems in map mode, and both
 * filter listAlert through the SelectWhere overloads. The displayed list is also stored in
 * GlobalData.Manager.actualListAlert, which the item click handler indexes into. ProgressHandler
 * and GlobalData are initialised with this activity in onCreate and onResume, before any action
 * can use them.
 */
package pack.page.alerts;

import Slm.BaseMap.CustomMapView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.markupartist.android.widget.ActionBar;

import velneria.com.pack.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import pack.activities.AboutActivity;
import pack.controls.ItemDialog;
import pack.controls.ItemDialogAdapter;
import pack.controls.MyMapView;
import pack.controls.Preferences;
import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.helpers.OpenStreetMapConstants;
import pack.helpers.ProgressHandler;
import pack.helpers.SetPreferences;

public class PageAlertsActivity extends Activity implements OpenStreetMapConstants {
    /**
     * Action bar whose buttons are rebuilt whenever the list or map mode changes, so its contents
     * depend on the current mode.
     */
    ActionBar actionBar;
    private ListView listViewAlert;
    /**
     * confirmAll and filtre are shown in both modes. switchMap is only added while the map is
     * shown, and removeAllActions drops it when the list comes back.
     */
    ActionBar.IntentAction filtre, switchMap, confirmAll;
    /**
     * Tracks whether switchMap last selected the satellite tiles. onResume resets it to false
     * because it reloads the tile source from preferences.
     */
    boolean IsSatellite = false;
    private RadioButton checkList, checkMap;
    private EditText searchAlert;
    private MyMapView myMap;
    private QuickAction mQuickAction;
    /**
     * Base set that the filters and the search engine work on. It starts as every stored alert,
     * and paging or confirm-all later replace it with the current page or with all alerts again.
     */
    private List<Alert> listAlert;
    /**
     * Index of the first row of the current page, kept between 0 and the alert count by
     * LoadMoreListView.
     */
    private int offset;
    /**
     * Page size, set to 50 in onCreate and used both for the first query and for every Prev/Next
     * step.
     */
    private int limit;
    /**
     * Direction of the next page move, set by a footer button just before it starts
     * LoadMoreListView, which reads it.
     */
    private boolean isNextBtn;
    /**
     * Starts false, so the screen opens in list mode. The radio handlers use it to ignore a tap on
     * the mode that is already active.
     */
    private boolean isMapShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the language setting is applied before the layout is
        // inflated.
        SetPreferences.Manager.loadLanguage();
        setContentView(R.layout.page_alerts);
        // Both managers get this activity as context before any progress dialog or GlobalData
        // helper is used further down.
        ProgressHandler.Manager.init(PageAlertsActivity.this);
        GlobalData.Manager.Init(PageAlertsActivity.this);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        limit = 50;
        offset = 0;

        searchAlert = (EditText) findViewById(R.id.searchAlert);
        checkList = (RadioButton) findViewById(R.id.alert_radio_list);
        checkMap = (RadioButton) findViewById(R.id.alert_radio_map);


        // Wraps the layout's CustomMapView. The map stays in the layout in list mode and is only
        // hidden.
        myMap = new MyMapView(PageAlertsActivity.this, (CustomMapView) findViewById(R.id.lvscMapView));
        // Each tap flips between the satellite tile source and the tile source saved in
        // preferences, so two taps return to the preferred map.
        switchMap = new ActionBar.IntentAction(PageAlertsActivity.this, new OnClickListener() {
            public void onClick(View v) {
                if (IsSatellite) {
                    myMap.getMap().SetTileSource(SetPreferences.Manager.getTileSource());
                    IsSatellite = false;
                } else {
                    myMap.getMap().SetTileSource("google_satellite");
                    IsSatellite = true;
                }

            }
        }, R.drawable.ico_control_action_bar_satellite);

        // The quick action holds a single entry with id 0, which is the only id the listener below
        // handles.
        final ActionItem mapCarItem = new ActionItem(0, getText(R.string.showOnMap).toString(), getResources().getDrawable(R.drawable.ico_action_map));
        mQuickAction = new QuickAction(PageAlertsActivity.this);
        mQuickAction.addActionItem(mapCarItem);
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                switch (actionId) {

                    case 0: {
                        // The alert to show was stored in GlobalData.Manager.actualAlert by the
                        // row click before this popup opened.
                        GlobalData.Manager.LaunchActivityForResult(PageAlertsActivity.this, PageALertMapActivity.class);
                        break;
                    }
                }
            }
        });

        // listAlert holds all alerts here, while the list shows only the first page from the next
        // line. Filtering before any paging therefore covers every stored alert, not only the
        // visible 50.
        listAlert = DatabaseManager.instance.getAllAlertItems();
        // First page: limit 50 at offset 0.
        GlobalData.Manager.actualListAlert = DatabaseManager.instance.getSkipAlertWith(limit, offset);
        listViewAlert = (ListView) findViewById(R.id.alerts_list);

        LayoutInflater inflater = LayoutInflater.from(PageAlertsActivity.this);
        // Inflated without a parent, because the ListView becomes its parent through
        // addFooterView.
        View view = inflater.inflate(R.layout.btn_next_prev, null);
        Button btnPrev = (Button) view.findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // The flag has to be set before execute, because the task reads it later to choose
                // the direction.
                isNextBtn = false;
                // A new task is created for each tap, because an AsyncTask instance can only be
                // executed once.
                new LoadMoreListView().execute();
            }
        });
        Button btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isNextBtn = true;
                new LoadMoreListView().execute();
            }
        });

        // The Prev/Next footer is added before setAdapter, because older Android versions reject
        // addFooterView once an adapter is set. It is no item, so a tap on it is no item click.
        listViewAlert.addFooterView(view, null, false);
        // The adapter is built on the same list object that the click handler indexes, so a row
        // position is also an index into actualListAlert.
        listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
        listViewAlert.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first tap on an unconfirmed alert only confirms it: it saves the flag
                // through DatabaseManager and redraws the rows. A tap on an alert that is already
                // confirmed opens the quick action instead.
                if (!GlobalData.Manager.actualListAlert.get(position).getConfirm()) {
                    GlobalData.Manager.actualListAlert.get(position).setConfirm(true);
                    DatabaseManager.instance.updateAlertItem(GlobalData.Manager.actualListAlert.get(position));
                    // invalidateViews redraws the visible rows from the changed object, so no new
                    // adapter is needed.
                    listViewAlert.invalidateViews();
                    GlobalData.Manager.isList = false;
                } else {
                    GlobalData.Manager.isList = false;
                    GlobalData.Manager.isCar = false;
                    // The selected alert is stored globally so the activity launched from the
                    // quick action can find it.
                    GlobalData.Manager.actualAlert = GlobalData.Manager.actualListAlert.get(position);
                    // The popup is anchored to the tapped row view.
                    mQuickAction.show(view);
                }
            }
        });

        checkList.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Acts only when the map is showing, so a second tap on the list radio changes
                // nothing.
                if (checkList.isChecked() && isMapShown) {
                    isMapShown = false;
                    searchAlert.setVisibility(View.VISIBLE);
                    checkMap.setChecked(false);
                    listViewAlert.setVisibility(View.VISIBLE);
                    myMap.getMap().setVisibility(View.GONE);
                    // Rebuilds the actions without switchMap, because satellite switching only
                    // applies to the map.
                    actionBar.removeAllActions();
                    actionBar.addAction(confirmAll);
                    actionBar.addAction(filtre);
                }
            }
        });

        checkMap.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Entering map mode always shows the unfiltered set (index 0), whatever filter was
                // last chosen in the list.
                if (checkMap.isChecked() && !isMapShown) {
                    isMapShown = true;
                    checkList.setChecked(false);
                    searchAlert.setVisibility(View.GONE);
                    listViewAlert.setVisibility(View.GONE);
                    SetMapItems(0);
                    actionBar.removeAllActions();
                    actionBar.addAction(confirmAll);
                    actionBar.addAction(filtre);
                    actionBar.addAction(switchMap);
                }
            }
        });

        // Java passes the current listAlert object, so when the field is later given a new list,
        // the search engine keeps the list it received here.
        GlobalData.Manager.Searchengine(searchAlert, listAlert, listViewAlert, R.layout.alert_itemlist, Alert.class);


        // Shared by both buttons of the confirm-all dialog. Only the positive button changes
        // anything, and the negative case is a no-op.
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The progress dialog is shown and dismissed inside this same callback, so
                        // all the database work between the two calls runs on the UI thread.
                        ProgressHandler.Manager.ShowProgress();

                        // Loads every unconfirmed alert from the database, not only the ones on
                        // the current page, and saves each one as confirmed.
                        List<Alert> listnotConfirm = DatabaseManager.instance.getOnlyNotConfirmedAlert();
                        // If the query returns null, nothing is reloaded and the list keeps its
                        // current adapter.
                        if (listnotConfirm != null) {
                            for (Alert a : listnotConfirm) {
                                a.setConfirm(true);
                                DatabaseManager.instance.updateAlertItem(a);
                            }
                            // After confirming, the base set and the displayed list both become
                            // every stored alert, so the current page and filter are replaced.
                            listAlert = DatabaseManager.instance.getAllAlertItems();
                            // Sorted in reverse of Alert's natural order, the same ordering
                            // SelectWhere uses.
                            Collections.sort(listAlert, Collections.reverseOrder());
                            GlobalData.Manager.actualListAlert = listAlert;
                            listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                        }
                        ProgressHandler.Manager.DismissShowProgress();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };
        // The builder is created once and reused, so each tap shows a new dialog with the same
        // message and the same listener.
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(PageAlertsActivity.this);
        confirmAll = new ActionBar.IntentAction(PageAlertsActivity.this, new OnClickListener() {
            public void onClick(View arg0) {

                // Both buttons share dialogClickListener, which tells them apart by the which
                // argument.
                confirmBuilder.setMessage("Voulez vous confirmer toute les alerts?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();


            }
        }, R.drawable.confirme_all);
        actionBar.addAction(confirmAll);


        final AlertDialog.Builder builder = new AlertDialog.Builder(PageAlertsActivity.this);
        // The dialog list is rebuilt on every tap. Its 27 entries are in a fixed order, and an
        // entry's position is the index that doAction and SetMapItems switch on.
        filtre = new ActionBar.IntentAction(PageAlertsActivity.this, new OnClickListener() {
            public void onClick(View arg0) {
                // Order matters: 0 is all alerts, 1 confirmed, 2 unconfirmed, and 3 to 26 follow
                // the alert types in the same order as the switch cases. Inserting an entry here
                // shifts every later index.
                List<ItemDialog> items = new ArrayList<ItemDialog>();
                items.add(new ItemDialog(getText(R.string.PoisAll).toString(), R.drawable.ico_poi_area));
                items.add(new ItemDialog(getText(R.string.confirmed).toString(), R.drawable.ico_alert_confirmed));
                items.add(new ItemDialog(getText(R.string.notconfirmed).toString(), R.drawable.ico_alert_unconfirmed));
                items.add(new ItemDialog(getString(R.string.Auxiliary), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.Auxiliary)));
                items.add(new ItemDialog(getString(R.string.FuelEmpty), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.FuelEmpty)));
                items.add(new ItemDialog(getString(R.string.FuelFill), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.FuelFill)));
                items.add(new ItemDialog(getString(R.string.GeofenceIn), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.GeofenceIn)));
                items.add(new ItemDialog(getString(R.string.GeofenceOut), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.GeofenceOut)));
                items.add(new ItemDialog(getString(R.string.Idle), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.Idle)));
                items.add(new ItemDialog(getString(R.string.LongDistance), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.LongDistance)));
                items.add(new ItemDialog(getString(R.string.LongTime), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.LongTime)));
                items.add(new ItemDialog(getString(R.string.LongTravel), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.LongTravel)));
                items.add(new ItemDialog(getString(R.string.NightTime), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.NightTime)));
                items.add(new ItemDialog(getString(R.string.SOS), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.SOS)));
                items.add(new ItemDialog(getString(R.string.Speed), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.Speed)));
                items.add(new ItemDialog(getString(R.string.Start), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.Start)));
                items.add(new ItemDialog(getString(R.string.StartEngine), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.StartEngine)));
                items.add(new ItemDialog(getString(R.string.StopEngine), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.StopEngine)));
                items.add(new ItemDialog(getString(R.string.VisitedPoi), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.VisitedPoi)));
                items.add(new ItemDialog(getString(R.string.RapidAcceleration), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.RapidAcceleration)));
                items.add(new ItemDialog(getString(R.string.Braking), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.Braking)));
                items.add(new ItemDialog(getString(R.string.HarshCornering), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.HarshCornering)));
                items.add(new ItemDialog(getString(R.string.GeofenceSpeed), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.GeofenceSpeed)));
                items.add(new ItemDialog(getString(R.string.GeofenceStop), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.GeofenceStop)));
                items.add(new ItemDialog(getString(R.string.TrailerHook), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.TrailerHook)));
                items.add(new ItemDialog(getString(R.string.TrailerUnHook), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.TrailerUnHook)));
                items.add(new ItemDialog(getString(R.string.ForbiddenTrailerUnhook), GlobalData.Manager.SetBigImageStateAlert(Alert.TypeAlert.ForbiddenTrailerUnhook)));


                // The shared builder gets its title and adapter set again each time, and each
                // dialog is created from it afresh.
                builder.setTitle(getString(R.string.FilterBy));
                builder.setAdapter(new ItemDialogAdapter(PageAlertsActivity.this, R.layout.popup_page_fleetlive_filtre, items), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The mode is read from the radio buttons, not from isMapShown. If neither
                        // radio is checked, the choice does nothing.
                        if (checkList.isChecked())
                            doAction(item);
                        if (checkMap.isChecked())
                            SetMapItems(item);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        }, R.drawable.ico_control_action_bar_filter);
        actionBar.addAction(filtre);


    }

    /**
     * Maps a filter index to a list for the ListView and publishes it as actualListAlert. For
     * example, index 2 calls SelectWhere(false), which gives the unconfirmed alerts of listAlert
     * newest-first by the reverse ordering. Indexes outside 0 to 26 leave the list unchanged.
     */
    private void doAction(int idItem) {
        switch (idItem) {
            case 0: {
                // Index 0 shows listAlert itself, not a sorted copy, so it keeps whatever order
                // listAlert has.
                GlobalData.Manager.actualListAlert = listAlert;
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 1: {
                GlobalData.Manager.actualListAlert = SelectWhere(true);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 2: {
                GlobalData.Manager.actualListAlert = SelectWhere(false);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 3: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.Auxiliary);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 4: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.FuelEmpty);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 5: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.FuelFill);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 6: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.GeofenceIn);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 7: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.GeofenceOut);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 8: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.Idle);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 9: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.LongDistance);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 10: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.LongTime);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 11: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.LongTravel);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 12: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.NightTime);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 13: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.SOS);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 14: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.Speed);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 15: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.Start);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 16: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.StartEngine);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 17: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.StopEngine);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 18: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.VisitedPoi);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 19: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.RapidAcceleration);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 20: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.Braking);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 21: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.HarshCornering);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 22: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.GeofenceSpeed);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 23: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.GeofenceStop);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 24: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.TrailerHook);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 25: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.TrailerUnHook);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }
            case 26: {
                GlobalData.Manager.actualListAlert = SelectWhere(Alert.TypeAlert.ForbiddenTrailerUnhook);
                listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                break;
            }

        }
    }

    /**
     * Scans listAlert once and keeps the alerts whose type is the given enum constant, compared by
     * identity. The result is a new list sorted in reverse natural order. If listAlert is empty or
     * no alert matches, the result is an empty list.
     */
    private List<Alert> SelectWhere(Alert.TypeAlert type) {
        List<Alert> list = new ArrayList<Alert>();
        for (Alert p : listAlert) {
            if (p.getType() == type) {
                list.add(p);
            }
        }
        Collections.sort(list, Collections.reverseOrder());
        return list;
    }

    /**
     * Keeps the alerts whose confirm flag equals confirmed: true gives confirmed alerts, false gives
     * unconfirmed ones. The result is a new list in reverse natural order. Unboxing means a null
     * argument would throw, and every caller here passes a literal.
     */
    private List<Alert> SelectWhere(Boolean confirmed) {
        List<Alert> list = new ArrayList<Alert>();
        if (confirmed) {
            for (Alert p : listAlert) {
                if (p.getConfirm() == confirmed.booleanValue()) {
                    list.add(p);
                }
            }
        } else {
            for (Alert p : listAlert) {
                if (p.getConfirm() == confirmed.booleanValue()) {
                    list.add(p);
                }
            }
        }
        Collections.sort(list, Collections.reverseOrder());
        return list;
    }

    /**
     * Uses the same index-to-filter mapping as doAction and draws the result as map markers. The
     * map is then made visible and the list radio is unchecked. An index outside 0 to 26 keeps the
     * empty list created below, which only refreshes a map with no markers.
     */
    private void SetMapItems(int item) {
        // Requests a garbage collection before the overlays are rebuilt.
        System.gc();
        List<Alert> alerts = new ArrayList<Alert>();
        switch (item) {
            case 0: {
                // Index 0 takes listAlert itself, so actualListAlert set below becomes the same
                // object as listAlert.
                alerts = listAlert;

                break;
            }
            case 1: {
                alerts = SelectWhere(true);
                break;
            }
            case 2: {
                alerts = SelectWhere(false);

                break;
            }
            case 3: {
                alerts = SelectWhere(Alert.TypeAlert.Auxiliary);
                break;
            }
            case 4: {
                alerts = SelectWhere(Alert.TypeAlert.FuelEmpty);
                break;
            }
            case 5: {
                alerts = SelectWhere(Alert.TypeAlert.FuelFill);
                break;
            }
            case 6: {
                alerts = SelectWhere(Alert.TypeAlert.GeofenceIn);
                break;
            }
            case 7: {
                alerts = SelectWhere(Alert.TypeAlert.GeofenceOut);
                break;
            }
            case 8: {
                alerts = SelectWhere(Alert.TypeAlert.Idle);
                break;
            }
            case 9: {
                alerts = SelectWhere(Alert.TypeAlert.LongDistance);
                break;
            }
            case 10: {
                alerts = SelectWhere(Alert.TypeAlert.LongTime);
                break;
            }
            case 11: {
                alerts = SelectWhere(Alert.TypeAlert.LongTravel);
                break;
            }
            case 12: {
                alerts = SelectWhere(Alert.TypeAlert.NightTime);
                break;
            }
            case 13: {
                alerts = SelectWhere(Alert.TypeAlert.SOS);
                break;
            }
            case 14: {
                alerts = SelectWhere(Alert.TypeAlert.Speed);
                break;
            }
            case 15: {
                alerts = SelectWhere(Alert.TypeAlert.Start);
                break;
            }
            case 16: {
                alerts = SelectWhere(Alert.TypeAlert.StartEngine);
                break;
            }
            case 17: {
                alerts = SelectWhere(Alert.TypeAlert.StopEngine);
                break;
            }
            case 18: {
                alerts = SelectWhere(Alert.TypeAlert.VisitedPoi);
                break;
            }
            case 19: {
                alerts = SelectWhere(Alert.TypeAlert.RapidAcceleration);
                break;
            }
            case 20: {
                alerts = SelectWhere(Alert.TypeAlert.Braking);
                break;
            }
            case 21: {
                alerts = SelectWhere(Alert.TypeAlert.HarshCornering);
                break;
            }
            case 22: {
                alerts = SelectWhere(Alert.TypeAlert.GeofenceSpeed);
                break;
            }
            case 23: {
                alerts = SelectWhere(Alert.TypeAlert.GeofenceStop);
                break;
            }
            case 24: {
                alerts = SelectWhere(Alert.TypeAlert.TrailerHook);
                break;
            }
            case 25: {
                alerts = SelectWhere(Alert.TypeAlert.TrailerUnHook);
                break;
            }
            case 26: {
                alerts = SelectWhere(Alert.TypeAlert.ForbiddenTrailerUnhook);
                break;
            }


        }
        // Old markers are removed first, so markers from a previous filter do not stay on the map.
        myMap.RemoveOverLays();

        // For example, with three matching alerts the map centres on the one at index 2, the last
        // in the list and the lowest in natural order, since the filtered lists are
        // reverse-sorted. isList and actualListAlert are only updated when there is at least one
        // marker.
        if (alerts.size() != 0) {
            GlobalData.Manager.isList = true;
            GlobalData.Manager.actualListAlert = alerts;
            myMap.SetCenter(alerts.get(alerts.size() - 1).getPosition());
            myMap.SetAlertsMark(alerts);
        } else {
            // With no matches, the map is only refreshed after the overlays are cleared, and the
            // globals keep their previous values.
            myMap.Refresh();
        }
        myMap.getMap().setVisibility(View.VISIBLE);
        checkList.setChecked(false);
    }

    /**
     * Moves the list one page forward or back depending on isNextBtn. onPreExecute shows the
     * progress dialog and onPostExecute dismisses it. doInBackground posts the counting, the query
     * and the adapter swap to the UI thread and returns null straight away.
     */
    private class LoadMoreListView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            ProgressHandler.Manager.ShowProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {

            PageAlertsActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (isNextBtn) {
                        // Next on the last page stays there. The negative check only catches int
                        // overflow.
                        offset = offset + limit;
                        // For example, with 120 alerts and offset 50, Next gives 100, which is
                        // below 120, so rows 100 to 119 load. Next again gives 150, which is not
                        // below 120, so the offset goes back to 100.
                        if (offset >= DatabaseManager.instance.getAlertCount())
                            offset = offset - limit;
                        if (offset < 0)
                            offset = 0;
                        listAlert = DatabaseManager.instance.getSkipAlertWith(limit, offset);
                        // listAlert becomes the loaded page, so filters and map mode from now on
                        // only see these rows.
                        GlobalData.Manager.actualListAlert = listAlert;
                        listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                    } else {
                        // The offset is clamped to the count first, then stepped back one page and
                        // floored at 0. For example, offset 100 becomes 50, and offset 0 becomes
                        // -50 and then 0, so Prev on the first page reloads the first page.
                        if (offset > DatabaseManager.instance.getAlertCount())
                            offset = (int) DatabaseManager.instance.getAlertCount();
                        offset = offset - limit;
                        if (offset < 0)
                            offset = 0;
                        listAlert = DatabaseManager.instance.getSkipAlertWith(limit, offset);
                        GlobalData.Manager.actualListAlert = listAlert;
                        listViewAlert.setAdapter(new AlertListAdapter(PageAlertsActivity.this, R.layout.alert_itemlist, GlobalData.Manager.actualListAlert));
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ProgressHandler.Manager.DismissShowProgress();

        }
    }

    @Override
    public void onBackPressed() {
        Runtime.getRuntime().gc();
        // Back finishes the activity directly, after asking the runtime for a garbage collection.
        PageAlertsActivity.this.finish();
    }

    @Override
    protected void onPause() {
        // Store map scroll position, zoom level and overlay state in preferences
        SharedPreferences.Editor editor = myMap.getPrefs().edit();
        // Scroll, zoom and the location and compass flags go to the map's own preferences.
        // onResume only reads showLocation back from them.
        editor.putInt("scrollX", myMap.getMap().getScrollX());
        editor.putInt("scrollY", myMap.getMap().getScrollY());
        editor.putInt("zoomLevel", myMap.getMap().getMapView().getZoomLevel());
        editor.putBoolean("showLocation", myMap.getLocationOverlay().isMyLocationEnabled());
        editor.putBoolean("showCompass", myMap.getLocationOverlay().isCompassEnabled());
        editor.commit();

        // The overlays are turned off after their state has been saved. Doing it earlier would
        // save both flags as false.
        myMap.getLocationOverlay().disableMyLocation();
        myMap.getLocationOverlay().disableCompass();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the preferred tile source, so a satellite choice does not survive a pause, and
        // resets IsSatellite to match.
        myMap.getMap().SetTileSource(SetPreferences.Manager.getTileSource());
        IsSatellite = false;
        // Location is turned back on only if onPause saved it as enabled. It defaults to off when
        // nothing has been saved.
        if (myMap.getPrefs().getBoolean("showLocation", false))
            myMap.getLocationOverlay().enableMyLocation();

        // The compass follows the app setting, not the showCompass flag saved in onPause.
        if (SetPreferences.Manager.isEnableCompass()) {
            myMap.getLocationOverlay().enableCompass();
        } else {
            myMap.getLocationOverlay().disableCompass();
        }
        // The managers are given this activity again, because another activity may have
        // initialised them while this one was paused.
        ProgressHandler.Manager.init(PageAlertsActivity.this);
        GlobalData.Manager.Init(PageAlertsActivity.this);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 and 1 are the values onOptionsItemSelected switches on.
        menu.add(0, 0, Menu.NONE, getString(R.string.Setting));
        menu.add(0, 1, Menu.NONE, getString(R.string.About));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two known items. Any other id returns false.
        boolean result = true;
        switch (item.getItemId()) {
            case 0:
                GlobalData.Manager.LaunchActivity(PageAlertsActivity.this, Preferences.class);
                break;
            case 1:
                GlobalData.Manager.LaunchActivity(PageAlertsActivity.this, AboutActivity.class);
                break;
            default:
                result = false;
        }
        return result;
    }


}
