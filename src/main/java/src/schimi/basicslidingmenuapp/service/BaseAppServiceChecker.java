/*
 * Schedules one one-shot alarm, one minute ahead on the elapsed-realtime clock, that broadcasts to
 * ServiceBroadcastReceiver, then logs the wall-clock time at which it should fire. Nothing here
 * repeats the alarm.
 */
package src.schimi.basicslidingmenuapp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseAppServiceChecker {

    private static int requestCode = 932939;

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static String logTag = "TemperatureCheck";

    public static void scheduleAlarm(Context context) {

        //60*1000 = 1min
        long interval = 60 * 1000;

        // Uses time since boot, sleep included. With ELAPSED_REALTIME the alarm does not wake a
        // sleeping device.
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += interval;

        //wecker holen
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intentToFire = new Intent(context, ServiceBroadcastReceiver.class);

        // Request code 0 and the same explicit intent on every call give a matching PendingIntent,
        // so AlarmManager.set replaces any earlier pending alarm instead of adding one.
        PendingIntent msgPostIntent = PendingIntent.getBroadcast(context, 0,
                intentToFire, 1);

        am.set(AlarmManager.ELAPSED_REALTIME, firstTime ,msgPostIntent);

        // Adds the offset between the two clocks. With wall time 1,000,000 ms and elapsed time 200
        // ms, firstTime is 60,200 and the logged time is 1,060,000.
        long nextTriggerInReal = firstTime + (System.currentTimeMillis() - SystemClock.elapsedRealtime());
        String datest = dateFormat.format(new Date(nextTriggerInReal));

        Log.d(logTag, " Alarm gestartet! " + intentToFire + datest);

    }

}
