/*
 * Listens for device restarts and asks TemperatureChecker to schedule its check again, because
 * alarms registered with AlarmManager do not survive a reboot. The intent is not inspected, so any
 * broadcast routed here triggers the rescheduling.
 */
package src.schimi.basicslidingmenuapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import src.schimi.temperatureguard.checker.TemperatureChecker;

public class RebootReceiver extends BroadcastReceiver {

    private static String logTag = "RebootReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {


        Log.d(logTag, "aha, das handy wurde neu gestartet");

        TemperatureChecker.scheduleTemperatureCheck(context);

    }

}
