/*
 * Shows the current battery temperature and a grid of stored temperature statistics. initViews
 * starts a background thread that, while updating is true, posts a UI refresh of the temperature
 * label and its icons every 750 ms; onDestroy clears the flag so the loop ends. Between onResume
 * and onPause a battery-changed receiver is registered. Its broadcasts rebuild the hottest,
 * coldest, average and getTimeSinceLast rows from TempDataStorage and hand them to the adapter.
 */
package src.schimi.temperatureguard.ui.fragments.startfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.twotoasters.jazzylistview.JazzyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import src.schimi.basicslidingmenuapp.ui.fragments.BasicFragment;
import src.schimi.basicslidingmenuapp.ui.fragments.Tools;
import src.schimi.temperatureguard.data.TempDataStorage;
import src.schimi.temperatureguard.data.TemperatureData;
import src.schimi.temperatureguard.data.TemperatureTools;
import src.schimi.temperatureguard.prefs.TemperatureAlarmNotificationPreferencesActivity;
import src.schimi.temperatureguardfree.R;

public class TempStartFragment extends BasicFragment implements Runnable {

	/**
	 * Loop flag for run(). It is set before the thread starts in initViews and cleared in
	 * onDestroy.
	 */
	boolean updating = false;

	@Override
	public final int getLayoutId() {
		return R.layout.newstartfragment;
	}

	@Override
	public final void initViews(View v) {
		Thread updater = new Thread(this);
		updating = true;
		updater.start();
		statsList = ((JazzyGridView) v.findViewById(R.id.statsList));
		batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Without an attached activity no adapter is created, and statsAdapter stays null.
		if (getActivity() != null) {
			statsAdapter = new StatsListAdapter(getActivity());
			statsList.setAdapter(statsAdapter);
			statsList.setSelection(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the message 1 cycle that handler keeps alive once a second; onPause removes it.
		handler.sendEmptyMessageDelayed(1, 1000);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the last broadcast at once and
		// the stats fill on resume. The same application context is used to unregister in onPause.
		getActivity().getApplicationContext().registerReceiver(
				batteryReceiver, batteryFilter);
	}

	protected JazzyGridView statsList;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Message 1 only posts itself again one second later; other codes are ignored.
			switch (message.what) {
			case 1:
				sendEmptyMessageDelayed(1, 1000);
				break;
			}
		}
	};

	/**
	 * Holds the latest list built by batteryReceiver; the adapter is handed this same object.
	 */
	List<StatsItem> stats = new ArrayList<StatsItem>();
	StatsListAdapter statsAdapter;

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				return;
			}

			List<StatsItem> stats = new ArrayList<StatsItem>();
			TempDataStorage dataStore = TempDataStorage
					.getInstance(getActivity());
			List<TemperatureData> tempListMax = dataStore.queryData(
					getActivity(),
					TempDataStorage.queryHottest());
			// Only the first row of each query result is used. With no stored reading yet (a
			// cleared database) the stats stay as they are.
			if (tempListMax.isEmpty()) {
				return;
			}
			stats.add(new StatsItem(Tools.getStringResource(
					TempStartFragment.this.getActivity(),
					R.string.tempguard_batteryStatsMax),
					formatReading(tempListMax.get(0))));

			List<TemperatureData> tempList = dataStore.queryData(
					getActivity(),
					TempDataStorage.queryColdest());
			stats.add(new StatsItem(Tools.getStringResource(
					TempStartFragment.this.getActivity(),
					R.string.tempguard_batteryStatsMin), formatReading(tempList.get(0))));
			
			SQLiteDatabase db = dataStore.getDatabase(getActivity());
			String sql = TempDataStorage.queryAverage();
			// The SQL from queryAverage is run directly. After moving to the first row, column 0
			// is read as an int before unit conversion.
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToNext();
			int avg = cursor.getInt(0);
			cursor.close();
			stats.add(new StatsItem(Tools.getStringResource(
					TempStartFragment.this.getActivity(),
					R.string.tempguard_batteryStatsAvg), TemperatureTools
					.convertTemperature(avg, getActivity())
					+ " "
					+ TemperatureTools.getUnitSymbol(getActivity())));
			stats.add(new StatsItem(Tools.getStringResource(
					TempStartFragment.this.getActivity(),
					R.string.tempguard_batteryStatsData), dataStore.getTimeSinceLast(getActivity())));
			// The list is stored before the null check, so stats holds the newest rows even while
			// detached. The adapter is updated only while an activity is attached.
			TempStartFragment.this.stats = stats;
			Log.d(logTag, "activity: " + getActivity());
			if (getActivity() != null) {
				statsAdapter.items = TempStartFragment.this.stats;
				statsAdapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Builds the converted temperature, a space and the unit symbol, then on a new line the
	 * reading's millisecond timestamp formatted in the default locale.
	 */
	private String formatReading(TemperatureData t){
		SimpleDateFormat sdf = new SimpleDateFormat();
		// The quoted ', ' puts a literal comma and space after the weekday. HH gives 24-hour clock
		// hours.
		sdf.applyPattern("EEE', 'dd. MMMM yyyy HH:mm");
		return TemperatureTools.convertTemperature(t.getTemperature(), getActivity())
				+ " " + TemperatureTools.getUnitSymbol(getActivity()) +"\n"
				+ sdf.format(new Date(t.getTimestamp()));
	}
	
	private IntentFilter batteryFilter;

	@Override
	public void onDestroy() {
		super.onDestroy();
		updating = false;
	}

	@Override
	public void run() {
		// Each pass posts one UI update and sleeps 750 ms. An interrupt is logged, and the loop
		// goes on while updating stays true.
		while (updating) {
			try {

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// getView is null before the view exists or after it is destroyed, and in
						// that case the label is left alone.
						if (getView() != null) {
							TextView label = (TextView) getView().findViewById(
									R.id.tempTextLabel);
							label.setText(TemperatureTools
									.getTemperatureText(TempStartFragment.this.getActivity()));
							// Strictly above the configured warning temperature, the right icon is
							// the system warning sign; otherwise it is a check mark. The left
							// battery icon is the same in both cases.
							if (TemperatureTools
									.getCurrentTemperature(TempStartFragment.this.getActivity()) > TemperatureAlarmNotificationPreferencesActivity
									.getWarningTemp(TempStartFragment.this.getActivity())) {
								label.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.battery_green, 0,
										android.R.drawable.stat_sys_warning, 0);
							} else {
								label.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.battery_green, 0,
										R.drawable.btn_check_buttonless_on, 0);
							}
						}
					}
				});
				Thread.sleep(750);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d(logTag, "update thread ende");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the handler cycle and the receiver together, so no stats rebuild runs while
		// paused.
		handler.removeMessages(1);
		getActivity().getApplicationContext().unregisterReceiver(batteryReceiver);
	}

}
