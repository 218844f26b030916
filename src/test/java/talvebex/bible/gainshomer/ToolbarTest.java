/*
 * Covers the toolbar notification service MysteriPharao, the PrecioPraise service that handles the
 * toolbar's buttons, and GreatlyJoining, which the system's notification-settings link opens.
 * Robolectric only records started services and activities, so each step is run by hand.
 * nextServiceOfThisApp takes the next recorded service intent that has a component. openedBy
 * builds PrecioPraise on such an intent, calls onHandleIntent, drains the main looper and returns
 * the activity started, or null. Each activity built through show() is kept in screens so the
 * @After hook can close it.
 */
package talvebex.bible.gainshomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.onboarding.permission.SettingsFragment;
import talvebex.bible.Host;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.activities.NotesActivity;
import talvebex.bible.kqxffuthx.ChoiceSpread;
import talvebex.bible.kqxffuthx.PeopleAccepte;
import talvebex.bible.splash.SplashActivity;

/** The toolbar notification started from settings, its buttons, and GreatlyJoining. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Application app;
    private SharedPreferences appPrefs;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh install. Only the tests that need the database add it.
        app = Host.freshInstall();
        appPrefs = AppHelper.INSTANCE.getPreferences(app);
    }

    @After
    public void closeScreensAndResetNightMode() {
        Host.closeAndResetNightMode(screens);
    }

    @Test
    public void settingsSwitchRunsToolbarWhoseButtonsOpenTheirScreens() throws Exception {
        Host.installWithDatabase();
        UphelMighty settings = show(UphelMighty.class, null).get();
        Preference toolbarSwitch = ((SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("pref_toolbar");
        assertTrue(toolbarSwitch.isVisible());
        // The first click turns the switch on and starts the service.
        toolbarSwitch.performClick();
        Intent start = nextServiceOfThisApp();
        assertEquals(MysteriPharao.class.getName(), start.getComponent().getClassName());

        // startCommand takes flags 0 and start id 1.
        ServiceController<MysteriPharao> toolbar = Robolectric.buildService(MysteriPharao.class, start).create().startCommand(0, 1);
        // Starting the toolbar is expected to stop FrameReigne.
        assertEquals(FrameReigne.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Notification notification = shadowOf(toolbar.get()).getLastForegroundNotification();
        // Applying the RemoteViews inflates real views, so the buttons can be clicked.
        View bar = notification.bigContentView.apply(app, new FrameLayout(app));
        // The two arrays run in parallel: button i opens screens[i]. The fourth and fifth buttons
        // both lead to ChoiceSpread. Within this method, the local screens array hides the field
        // of the same name.
        int[] buttons = {R.id.poccasioArent, R.id.scountInsul, R.id.jzhwsDecline, R.id.wtaizxOdpyv, R.id.dmagiciaCensus, R.id.mbountyDoves};
        Class<?>[] screens = {RemaiShephat.class, PeopleAccepte.class, NotesActivity.class, ChoiceSpread.class, ChoiceSpread.class, UphelMighty.class};
        for (int i = 0; i < buttons.length; i++) {
            bar.findViewById(buttons[i]).performClick();
            // Each button sends an intent to PrecioPraise, and running it yields the opened
            // screen.
            assertEquals(screens[i].getName(), openedBy(nextServiceOfThisApp()).getComponent().getClassName());
        }
        assertTrue(appPrefs.getBoolean("toolbarRunning", false));

        // A second click turns the switch off and stops MysteriPharao.
        toolbarSwitch.performClick();
        assertEquals(MysteriPharao.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The flag is only checked after destroy, which is where it reads false.
        toolbar.destroy();
        assertFalse(appPrefs.getBoolean("toolbarRunning", true));
    }

    @Test
    public void toolbarDailyCarriesTheDaysVerseAndUnknownActionsOpenNothing() throws Exception {
        Host.installWithDatabase();
        Intent daily = openedBy(action("Daily"));
        assertEquals(ChoiceSpread.class.getName(), daily.getComponent().getClassName());
        assertEquals("daily", daily.getStringExtra("from"));
        assertTrue(daily.getStringExtra("v_text").length() > 0);
        assertTrue(daily.getIntExtra("ChapQuant", 0) > 0);
        assertTrue((daily.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An action PrecioPraise does not know opens no activity, so openedBy returns null.
        assertNull(openedBy(action("Unknown")));
    }

    @Test
    public void toolbarBeforeTheDatabaseIsReadyGoesThroughTheSplash() throws Exception {
        // With no database prepared, the action is carried to SplashActivity instead of opening
        // settings directly.
        Intent splash = openedBy(action("Settings"));
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("Settings", splash.getStringExtra("Action"));
        show(SplashActivity.class, splash);
        // The splash waits for its database work before going on, hence the longer bound.
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null, 15000);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(RemaiShephat.class.getName(), home.getComponent().getClassName());
        show(RemaiShephat.class, home);
        // Home then forwards the carried "Settings" action to UphelMighty.
        assertEquals(UphelMighty.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", appPrefs.getString("ExtraData", null));
    }

    /** The system is in dark mode, so applying night mode does not recreate the screen in onCreate. */
    @Test
    @Config(qualifiers = "night")
    public void greatlyJoiningAppliesStoredModeAndOpensSettings() throws Exception {
        // The stored value 2 is expected to end as MODE_NIGHT_YES below.
        appPrefs.edit().putInt("modType", 2).apply();
        // the system's link to the app's notification settings
        Intent link = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
                .setPackage(app.getPackageName());
        // The manifest routes the system's notification-settings link to GreatlyJoining.
        assertEquals(GreatlyJoining.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        show(GreatlyJoining.class, link);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(UphelMighty.class.getName(), settings.getComponent().getClassName());
        // NO_HISTORY keeps the settings screen out of the back stack.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    private <T extends Activity> ActivityController<T> show(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /** Skips the services the SDKs start on their own (advertising id lookups). */
    private Intent nextServiceOfThisApp() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Intents without a component are skipped. If the queue empties, the next call returns
        // null and the loop throws.
        while (intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedService();
        }
        return intent;
    }

    private Intent action(String name) {
        // The explicit intent reaches PrecioPraise with the button's action name.
        return new Intent(app, PrecioPraise.class).setAction(name);
    }

    /** Runs the toolbar's service on the intent a button sent; returns the screen it opened, if any. */
    private Intent openedBy(Intent intent) {
        assertEquals(PrecioPraise.class.getName(), intent.getComponent().getClassName());
        ServiceController<PrecioPraise> service = Robolectric.buildService(PrecioPraise.class, intent).create();
        // create() only runs onCreate, so the intent is handled by calling onHandleIntent directly
        // on the test thread.
        service.get().onHandleIntent(intent);
        service.destroy();
        // Idling runs any work posted to the main thread, such as an activity start.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
