// Stand-in for Play services' wearable MessageApi.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface MessageApi {
    PendingResult<Result> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);

    /**
     * Returns void here, whereas Play services returns a PendingResult<Status>.
     */
    void addListener(GoogleApiClient client, MessageListener listener);

    void removeListener(GoogleApiClient client, MessageListener listener);

    interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
