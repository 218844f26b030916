package talvebex.bible.gainshomer;

import android.content.Context;
import android.location.Location;

import ads.RequestConfig;
import compat.CompatActivity;
import interstitial.Interstitial;
import talvebex.bible.OverwhDaniel;

/**
 * Singleton that loads and shows one interstitial at a time.
 */
public enum AdmobInterstitial {

    INSTANCE;

    final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper prefs = AppHelper.INSTANCE;
    public Interstitial interstitialAd;
    private boolean shown;

    public synchronized boolean showInterstitial(final Context context, CompatActivity activity) {
        // A pending skip is used up instead of showing the ad.
        if (prefs.hasAdSkip(context)) {
            prefs.setAdSkip(context, "");
        } else {
            if (interstitialAd != null && OverwhDaniel.admobLoaded) {
                shown = true;
                interstitialAd.show(activity);
            }
        }
        // shown is never reset, so once an ad has been shown this keeps returning true.
        return shown;
    }

    public void loadInterstitial(final Context context, final String adId) {
        RequestConfig.Builder builder = new RequestConfig.Builder();

        // The last known location is attached only when one exists.
        Location location = OverwhDaniel.lastLocation;
        if (location != null)
            builder.setLocation(location);

        Interstitial.load(context, adId, builder.build(),
                new AdLoadCallback(this, context, adId)
        );
    }
}
