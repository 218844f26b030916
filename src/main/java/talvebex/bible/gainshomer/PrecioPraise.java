/*
 * Handles taps on the notification toolbar buttons on an IntentService worker thread. It closes
 * the notification shade where the platform allows, logs the action and stores it in preferences
 * under ExtraData. It then opens the screen for that action. When the access check is on and
 * access is not granted, it opens SplashActivity with the action as an extra instead.
 */
package talvebex.bible.gainshomer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

import talvebex.bible.RemaiShephat;
import talvebex.bible.kqxffuthx.ChoiceSpread;
import talvebex.bible.splash.SplashActivity;
import talvebex.bible.activities.NotesActivity;
import talvebex.bible.kqxffuthx.PeopleAccepte;

public class PrecioPraise extends IntentService {

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    public PrecioPraise() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = this.getApplicationContext();
        // ACTION_CLOSE_SYSTEM_DIALOGS is only sent below Android 12, where it collapses the shade;
        // any exception it raises is logged instead of ending the handler.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "Close notification", "Error: " + e);
            }
        }

        // action stays null when no intent arrives. It is still written to ExtraData, where
        // putString with null removes the key, and no screen opens.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            analytics.logEvent(context, "Toolbar", "Action", action);
        }

        // save ExtraData
        appHelper.getPreferences(context).edit()
                .putString("ExtraData", action)
                .apply();

        Intent frameIntent;
        if ((action != null)) {
            // When access is granted or the check is off, the action is routed to its screen;
            // otherwise everything goes to SplashActivity, which gets the action as an extra.
            if (appHelper.isAccessGranted(context) || !appHelper.isAccessCheckEnabled(context)) {
                switch (action) {
                    default:
                        // Unknown actions leave frameIntent null, so nothing is started.
                        frameIntent = null;
                        break;
                    case "Bible":
                        frameIntent = new Intent(context, RemaiShephat.class);
                        break;
                    case "Favorites":
                        frameIntent = new Intent(context, PeopleAccepte.class);
                        break;
                    case "Notes":
                        frameIntent = new Intent(context, NotesActivity.class);
                        break;
                    case "Settings":
                        frameIntent = new Intent(context, UphelMighty.class);
                        break;
                    case "Daily":
                        frameIntent = new Intent(context, ChoiceSpread.class);

                        // A non-empty list must hold at least eight entries, with integer strings
                        // at 0, 2, 4, 5 and 7. Index 1 is the verse text, 3 the book name, and 6
                        // is not read.
                        ArrayList<String> verse = appHelper.getDailyVerse(context);
                        // An empty list still opens ChoiceSpread, just without extras or the
                        // from=daily marker.
                        if (verse.size() > 0) {
                            int chapQ = Integer.parseInt(verse.get(0));
                            String vText = verse.get(1);
                            int bnumber = Integer.parseInt(verse.get(2));
                            String bName = verse.get(3);
                            int verseNumber = Integer.parseInt(verse.get(4));
                            int chapterNumber = Integer.parseInt(verse.get(5));
                            int cImg = Integer.parseInt(verse.get(7));

                            frameIntent.putExtra("ChapQuant", chapQ);
                            frameIntent.putExtra("v_text", vText);
                            frameIntent.putExtra("b_name", bName);
                            frameIntent.putExtra("v_number", verseNumber);
                            frameIntent.putExtra("c_number", chapterNumber);
                            frameIntent.putExtra("b_id", bnumber);
                            frameIntent.putExtra("imgBg", cImg);
                            frameIntent.putExtra("from", "daily");
                        }
                        break;
                    case "Random":
                        // Random opens the same screen as Daily, but without extras.
                        frameIntent = new Intent(context, ChoiceSpread.class);
                        break;
                }
            } else {
                frameIntent = new Intent(context, SplashActivity.class);
                frameIntent.putExtra("Action", action);
            }
            if (frameIntent != null) {
                // NEW_TASK is required to start an activity from a service context. CLEAR_TOP
                // reuses an existing instance of the target by clearing the activities above it.
                frameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(frameIntent);
            }
        }
    }
}
