/*
 * Background service started by ServiceBroadcastReceiver. onHandleIntent runs on IntentService's
 * worker thread and only writes two log lines; the service stops itself when its queue is empty.
 */
package src.schimi.basicslidingmenuapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class BasicAppServiceIntentService extends IntentService {

    int pendingId = 1234;
    int fallbackId = 666;

    public BasicAppServiceIntentService() {
        // The name passed to super becomes the worker thread's name.
        super("BasicAppServiceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d("BasicAppServiceIntentService", "starte gleich die implementierung");

        Log.d("BasicAppServiceIntentService", "ServiceIntentServie Alarm doReminderWork!");

    }

}
