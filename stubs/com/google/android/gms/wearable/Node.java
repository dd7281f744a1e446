// Stand-in for Play services' wearable Node: one connected GoogleApiClient.
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
