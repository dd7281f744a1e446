/*
 * Exchanges battery readings with other devices over the Wearable message API on the "/CONFIG"
 * path. An incoming request marker is answered with this device's battery snapshot, sent to every
 * connected node; an incoming handheld-prefixed payload is parsed into BatteryData and posted on
 * the activity's static bus. connectAndRun builds and connects the GoogleApiClient in a background
 * task and registers this object as message listener, disconnectClient tears it down, and
 * requestConfigFromHandheld sends a request marker through the same client. apiClient and
 * lastMessageTime are shared by these methods and the message callback.
 */
package src.schimi.temperatureguard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.concurrent.TimeUnit;

import src.schimi.temperatureguard.data.BatteryData;
import src.schimi.temperatureguard.ui.TempGuardWearableActivity;

public class TempGuardWearListenerService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Request id of the last handled /CONFIG message; starting at -1 lets a first message with any
     * non-negative id pass the skip check.
     */
    long lastMessageTime = -1;

    /**
     * Null until connectAndRun builds it and again after disconnectClient; onMessageReceived and
     * requestConfigFromHandheld both test it for null.
     */
    GoogleApiClient apiClient;

    /**
     * Handed in by connectAndRun: the activity makes this service with new, so it has no Context
     * of its own. Null in a service that the system started.
     */
    private Context context;


    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d("TempGuardWearListServ", "onMessageReceived: ");


        // The request id serves as the ordering value compared with lastMessageTime.
        long timestamp = messageEvent.getRequestId();

        String message = messageEvent.getPath();
        // Other paths, compared without case, return before lastMessageTime is updated, so they
        // never affect skipping.
        if (!message.equalsIgnoreCase("/CONFIG")) return;

        // only messages newer than the last handled one are processed
        if (timestamp <= lastMessageTime){
            Log.d("TempGuardWearListServ", "skipping msg: "+timestamp);
            return;
        }


        // The whole payload, decoded with the platform charset, must equal the wear request marker
        // exactly.
        if ((new String(messageEvent.getData())).equals(BatteryData.requestWearMarker)){

            Log.d("TempGuardWearListServ", "answering request!");

            // Read here, before the task runs; the task only sends this captured snapshot. A
            // service that the system started has no handed-in context but its own.
            final  BatteryData batteryData = BatteryData.readBatteryState(context != null ? context : getApplicationContext());

            // Sends one message per connected node, awaiting each, so sends run one after another
            // and block only this background thread.
            AsyncTask task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params) {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();
                    for (Node node : nodes.getNodes()) {
                            Wearable.MessageApi.sendMessage(apiClient, node.getId(), "/CONFIG", (BatteryData.headerWearPrefix + batteryData.toString()).getBytes()).await();
                            Log.d("TempGuardWearListServ", "sent wear data to handheld!");
                    }
                    return null;
                }
            };

            // Without a client, connectAndRun builds and connects one and then executes the task;
            // it also stores the context it is given.
            if (apiClient==null){
                Log.d("TempGuardWearListServ", "google client null :/");
                connectAndRun(context != null ? context : getApplicationContext(), task);
            }
            else{
                // An existing client is used as is; its connection state is not checked here.
                task.execute("");
            }

        }
        else {

            String body = new String(messageEvent.getData());
            Log.d("TempGuardWearListServ", "received: "+body);
            // Payloads that are neither the request marker nor handheld-prefixed are ignored, yet
            // still advance lastMessageTime below.
            if (new String(messageEvent.getData()).startsWith(BatteryData.headerHandheldPrefix)) {
                Log.d("TempGuardWearListServ", "reading handheld data!");
                String messageString = new String(messageEvent.getData());

                // Leaves the '|'-separated field string that the BatteryData constructor parses.
                messageString = BatteryData.removeMarker(messageString, BatteryData.headerHandheldPrefix);
                BatteryData data = new BatteryData(messageString);
                // The bus delivers this to subscribers on the main thread, whichever thread this
                // callback runs on.
                TempGuardWearableActivity.bus.post(data);
            }
        }

        lastMessageTime = timestamp;
    }

    /**
     * Needs a non-null apiClient, as onDestroy checks; setting it to null afterwards makes the
     * next connectAndRun build a fresh client.
     */
    public final void disconnectClient() {
        Wearable.MessageApi.removeListener(apiClient, this);
        apiClient.disconnect();
        apiClient = null;
    }

    @Override
    public void onDestroy() {
        if (apiClient != null) {
            disconnectClient();
        }
        super.onDestroy();
    }

    /**
     * Builds, connects and registers on a background task, so it returns before any of that is
     * done; the context is stored for later replies.
     */
    public final void connectAndRun(final Context context, final AsyncTask task) {
        this.context = context;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {


                // An existing client is reused, keeping the context it was first built with.
                if (apiClient == null) {
                    apiClient = new GoogleApiClient.Builder(context)
                            .addConnectionCallbacks(TempGuardWearListenerService.this)
                            .addOnConnectionFailedListener(TempGuardWearListenerService.this).addApi(Wearable.API)
                            .build();
                }

                apiClient.connect();

                // When apiClient.isConnected() is false, task runs and the listener is added whether or not
                // connectionResult reports success; a failure is only logged. An already connected
                // client just runs task.
                if (!apiClient.isConnected()) {
                    // Blocks this background thread for up to 30 seconds while the connection
                    // completes.
                    ConnectionResult connectionResult = apiClient.blockingConnect(30, TimeUnit.SECONDS);
                    if (task != null) {
                        task.execute("");
                    }
                    // Registers this very instance, so messages reach its onMessageReceived even
                    // when the activity created it with new.
                    Wearable.MessageApi.addListener(apiClient, TempGuardWearListenerService.this);
                    if (!connectionResult.isSuccess()) {
                        Log.e("TempGuardWearListServ", "Failed to connect to GoogleApiClient.");
                    }
                } else if (task != null) {
                    task.execute("");
                }

                return null;
            }
        }.execute("");
    }

    /**
     * apiClient is read inside the background task, not at call time; with AsyncTask's default
     * serial execution, a request queued right after connectAndRun runs once that connect task has
     * finished.
     */
    public final void requestConfigFromHandheld() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                if (apiClient != null) {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();
                    for (Node node : nodes.getNodes()) {
                        // The handheld request marker goes on "/CONFIG" to each connected node in
                        // turn.
                        Wearable.MessageApi.sendMessage(apiClient, node.getId(), "/CONFIG", BatteryData.requestHandheldMarker.getBytes()).await();
                        Log.d("TempGuardWearListServ", "sent request to handheld!");
                    }
                }
                else{
                    Log.d("TempGuardWearListServ","google client is null!!!!");
                }

                return null;
            }
        }.execute("");
    }


    /**
     * The connection callbacks only log; connection outcome is handled inside connectAndRun.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("TempGuardWearListServ", "onConnected: "+bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("TempGuardWearListServ", "onConnectionSuspended: "+i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("TempGuardWearListServ", "onConnectionFailed: "+connectionResult);
    }
}
