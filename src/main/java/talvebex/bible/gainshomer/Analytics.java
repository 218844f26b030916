/*
 * Forwards app events to Firebase Analytics and to the Facebook app events logger when the user's
 * analytics setting allows it. Each sink stays null and is skipped until its init method runs, so
 * events logged earlier are dropped rather than failing.
 */
package talvebex.bible.gainshomer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum Analytics {

    INSTANCE;

    private static AppEventsLogger fbLogger;
    private FirebaseAnalytics firebase;

    public void initFirebase(Context context) {
        firebase = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(Context context, String category, String action, String label) {
        if (AppHelper.INSTANCE.isAnalyticsEnabled(context)) {
            if (firebase != null) {
                Bundle itemParams = new Bundle();
                itemParams.putString("Action", action);
                itemParams.putString("Label", label);
                // Firebase gets the category as the event name with spaces turned into
                // underscores, so "Facebook Ads" becomes "Facebook_Ads", and it carries Action and
                // Label as parameters.
                firebase.logEvent(category.replaceAll(" ", "_"), itemParams);
            }
            if (fbLogger != null) {
                Bundle itemParams = new Bundle();
                // Facebook gets the category unchanged, with the action as the parameter key and
                // the label as its value; for example, Admob gets Interstitial=Closed.
                itemParams.putString(action, label);
                fbLogger.logEvent(category, itemParams);
            }
        }
    }

    /**
     * Screen views go to Firebase only, under the same analytics-enabled check.
     */
    public void logScreen(Activity act, String screenName) {
        if (firebase != null && AppHelper.INSTANCE.isAnalyticsEnabled(act)) {
            Bundle paramsScreen = new Bundle();
            paramsScreen.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            paramsScreen.putString(FirebaseAnalytics.Param.SCREEN_CLASS, act.getLocalClassName());
            firebase.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, paramsScreen);
        }
    }

    public void initFacebook(Context context) {
        fbLogger = AppEventsLogger.newLogger(context);
    }
}
