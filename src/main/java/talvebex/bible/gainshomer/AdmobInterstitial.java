/*
 * Holds the app's single current AdMob interstitial. loadInterstitial starts an asynchronous load
 * whose AdLoadCallback fills interstitialAd and sets OverwhDaniel.admobLoaded. showInterstitial
 * then displays that ad unless a one-time skip flag is set.
 */
package talvebex.bible.gainshomer;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.AdRequest;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import talvebex.bible.OverwhDaniel;

public enum AdmobInterstitial {

    INSTANCE;

    final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    public InterstitialAd interstitialAd;
    private boolean shown;

    public synchronized boolean showInterstitial(final Context context, AppCompatActivity activity) {
        shown = false;
        // A pending skip suppresses exactly one show: the flag is cleared to an empty string and
        // false is returned.
        if (appHelper.hasAdSkip(context)) {
            appHelper.setAdSkip(context, "");
        } else {
            if (interstitialAd != null && OverwhDaniel.admobLoaded) {
                shown = true;
                interstitialAd.show(activity);
            }
        }
        // shown is reset on each call, so this tells whether this call showed an ad.
        return shown;
    }

    public void loadInterstitial(final Context context, final String adId) {
        AdRequest.Builder builder = new AdRequest.Builder();

        // The last known location, when present, is attached to the request for ad targeting.
        Location location = OverwhDaniel.location;
        if (location != null)
            builder.setLocation(location);

        InterstitialAd.load(context, adId, builder.build(),
                new AdLoadCallback(this, context, adId)
        );
    }
}
