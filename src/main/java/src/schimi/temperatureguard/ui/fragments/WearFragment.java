/*
 * Shows the battery state of a paired wearable and lets the user switch wearable support on or
 * off. initViews binds the views, registers on the main-thread bus and sets the toggle from the
 * saved preference. onResume, the reload menu item and toggleWear send a background data request
 * when wear is enabled. BatteryData arrives in onBatteryData, which fills the label and stats grid
 * and stores the reading in the wearable table. onDestroyView undoes the binding and bus
 * registration made in initViews.
 */
package src.schimi.temperatureguard.ui.fragments;

import android.os.AsyncTask;
import android.os.BatteryManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.twotoasters.jazzylistview.JazzyGridView;

import java.util.ArrayList;
import java.util.List;

import src.schimi.basicslidingmenuapp.BasicSlidingMenuApp;
import src.schimi.basicslidingmenuapp.ui.fragments.BasicFragment;
import src.schimi.temperatureguard.TempGuardActivity;
import src.schimi.temperatureguard.data.TempDataStorage;
import src.schimi.temperatureguard.data.TemperatureTools;
import src.schimi.temperatureguard.data.battery.BatteryUtils;
import src.schimi.temperatureguard.data.wearable.WearableTempData;
import src.schimi.temperatureguard.prefs.TemperatureIconPreferencesAct;
import src.schimi.temperatureguard.ui.fragments.startfragment.StatsItem;
import src.schimi.temperatureguard.ui.fragments.startfragment.StatsListAdapter;
import src.schimi.temperatureguard.data.BatteryData;
import src.schimi.temperatureguard.wearable.TempGuardWearableMsgListener;
import src.schimi.temperatureguardfree.R;

public class WearFragment extends BasicFragment {

    TextView batteryLabel;
    TextView tempTextLabel;
    JazzyGridView statsList;

    ToggleButton wearToggle;

    /**
     * Created in initViews only when an activity is attached; showStats checks the same condition
     * before using it.
     */
    StatsListAdapter statsAdapter;

    /**
     * Called by the injected toggle listener. The choice is saved first so requestWearData at the
     * end sees it: switching off skips the request, and switching on sends one after calling
     * connect. The label and stats grid are cleared in between.
     */
    public final void toggleWear(boolean toggle) {
        Log.d(logTag, "toggle: " + toggle);

        TemperatureIconPreferencesAct.setWearEnabled(getActivity(), toggle);

        if(toggle) {
            TempGuardWearableMsgListener.getInstance(getActivity().getApplicationContext()).connect(getActivity());
        } else {
            TempGuardWearableMsgListener.getInstance(getActivity().getApplicationContext()).disconnect();
        }

        BasicSlidingMenuApp activity = (BasicSlidingMenuApp)getActivity();
        activity.setProgressBarVisibility(true);
        activity.setProgress(0);
        activity.setProgressBarVisibility(true);

        tempTextLabel.setText("...");

        showStats(new ArrayList<StatsItem>());

        tempTextLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.battery_green, 0, android.R.drawable.stat_sys_warning, 0);

