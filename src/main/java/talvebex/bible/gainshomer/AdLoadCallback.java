/*
 * Receives the outcome of one interstitial load request. On success it publishes the ad on
 * AdmobInterstitial, raises the shared admobLoaded flag that showInterstitial checks, and attaches
 * an AdDismissCallback built from this object. On failure it clears both and may request again.
 */
package talvebex.bible.gainshomer;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import talvebex.bible.OverwhDaniel;

class AdLoadCallback extends InterstitialAdLoadCallback {

    /**
     * These three are kept so AdDismissCallback can reload the same ad unit with the same context.
     */
    final AdmobInterstitial admobInterstitial;
    final Context context;
    final String adUnitId;

    AdLoadCallback(
            AdmobInterstitial admobInterstitial,
            Context context,
            String adUnitId
    ) {
        this.admobInterstitial = admobInterstitial;
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {

        admobInterstitial.interstitialAd = null;
        OverwhDaniel.admobLoaded = false;
        // The counter is only incremented in these callbacks, so it caps load retries across every
        // load the process makes.
        if (++OverwhDaniel.admobRetryCount < 3)
            admobInterstitial.loadInterstitial(context, adUnitId);
        admobInterstitial.analytics.logEvent(context, "Admob", "Interstitial",
                "Failed: " + adError);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        OverwhDaniel.admobLoaded = true;
        admobInterstitial.interstitialAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new AdDismissCallback(this));
    }
}
