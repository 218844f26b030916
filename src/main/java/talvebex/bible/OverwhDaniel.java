package talvebex.bible;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.appcompat.app.AppCompatActivity;

import talvebex.bible.gainshomer.AdmobInterstitial;
import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.gainshomer.FacebookInterstitial;

/**
 * The application: process-wide state shared by the screens, ads and the database. Every flag
 * starts false, so no ad starts until the config enables it.
 */
public class OverwhDaniel extends Application {

    /**
     * Static fields live as long as the process and start over only when it is restarted, not when
     * screens close.
     */
    public static boolean admobEnabled;
    public static boolean facebookEnabled;
    public static boolean splashAdEnabled;
    public static boolean adsInitialized;
    public static boolean billingInitialized;
    public static boolean admobLoaded;
    public static int admobRetryCount;
    public static int facebookRetryCount;
    public static Location location;

    public static boolean isForeground;
    public static int exitPromptCount;
    public static int lastOrientation;
    public static int createCount;
    public static int lastPage;

    public static String CURRENTCIPHER;
    public static boolean databaseReady;
    public static int blessRetries;

    public static int splashState;
    public static boolean splashStarted;
    public static boolean serviceStarted;
    public static boolean jobsScheduled;

    /**
     * Set in onCreate; getAppContext and getConfig see null before that.
     */
    private static Context appContext;
    // String resource id of the last permission-slide action; kept in memory only.
    private int triggeredAction;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Back to the first page on every process start.
        lastPage = 0;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * The preferences holding the server config written by the splash screen.
     */
    public static SharedPreferences getConfig() {
        // The same "BiblePreferences" file the screens use.
        return AppHelper.INSTANCE.getPreferences(appContext);
    }

    public int getTriggeredAction() {
        return triggeredAction;
    }

    public void setTriggeredAction(int action) {
        triggeredAction = action;
    }

    /**
     * Shows the interstitial loaded by AppHelper.initAds, if any: the AdMob one when AdMob ads are
     * on, else the Facebook one. Without one it reports back at once; with one the splash goes on
     * when it resumes after the ad (handleResume).
     */
    public void showSplashAd(Activity activity, SplashAdCallback callback) {
        // The AdMob path casts activity to AppCompatActivity, so callers must pass one.
        boolean shown = admobEnabled
                ? AdmobInterstitial.INSTANCE.showInterstitial(activity, (AppCompatActivity) activity)
                : FacebookInterstitial.INSTANCE.showAd(activity);
        // The callback runs only when no ad was shown; after a shown ad the splash goes on from
        // its resume.
        if (!shown) {
            callback.onFinished();
        }
    }

    public interface SplashAdCallback {
        void onFinished();
    }
}
