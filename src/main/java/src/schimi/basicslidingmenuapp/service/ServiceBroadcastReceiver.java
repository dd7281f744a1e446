/*
 * Receives the alarm broadcast aimed at this class and hands the work to
 * BasicAppServiceIntentService, which keeps onReceive short. The incoming intent's contents are
 * ignored.
 */
package src.schimi.basicslidingmenuapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceBroadcastReceiver extends BroadcastReceiver {

    private static String logTag = "ServiceBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(logTag, "ServiceBroadcastReceiver Alarm empfangen!");

        context.startService(new Intent(context, BasicAppServiceIntentService.class));

    }

}
