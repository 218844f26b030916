/*
 * Reacts to what happens after an AdMob interstitial is shown. It reaches the owning
 * AdmobInterstitial, the context and the ad unit id through the AdLoadCallback that attached it. A
 * failed show and a dismissal both drop the used ad and can request a fresh one for the same unit.
 */
package talvebex.bible.gainshomer;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.AdError;
import talvebex.bible.OverwhDaniel;

class AdDismissCallback extends FullScreenContentCallback {

    final AdLoadCallback adLoadCallback;

    AdDismissCallback(AdLoadCallback adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        adLoadCallback.admobInterstitial.interstitialAd = null;
        OverwhDaniel.admobLoaded = false;
        // admobRetryCount is static and shared with AdLoadCallback, so failures to show and
        // failures to load count toward the same limit of 3.
        if (++OverwhDaniel.admobRetryCount < 3)
            adLoadCallback.admobInterstitial.loadInterstitial(
                    adLoadCallback.context, adLoadCallback.adUnitId);
        adLoadCallback.admobInterstitial.analytics.logEvent(
                adLoadCallback.context, "Admob", "Interstitial", "Failed: " + adError);
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        adLoadCallback.admobInterstitial.interstitialAd = null;
        adLoadCallback.admobInterstitial.analytics.logEvent(
                adLoadCallback.context, "Admob", "Interstitial", "Closed");
        // Unlike the failure paths, a dismissal reloads without checking or incrementing the retry
        // count.
        adLoadCallback.admobInterstitial.loadInterstitial(adLoadCallback.context, adLoadCallback.adUnitId);
    }
}
