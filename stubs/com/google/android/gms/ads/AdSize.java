// Stand-in for the ads SDK's AdSize (play-services-ads is not served).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
