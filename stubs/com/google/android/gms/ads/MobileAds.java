// Stand-in for the Google Mobile Ads SDK (its >= 20 API is not served by the registry); every load answers "no fill".
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean initialized;

    /** Only records the call; there is no ad service to start. */
    public static void initialize(Context context) {
        initialized = true;
    }

    /** For tests only. */
    public static boolean isInitialized() {
        return initialized;
    }
}
