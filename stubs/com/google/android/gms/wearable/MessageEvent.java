// Stand-in for Play services' wearable MessageEvent.
package com.google.android.gms.wearable;

public interface MessageEvent {
    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