        requestWearData((TempGuardActivity)getActivity());
    }

    @Override
    public final int getLayoutId() {
        return R.layout.wearfragment;
    }



    @Override
    public final void initViews(View rootView) {
        // Must run first, because the lines below use the injected fields.
        ButterKnife.inject(this, rootView);

        tempTextLabel.setText("no data");
        tempTextLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.battery_green, 0, android.R.drawable.stat_sys_warning, 0);

        if(getActivity() instanceof TempGuardActivity) {
            TempGuardWearableMsgListener.getInstance(getActivity().getApplicationContext()).isConnected();
        }



        // Each registration is undone in onDestroyView, so onBatteryData is only delivered while
        // the view exists.
        TempGuardActivity.mainThreadBus.register(this);

        if(getActivity() != null) {
            statsAdapter = new StatsListAdapter(getActivity());
            statsList.setAdapter(statsAdapter);
            statsList.setSelection(0);
        }

        wearToggle.setChecked(TemperatureIconPreferencesAct.isWearEnabled(getActivity()));

        tempTextLabel.setText("Please make sure that bluetooth is enabled, your wear device is paired or open Temperature Guard on your wearable to check connection.");
    }

    @Subscribe
    public void onBatteryData(BatteryData data) {
        Log.d(logTag, "update received " + data.toString());
        // The raw temperature is divided by 10 before conversion to the display unit, e.g. 312
        // becomes 31.2.
        float newTemp = TemperatureTools.toDisplayUnit(getActivity(), data.temperature / 10f);
        tempTextLabel.setText(newTemp + " " + TemperatureTools.getUnitSymbol(getActivity()));
        tempTextLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.battery_green, 0, R.drawable.btn_check_buttonless_on, 0);

        List<StatsItem> statsItems = new ArrayList<StatsItem>();

        float temperature = TemperatureTools.toDisplayUnit(getActivity(), data.temperature / 10f);
        statsItems.add(new StatsItem("Temp", temperature + " " + TemperatureTools.getUnitSymbol(getActivity())));
        // Percentage from level over scale, e.g. level 45 of scale 100 gives 45.0%.
        statsItems.add(new StatsItem("State", data.level / (float)data.scale * 100f + "%"));
        // Only a charging or full status counts as charging. In that case a USB plug shows usb and
        // any other plug value shows ac.
        boolean charging = data.status == BatteryManager.BATTERY_STATUS_CHARGING || data.status == BatteryManager.BATTERY_STATUS_FULL;
        String chargingStr = "no";
        if(charging) {
            boolean usbCharge = data.plugged ==  BatteryManager.BATTERY_PLUGGED_USB;
            chargingStr = usbCharge ? "usb" : "ac";
        }
        statsItems.add(new StatsItem("Charging", chargingStr));
        statsItems.add(new StatsItem("Health", BatteryUtils.getHealthName(data.health)));
        statsItems.add(new StatsItem("Voltage", "" + data.voltage));
        statsItems.add(new StatsItem("Date", BatteryData.dateFormat.format(data.timestamp)));

        showStats(statsItems);

        TempDataStorage storage = TempDataStorage.getInstance(getActivity());


        WearableTempData wearData = new WearableTempData(data);
        // Each received update is also written to the wearable table of the shared storage.
        storage.addEntry(getActivity(), storage.getWearableTable(), wearData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views. Unregistering from the bus then stops further onBatteryData calls
        // that would write to them.
        ButterKnife.reset(this);
        TempGuardActivity.mainThreadBus.unregister(this);
    }

    private void showStats(List<StatsItem> items) {
        Log.d(logTag, "activity: " + getActivity());
        // Without an activity, statsAdapter may never have been created, so the update is skipped.
        if(getActivity() != null) {
            statsAdapter.setItems(items);
            statsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The preference is read through getActivity(), while the passed activity only supplies the
     * application context for the listener.
     */
    private void requestWearData(final TempGuardActivity activity) {
        if(TemperatureIconPreferencesAct.isWearEnabled(getActivity())) {
            AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {


                @Override
                protected Void doInBackground(String... strings) {
                    // sendRequest runs off the main thread inside doInBackground, and the task
                    // returns nothing to the UI.
                    TempGuardWearableMsgListener.getInstance(activity.getApplicationContext()).sendRequest();
                    return null;
                }
            };

            task.execute("");
        } else {
            Log.d(logTag, "skipping request, wear not enabled!");
        }
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            // Reload sends a new request and consumes the event; other items go to the superclass.
            case R.id.reloadItem:
                requestWearData((TempGuardActivity)getActivity());
                result=true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
        requestWearData((TempGuardActivity)getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.layout.wearoptionsmenu, menu);
    }
}
