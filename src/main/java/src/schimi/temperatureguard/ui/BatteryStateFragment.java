/*
 * Shows one page of the wear screen's battery data, chosen by the ARG_PAGE_ID argument. The first
 * page builds a large temperature label; any other page builds a list of battery rows. While
 * resumed, the fragment subscribes to TempGuardWearableActivity.bus. Each BatteryData event
 * updates whichever view this page built and stores the converted temperature in the activity's
 * shared lastTemperature.
 */
package src.schimi.temperatureguard.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import src.schimi.temperatureguard.data.BatteryData;
import src.schimi.temperatureguard.data.battery.BatteryUtils;

/**
 * One page of the wear screen: the handheld's temperature on the first page, its other battery
 * values on the second. The data comes from TempGuardWearableActivity's bus.
 */
public class BatteryStateFragment extends Fragment {

    public static final int FIRST_PAGE_ID = 0;
    public static final int SECOND_PAGE_ID = 1;
    public static final String ARG_PAGE_ID = "pageId";

    private TextView temperatureLabel;
    private final List<String> rows = new ArrayList<String>();
    private BatteryDataListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set. A missing page id reads as 0 and so gives the first page.
        if (getArguments().getInt(ARG_PAGE_ID) == FIRST_PAGE_ID) {
            temperatureLabel = new TextView(getActivity());
            temperatureLabel.setTextSize(32);
            temperatureLabel.setText("...");
            return temperatureLabel;
        }
        ListView list = new ListView(getActivity());
        adapter = new BatteryDataListAdapter(rows, getActivity());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means events reach this page only
        // while it is resumed.
        TempGuardWearableActivity.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TempGuardWearableActivity.bus.unregister(this);
    }

    @Subscribe
    public void onBatteryData(BatteryData data) {
        // Stored even on the list page, so lastTemperature holds the latest event whichever page
        // received it.
        TempGuardWearableActivity.lastTemperature = BatteryData.tenthsToCelsius(data.temperature);
        if (temperatureLabel != null) {
            temperatureLabel.setText(TempGuardWearableActivity.lastTemperature + " \u2103");
        }
        if (adapter != null) {
            // The rows are rebuilt from scratch on each event, so the list shows five lines for
            // the latest data only.
            rows.clear();
            // This is an integer percent. max(1, scale) avoids dividing by zero when scale is 0.
            // For example, level 45 with scale 100 gives 45, and level 1 with scale 3 gives 33.
            rows.add("Level: " + data.level * 100 / Math.max(1, data.scale) + " %");
            rows.add("Voltage: " + data.voltage + " mV");
            rows.add("Health: " + BatteryUtils.getHealthName(data.health));
            rows.add("Plugged: " + data.plugged);
            rows.add("Date: " + BatteryData.dateFormat.format(data.timestamp));
            adapter.notifyDataSetChanged();
        }
    }
}
