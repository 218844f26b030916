/*
 * Checks the ad chains in the reader (BzrfwLeprous) and the image screen (ChoiceSpread), the
 * splash interstitial, and the remove-ads path, in a setting where ad loads fail, which the chains
 * below rely on. Every test begins with prefsReady, which installs fresh and runs the database
 * task until "ndreadedDeris" is set. config then stores "natives" and "nat" and builds home, which
 * applies them. countBanners counts AdView children added to the ad box, which is how many AdMob
 * banners a chain tried. The WebView's last loaded URL shows whether the chain fell back to the
 * web banner.
 */
package talvebex.bible.kqxffuthx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;

import com.facebook.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import talvebex.bible.Host;
import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.gainshomer.AdmobInterstitial;
import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.gainshomer.FacebookInterstitial;
import talvebex.bible.gainshomer.UphelMighty;
import talvebex.bible.splash.SplashActivity;

/**
 * Ads in the reader and the image screen, the splash interstitial, and remove ads. The config keys are
 * set as the splash writes them from the config server; home applies them (AppHelper.applyConfig).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Reset by countBanners and raised by its listener.
     */
    private int bannersTried;

    @After
    public void tearDown() {
        // The interstitial singleton is static and one test replaces its ad, so it is cleared
        // here.
        FacebookInterstitial.INSTANCE.fbAd = null;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void readerChainFallsBackToWebBannerAtCap() throws Exception {
        BzrfwLeprous reader = openReader(config(1, 1));
        WebView web = reader.findViewById(R.id.oordinJehosh);
        ViewGroup box = countBanners(reader.findViewById(R.id.cseashorHaname));

        // Facebook native first: nothing else is tried until its error, then AdMob native and the AdMob banner.
        Host.await(() -> bannersTried == 1, 10000);
        // The web banner is untouched while the native and AdMob steps are still running.
        assertNull(shadowOf(web).getLastLoadedUrl());
        // Second round ends at the cap (six failures): the web banner, with the ad box left empty.
        Host.await(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        assertEquals(2, bannersTried);
        // The box ends empty, so the banners that were tried are not left in it.
        assertEquals(0, box.getChildCount());
        // The banner page is the string resource's prefix plus a fixed path.
        assertEquals(app.getString(R.string.ojustiHattil) + "a/talvebex.bible.banner.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());

        // A banner page that fails to load is hidden once it finishes.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client receives these calls in the order a failing load reports them: start, error,
        // then finish.
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        client.onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    @Test
    public void imageScreenNonNativeProviderGoesStraightToBannerWithoutCounting() throws Exception {
        // nat 2: AdMob native is not the provider, so that step hands over to the banner without using a try.
        ChoiceSpread image = openImageScreen(config(1, 2));
        WebView web = image.findViewById(R.id.npassHand);
        countBanners(image.findViewById(R.id.ubrokeHwqbg));

        Host.await(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        // Three banners here against two in the reader, because the skipped native step leaves its
        // try to the banner.
        assertEquals(3, bannersTried);
        assertEquals(app.getString(R.string.ojustiHattil) + "a/talvebex.bible.banner.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bannerTypesNoneAndWebInTheReader() throws Exception {
        BzrfwLeprous reader = openReader(config(0, 1));
        // With natives 0, the ad box is hidden outright.
        assertEquals(View.GONE, reader.findViewById(R.id.cseashorHaname).getVisibility());
        // Five seconds of looper time shows that nothing loads later either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf((WebView) reader.findViewById(R.id.oordinJehosh)).getLastLoadedUrl());

        prefs.edit().putInt("natives", 3).apply();
        // A new home is needed so that the changed "natives" value is applied.
        reader = openReader(home());
        WebView web = reader.findViewById(R.id.oordinJehosh);
        assertEquals(app.getString(R.string.ojustiHattil) + "a/talvebex.bible.banner.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void purchasedOrNoBannerLoadsNoAd() throws Exception {
        // Home applies the config before the purchase flag is set, so the reader itself must check
        // the flag when it opens.
        RemaiShephat home = config(4, 1);
        prefs.edit().putBoolean("isPurchased", true).apply();
        BzrfwLeprous reader = openReader(home);
        ViewGroup box = countBanners(reader.findViewById(R.id.cseashorHaname));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(0, bannersTried);
        assertNull(shadowOf((WebView) reader.findViewById(R.id.oordinJehosh)).getLastLoadedUrl());

        // noBanner alone, without a purchase, also keeps the image screen from loading any ad.
        prefs.edit().putBoolean("isPurchased", false).putBoolean("noBanner", true).apply();
        ChoiceSpread image = openImageScreen(home);
        countBanners(image.findViewById(R.id.ubrokeHwqbg));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, bannersTried);
        assertNull(shadowOf((WebView) image.findViewById(R.id.npassHand)).getLastLoadedUrl());
    }

    @Test
    public void splashShowsInterstitialOnlyWhenLoadedThenGoesOn() throws Exception {
        prefsReady();
        prefs.edit().putInt("splash", 1).putInt("first_inter", 1).putInt("find", 0).putInt("state", 0).apply();
        home(); // applies the config and starts loading the interstitial, which fails here
        assertFalse(FacebookInterstitial.INSTANCE.fbAd.isAdLoaded());
        offline();
        // With the interstitial not loaded, the splash goes straight on to home.
        assertEquals(RemaiShephat.class.getName(), launchSplash().getComponent().getClassName());

        boolean[] shown = {false};
        // The subclass claims to be loaded and only records that show was called, so no real ad
        // appears.
        FacebookInterstitial.INSTANCE.fbAd = new InterstitialAd(app, app.getString(R.string.xavbwyUnfait)) {
            @Override
            public boolean isAdLoaded() {
                return true;
            }

            @Override
            public boolean show() {
                shown[0] = true;
                return true;
            }
        };
        // Clearing the queue means the null check below sees only this splash's starts.
        shadowOf(app).clearNextStartedActivities();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Host.await(() -> shown[0], 10000);
        // Nothing covers the ad; the splash goes on when it comes back after the ad.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Coming back from the ad through stop and restart is what lets the splash go on to home.
        splash.pause().stop().restart().start().resume();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(RemaiShephat.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));
    }

    @Test
    public void splashAsksTheAdmobInterstitialWhenAdmobIsOnAndGoesOnAfterItFailed() throws Exception {
        prefsReady();
        prefs.edit().putInt("natives", 1).putInt("splash", 1).putInt("first_inter", 1).putInt("find", 0).putInt("state", 0).apply();
        home(); // applies the config and loads the AdMob interstitial, which fails to its cap here
        // A retry count of 3 is the cap, after which the AdMob interstitial stays null.
        Host.await(() -> OverwhDaniel.admobRetryCount == 3, 5000);
        assertNull(AdmobInterstitial.INSTANCE.interstitialAd);
        offline();
        // Asking either interstitial uses up a pending skip; only the AdMob one then reports back at once.
        AppHelper.INSTANCE.setAdSkip(app, "1");
        assertEquals(RemaiShephat.class.getName(), launchSplash().getComponent().getClassName());
        // Asking the interstitial used up the skip set just above.
        assertFalse(AppHelper.INSTANCE.hasAdSkip(app));
    }

    @Test
    public void removeAdsAnswersUnpaidAndAdsStay() throws Exception {
        RemaiShephat home = config(1, 1);
        // The billing strings are empty, so the home menu item opens nothing.
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(home).clickMenuItem(R.id.menu_settings);
        UphelMighty settings = Robolectric.buildActivity(UphelMighty.class, shadowOf(app).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference("pref_subscribe").performClick();
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(BlessBecau.class.getName(), buy.getComponent().getClassName());

        BlessBecau screen = Robolectric.buildActivity(BlessBecau.class, buy).setup().get();
        // The screen's single child holds the message at index 0 and the button at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout.getChildAt(1) instanceof Button);
        layout.getChildAt(1).performClick();
        assertEquals("The purchase did not complete.", ((TextView) layout.getChildAt(0)).getText().toString());
        // The failed purchase keeps the screen open, leaves isPurchased false and keeps Facebook
        // ads allowed.
        assertFalse(screen.isFinishing());
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertTrue(AppHelper.INSTANCE.isFacebookAllowed(app));
    }

    /** A fresh install with the database ready. */
    private void prefsReady() throws Exception {
        app = Host.freshInstall();
        prefs = AppHelper.INSTANCE.getPreferences(app);
        // The database task sets the flag that the next line waits for.
        new selvera.DatabaseTask(app).execute();
        Host.await(() -> prefs.getBoolean("ndreadedDeris", false), 10000);
    }

    /** Config natives (banner type) and nat as the splash stores them; home then applies them. */
    private RemaiShephat config(int natives, int nat) throws Exception {
        prefsReady();
        prefs.edit().putInt("natives", natives).putInt("nat", nat).apply();
        return home();
    }

    private RemaiShephat home() {
        return Robolectric.buildActivity(RemaiShephat.class,
                new Intent(app, RemaiShephat.class).putExtra("Ref", "Splash")).setup().get();
    }

    /** Home: tap the first book, then its first chapter. */
    private BzrfwLeprous openReader(RemaiShephat home) throws Exception {
        // Each tapFirst returns the intent the tap recorded, and that intent builds the next
        // screen.
        ExaminePrecept chapters = Robolectric.buildActivity(ExaminePrecept.class,
                tapFirst(home.findViewById(R.id.jcounteJoash))).setup().get();
        return Robolectric.buildActivity(BzrfwLeprous.class,
                tapFirst(chapters.findViewById(R.id.xavengerProgre))).setup().get();
    }

    /** Home menu Random. */
    private ChoiceSpread openImageScreen(RemaiShephat home) {
        // Clearing the queue means the next recorded start is the Random screen itself.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(home).clickMenuItem(R.id.menu_random);
        return Robolectric.buildActivity(ChoiceSpread.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private Intent tapFirst(GridView grid) throws Exception {
        Host.await(() -> grid.getChildCount() > 0, 5000);
        shadowOf(app).clearNextStartedActivities();
        // performItemClick passes the arguments a real tap on position 0 would pass.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        return shadowOf(app).getNextStartedActivity();
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity manager now reports a disconnected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private Intent launchSplash() throws Exception {
        // Clearing the queue makes the peek below wait for this splash's own start.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Counts the AdMob banners the chain puts into the ad box from now on. */
    private ViewGroup countBanners(ViewGroup box) {
        bannersTried = 0;
        box.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only AdMob banners are counted; any other view added to the box is ignored.
                if (child instanceof com.google.android.gms.ads.AdView) {
                    bannersTried++;
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return box;
    }
}
