/*
 * Schedules the periodic check. Each call sets one alarm 60 seconds ahead on the elapsed-realtime
 * clock, delivered to TempAlarm, which starts TempAlarmService. That service calls
 * rescheduleTemperatureCheck again, keeping the chain going.
 */
package src.schimi.temperatureguard.checker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TemperatureChecker {

	private static int ALARM_REQUEST_CODE = 932939;

	public static SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private static String logTag = "TemperatureCheck";

	public static void scheduleTemperatureCheck(Context ctx) {
		setCheckAlarm(ctx, SystemClock.elapsedRealtime() + 60 * 1000);
	}

	public static void rescheduleTemperatureCheck(Context ctx) {
		setCheckAlarm(ctx, SystemClock.elapsedRealtime() + 60 * 1000);
	}

	private static void setCheckAlarm(Context ctx, long nextTimeInMs) {

		Intent alarm = new Intent(ctx, TempAlarm.class);

		// The fixed request code yields the same PendingIntent on every call, so a new alarm
		// replaces the pending one.
		PendingIntent tempAlarmIntent = PendingIntent.getBroadcast(ctx,
				ALARM_REQUEST_CODE, alarm, 1);

		// Hole Alarmmanager
		AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

		alarmMgr.set(AlarmManager.ELAPSED_REALTIME, nextTimeInMs,
				tempAlarmIntent);

		// use setExact on KitKat (API-Level 19) and up
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			alarmMgr.set(AlarmManager.ELAPSED_REALTIME, nextTimeInMs,
					tempAlarmIntent);
		} else {
			// From KitKat on, set may defer alarms to batch them, while setExact keeps the
			// 60-second spacing.
			alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME, nextTimeInMs,
					tempAlarmIntent);
		}

		// Converts the elapsed-realtime target to wall-clock time for the log: now minus elapsed
		// plus target. A target of elapsed + 60000 logs the time one minute from now.
		String date = timestampFormat.format(new Date(System.currentTimeMillis()
				- SystemClock.elapsedRealtime() + nextTimeInMs));
		Log.d(logTag, " Alarm gestartet! " + date);
	}
}
