/*
 * Target of the alarm that TemperatureChecker schedules. Each delivery only starts
 * TempAlarmService, which runs the actual temperature check.
 */
package src.schimi.temperatureguard.checker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TempAlarm extends BroadcastReceiver {

	private static String logTag = "TempAlarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(logTag, "Temp Alarm empfangen!");

		// Alarm temperaturalarm wird ausgelöst
		context.startService(new Intent(context, TempAlarmService.class));

	}

}
