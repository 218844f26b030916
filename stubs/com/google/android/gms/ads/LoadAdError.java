// Stand-in for the Google Mobile Ads SDK (its >= 20 API is not served by the registry); every load answers "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
