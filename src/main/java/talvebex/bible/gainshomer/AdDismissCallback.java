package talvebex.bible.gainshomer;

import ads.DisplayCallback;
import ads.DisplayError;
import talvebex.bible.OverwhDaniel;

/**
 * Clears the used ad and preloads the next one.
 */
class AdDismissCallback extends DisplayCallback {

    final AdLoadCallback adLoadCallback;

    AdDismissCallback(AdLoadCallback adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public void onAdFailedToShow(DisplayError adError) {
        adLoadCallback.admobInterstitial.interstitialAd = null;
        OverwhDaniel.admobLoaded = false;
        // Shares the retry budget with load failures.
        if (++OverwhDaniel.admobRetryCount < 3)
            adLoadCallback.admobInterstitial.loadInterstitial(
                    adLoadCallback.context, adLoadCallback.adUnitId);
        adLoadCallback.admobInterstitial.analytics.logEvent(
                adLoadCallback.context, "Admob", "Interstitial", "Failed: " + adError);
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdClosed() {
        adLoadCallback.admobInterstitial.interstitialAd = null;
        adLoadCallback.admobInterstitial.analytics.logEvent(
                adLoadCallback.context, "Admob", "Interstitial", "Closed");
        // A reload after closing is not counted against the retry limit.
        adLoadCallback.admobInterstitial.loadInterstitial(adLoadCallback.context, adLoadCallback.adUnitId);
    }
}
