/*
 * Bridges the handheld and paired wearables over the Play Services message API on the "/CONFIG"
 * path. One GoogleApiClient is held in apiClient and is built either by connect or by
 * onMessageReceived. Before each replacement, and on destroy, releaseClient detaches this listener
 * from the previous client. Incoming messages either ask for the handheld's battery data, which is
 * answered on a background task after a short delay, or carry wearable data, which is posted to
 * the activity's bus when the wear option is enabled. Once connected, onConnected runs any queued
 * reply and then asks every connected node for its data.
 */
package src.schimi.temperatureguard.wearable;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi.MessageListener;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import src.schimi.temperatureguard.TempGuardActivity;
import src.schimi.temperatureguard.data.BatteryData;
import src.schimi.temperatureguard.prefs.TemperatureIconPreferencesAct;

public class TempGuardWearableMsgListener extends WearableListenerService
		implements ConnectionCallbacks, OnConnectionFailedListener,
		MessageListener {

	public static String TAG = "TempGuardWearableMsgListener";
	GoogleApiClient apiClient;

	private Context context;

	/**
	 * Request id of the last "/CONFIG" message seen. It is static, so every instance shares it,
	 * and a message whose id is not greater than it is skipped.
	 */
	static int lastMessageId=-1;
	
	/**
	 * Reply built while no connected client existed; onConnected executes it once and then clears
	 * it.
	 */
	private AsyncTask pendingTask = null;

	@Override
	public final void onPeerDisconnected(Node peer) {
		Log.d(TAG, "on peer disconnected");
	}

	/**
	 * Lazily created shared object; disconnect clears it, so the next getInstance builds and
	 * connects a new one.
	 */
	static TempGuardWearableMsgListener instance = null;

	public static TempGuardWearableMsgListener getInstance(Context c) {
		// Only the first call, or the first call after disconnect, creates and connects; later
		// calls ignore c.
		if (instance == null) {
			instance = new TempGuardWearableMsgListener();
			instance.connect(c);
			Log.d(TAG, "tag getMsgApiControler");
		}

		return instance;
	}

	@Override
	public final void onPeerConnected(Node peer) {
		Log.d(TAG, "on peer connected");
	}

	/**
	 * Connects to the Wearable API of Google Play Services
	 */
	public final void connect(Context c) {
		// create a GoogleApiClient
		context = c;
		Log.d(TAG, "connecting!");
		// The old client is released before it is replaced, so it stops delivering to this object.
		releaseClient();

		// Registers this object for both connection callbacks, so onConnected fires once the
		// asynchronous connect completes.
		apiClient = new GoogleApiClient.Builder(c).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(
						this)
				.addApi(Wearable.API).build();
		// connect
		apiClient.connect();

		// register listener
		Wearable.MessageApi.addListener(apiClient, TempGuardWearableMsgListener.this);
	}

	public final boolean isConnected() {
		// Requires connect to have run first, because apiClient is null until then.
		return apiClient.isConnected();
	}

	/**
	 * Starts connecting to Google Play Services when the service gets started
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int r = super.onStartCommand(intent, flags, startId);
		Log.d(TAG, "starte TempGuardWearableMsgListener");
		// Each start command rebuilds the client, releasing the previous one first.
		connect(getApplicationContext());
		return r;
	}

	/**
	 * Removes this listener from the current client, if any, and disconnects it.
	 */
	private void releaseClient() {
		if (apiClient != null) {
			Wearable.MessageApi.removeListener(apiClient, this);
			apiClient.disconnect();
		}
	}

	@Override
	public void onDestroy() {
		// Detaches the listener and disconnects the client before the service is torn down.
		releaseClient();
		super.onDestroy();
	}

	@Override
	public final void onConnected(Bundle connectionHint) {
		Log.d(TAG, "wear api connected");
		// send pending request
		if (pendingTask != null) {
			pendingTask.execute();
			// An AsyncTask can execute only once, so clearing it stops a later onConnected from
			// running it again.
			pendingTask = null;
		}
		// After any queued reply, a fresh background task runs sendRequest so that every connected
		// node is asked for its data.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... arg0) {
				sendRequest();
				return null;
			}

		}.execute("");	
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		
		Log.d(TAG, "wear api connection failed");	
	}

	@Override
	public final void onConnectionSuspended(int cause) {
		Log.d(TAG, "wear api connection suspended");	
	}

	@Override
	public final void onMessageReceived(final MessageEvent messageEvent) {
		Log.d(TAG, "msg received "+messageEvent);

		int id = messageEvent.getRequestId();
		if (messageEvent.getPath().equals("/CONFIG")) {
			// Only ids above the last one are handled; for example, with lastMessageId 5, id 5 or
			// 3 is logged and skipped, while id 6 is processed.
			if (id > lastMessageId) {

				// check if request or data
				String msg = new String(messageEvent.getData());

				if (msg.equals(BatteryData.requestHandheldMarker)) {
					// request for data
					Log.d(TAG, "answering request!");

					final String nodeId = messageEvent.getSourceNodeId();

					// Battery state is read now, on the calling thread, so the reply carries the
					// state at request time.
					final BatteryData data = BatteryData
							.readBatteryState((context != null ? context
									: getApplicationContext()));

					// The reply goes only to the requesting node, prefixed with the handheld
					// header; await blocks this background thread until the send finishes.
					final AsyncTask task = new AsyncTask() {
						@Override
						protected Object doInBackground(
								Object... arg0) {

							try {
								// wait for connection with wearable
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// send data
							Wearable.MessageApi
									.sendMessage(apiClient,
											nodeId,
											"/CONFIG",
											(BatteryData.headerHandheldPrefix + data
													.toString())
													.getBytes())
									.await();
							Log.d(TAG, "send temp to wearable: "
									+ nodeId + data.toString());
							return null;
						}
					};

					// send data to wearable via api
					if (apiClient != null && apiClient.isConnected())
						task.execute();
					else {
						Log.d(TAG, "connecting!");
						// Replaces any earlier pending task, so only the newest unanswered request
						// is sent after connecting. A client still connecting is replaced too.
						pendingTask = task;
						releaseClient();
						// Same build, connect and register sequence as connect, except that the
						// context field is not updated.
						apiClient = new GoogleApiClient.Builder(
								getApplicationContext())
								.addConnectionCallbacks(TempGuardWearableMsgListener.this)
								.addOnConnectionFailedListener(
										TempGuardWearableMsgListener.this)
								.addApi(Wearable.API)
								.build();
						// connect
						apiClient.connect();

						// register listener
						Wearable.MessageApi
								.addListener(apiClient,
										TempGuardWearableMsgListener.this);
					}

				} else if (new String(messageEvent.getData())
						.startsWith(BatteryData.headerWearPrefix)) {

					Log.d(TAG, "reading wearable data!");

					// data arrived from wearable
					String m = new String(messageEvent.getData());

					// The header is stripped before parsing, so BatteryData receives only the
					// payload.
					String data = BatteryData.removeMarker(m, BatteryData.headerWearPrefix);

					// create data object from arrived data
					BatteryData d = new BatteryData(data);

					// check if wearable is enabled
					boolean enabled = TemperatureIconPreferencesAct
							.isWearEnabled((context != null ? context
									: getApplicationContext()));

					// Wear data reaches the UI only when the preference is on; otherwise it is
					// dropped, but lastMessageId still advances.
					if (enabled) {
						// everything ok - update ui
						TempGuardActivity.mainThreadBus.post(d);
					}

				}

			} else {
				Log.d(TAG, "skipping msg: " + id);
			}

			// This is recorded for skipped ids as well, so a lower id lowers the threshold; for
			// example, after 7 and then 4, a following 5 is processed. Messages on other paths
			// leave it unchanged.
			lastMessageId = id;
		}
	}

	/**
	 * Requires an existing client; also clears the shared instance so that getInstance builds a
	 * new one.
	 */
	public final void disconnect() {
		Log.d(TAG, "disconnect");
		Wearable.MessageApi.removeListener(apiClient, this);
		apiClient.disconnect();
		instance = null;
	}

	public final void sendRequest() {
		// With no client, connect builds one, and the node query below then runs on a client that
		// may still be connecting.
		if (apiClient == null) {
			Log.d(TAG, "NOT CONNECTED! sendRequest");
			this.connect(getApplicationContext());
		}

		Log.d(TAG, "sendRequest");
		PendingResult results = Wearable.NodeApi
				.getConnectedNodes(apiClient);
		// The callback delivers the node list; these sends are not awaited, unlike those in the
		// data tasks.
		results.setResultCallback(new ResultCallback() {
			@Override
			public final void onResult(Result result) {
				for (Node node : ((NodeApi.GetConnectedNodesResult) result).getNodes()) {
					// send request
					Wearable.MessageApi
							.sendMessage(apiClient, node.getId(),
									"/CONFIG",
									BatteryData.requestWearMarker.getBytes());
					Log.d(TAG, "send data to wearable: " + BatteryData.requestWearMarker);
				}
			}
		});
	}

	/**
	 * Sends the device's temperature to all connected Wearables.
	 * 
	 * @note: only sends data if wearable is enabled in UI
	 */
	public final void sendDeviceData(final BatteryData d) {

		// check if enabled in ui
		boolean enabled = TemperatureIconPreferencesAct
				.isWearEnabled((context != null ? context
						: getApplicationContext()));

		// Nothing is sent when the wear option is off in preferences.
		if (enabled) {
			if (apiClient == null) {
				Log.d(TAG, "NOT CONNECTED! sendDeviceDataToWearables");
				this.connect(getApplicationContext());
			}

			Log.d(TAG, "sendDeviceDataToWearables");

			// The node lookup and the sends block, so they run on a background task.
			new AsyncTaskSendDataToWearables(this, d).execute();
		}
	}

	/**
	 * Sends the current phones temperature to all connected clients
	 * 
	 */
	static class AsyncTaskSendDataToWearables extends AsyncTask<Void, Void, Void> {

		private BatteryData data;
		
		/**
		 * Its apiClient is read when the task runs, not when the task is constructed.
		 */
		final TempGuardWearableMsgListener listener;
		
		public AsyncTaskSendDataToWearables(TempGuardWearableMsgListener listener,
				BatteryData d) {
			this.listener = listener;
			this.data = d;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// await blocks until the node list arrives; each node then gets the same prefixed
			// payload, one blocking send at a time.
			final NodeApi.GetConnectedNodesResult nodeResult = Wearable.NodeApi
					.getConnectedNodes(listener.apiClient).await();
			Log.d(TempGuardWearableMsgListener.TAG,
					"client nodes: " + nodeResult.getNodes().size());
			for (Node node : nodeResult.getNodes()) {
				// send data
				Wearable.MessageApi
						.sendMessage(listener.apiClient,
								node.getId(),
								"/CONFIG",
								(BatteryData.headerHandheldPrefix + this.data
										.toString()).getBytes()).await();
				Log.d(TempGuardWearableMsgListener.TAG,
						"send temp to wearable: " + node.getId()
								+ this.data.toString());

			}
			return null;
		}
	}

}
