// Stand-in for Play services' Wearable entry point (no watch, no Bluetooth, no Play services
// here). The connected GoogleApiClients are the nodes; a message goes to the listeners added on
// the receiving node's client, on the main thread, with a request id that rises every message.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Wearable {
    public static final Api API = new Api();

    private static final AtomicInteger requestIds = new AtomicInteger();

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> nodes = new ArrayList<Node>();
            for (final GoogleApiClient other : GoogleApiClient.connectedClients) {
                if (other != client) {
                    nodes.add(new Node() {
                        @Override
                        public String getId() {
                            return other.nodeId;
                        }
                    });
                }
            }
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }
            });
        }
    };

    public static final MessageApi MessageApi = new MessageApi() {
        @Override
        public PendingResult<Result> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            // An unknown node id reaches no listener yet still yields a plain Result. Play
            // services instead returns a SendMessageResult whose status reports the failure.
            final MessageEvent event = new Event(requestIds.incrementAndGet(), path, data, client.nodeId);
            for (GoogleApiClient target : GoogleApiClient.connectedClients) {
                if (target.nodeId.equals(nodeId)) {
                    for (final MessageListener listener : target.messageListeners) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onMessageReceived(event);
                            }
                        });
                    }
                }
            }
            return new PendingResult<Result>(new Result() {
            });
        }

        @Override
        public void addListener(GoogleApiClient client, MessageListener listener) {
            client.messageListeners.add(listener);
        }

        @Override
        public void removeListener(GoogleApiClient client, MessageListener listener) {
            client.messageListeners.remove(listener);
        }
    };

    private static final class Event implements MessageEvent {
        private final int requestId;
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        Event(int requestId, String path, byte[] data, String sourceNodeId) {
            this.requestId = requestId;
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }

        @Override
        public String toString() {
            return "MessageEvent{" + requestId + " " + path + " from " + sourceNodeId + "}";
        }
    }
}
