/*
 * Receives a broadcast and only writes a debug log entry; it reads nothing from the intent and
 * changes no state.
 */
package src.schimi.temperatureguard.checker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnBatteryChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("OnBatteryChangedReceiver", "Received battery change state");

	}

}
