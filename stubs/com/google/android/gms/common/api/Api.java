// Stand-in for Play services' Api token that a GoogleApiClient.Builder is given.
package com.google.android.gms.common.api;

public final class Api {
}
