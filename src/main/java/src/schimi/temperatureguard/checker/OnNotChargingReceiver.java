/*
 * Removes the temperature icon, but only when the icon mode is tied to charging, and always
 * refreshes the battery info widget. An icon shown in the always-on mode is left in place.
 */
package src.schimi.temperatureguard.checker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import src.schimi.temperatureguard.prefs.TemperatureIconPreferencesAct;

/**
 * called on charger disconnected
 * 
 */
public class OnNotChargingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("OnNotChargingReceiver", "Received charging state note charging");

		if (TemperatureIconPreferencesAct
				.isNotificationTypeCharging(context)) {
			TempAlarmService.cancelIconNotification(context);
		}

		TempAlarmService.updateBatteryInfoWidget(context
				.getApplicationContext());

	}
}
