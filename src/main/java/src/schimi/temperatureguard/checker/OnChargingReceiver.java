/*
 * Shows the temperature icon only when the icon mode is tied to charging. It then refreshes the
 * battery info widget in every case, using the application context. OnNotChargingReceiver mirrors
 * this by cancelling the icon.
 */
package src.schimi.temperatureguard.checker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import src.schimi.temperatureguard.prefs.TemperatureIconPreferencesAct;

/**
 * called on charger plugged in
 * 
 */
public class OnChargingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("OnChargingReceiver", "Received charging state charging");

		if (TemperatureIconPreferencesAct
				.isNotificationTypeCharging(context)) {
			TempAlarmService.showTemperatureIcon(context);
		}

		TempAlarmService.updateBatteryInfoWidget(context
				.getApplicationContext());

	}
}
