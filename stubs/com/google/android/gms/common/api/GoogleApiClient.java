// Stand-in for Play services' GoogleApiClient (the Play services host app and the watch are not
// here). Every connected client is one node of an in-process wearable network: the Wearable
// stand-in sends messages between the connected clients' listeners.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.MessageApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GoogleApiClient {
    private static final AtomicInteger nodeCount = new AtomicInteger();
    /** The connected clients, one node each. */
    public static final List<GoogleApiClient> connectedClients = new CopyOnWriteArrayList<GoogleApiClient>();

    public final String nodeId = "node-" + nodeCount.incrementAndGet();
    public final List<MessageApi.MessageListener> messageListeners = new CopyOnWriteArrayList<MessageApi.MessageListener>();
    private final List<ConnectionCallbacks> callbacks;

    GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    blockingConnect(0, TimeUnit.SECONDS);
                    for (ConnectionCallbacks callback : callbacks) {
                        callback.onConnected(null);
                    }
                }
            }
        });
    }

    /**
     * Ignores the timeout and succeeds at once, whereas Play services blocks until the client
     * connects or the timeout ends.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        if (!isConnected()) {
            connectedClients.add(this);
        }
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        connectedClients.remove(this);
    }

    public boolean isConnected() {
        return connectedClients.contains(this);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * The listener is dropped, so a failed connection is never reported to it, unlike Play
         * services, which calls it on failure.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }
    }
}
