/*
 * Loads and shows a single Facebook Audience Network interstitial whose placement id comes from a
 * string resource. loadAd replaces fbAd with a new ad and wires a listener that logs clicks,
 * dismissals and errors. That listener reloads after a dismissal and retries after errors. showAd
 * displays the ad when it is loaded.
 */
package talvebex.bible.gainshomer;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;

public enum FacebookInterstitial {

    INSTANCE;

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    public InterstitialAd fbAd;

    public void loadAd(final Context context) {

        fbAd = new InterstitialAd(context,
                context.getResources().getString(R.string.xavbwyUnfait));

        InterstitialAdListener mListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");
                // This reloads the same ad object without a new config, and is skipped while a
                // one-time ad skip is pending.
                if (!appHelper.hasAdSkip(context))
                    fbAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Each retry builds a whole new ad through loadAd. facebookRetryCount is static
                // and is only incremented here, so retries are capped across the process.
                if (++OverwhDaniel.facebookRetryCount < 3)
                    loadAd(context);
                analytics.logEvent(context, "Facebook Ads", "Interstitial",
                        "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbAd.buildLoadAdConfig()
                .withAdListener(mListener)
                .build();
        fbAd.loadAd(loadAdConfig);
    }

    public boolean showAd(final Context context) {
        boolean shown = true;
        // A pending skip is cleared and reported as true, the same as a shown ad; false means
        // nothing was shown.
        if (appHelper.hasAdSkip(context))
            appHelper.setAdSkip(context, "");
        else if (fbAd == null || !fbAd.isAdLoaded() || !fbAd.show())
            shown = false;

        return shown;
    }
}
