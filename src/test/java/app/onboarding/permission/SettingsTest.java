/*
 * Robolectric tests that open the settings activity and click its preferences the way a user
 * would. They then check what each click changes: the app's own preferences, the default shared
 * preferences the preference screen writes, the daily-verse alarm, dialogs, permission requests
 * and started activities. Each test starts from Host.freshInstall. Every opened screen is recorded
 * so the @After hook can close it, and the activity and fragment are re-read after the app
 * recreates the screen. open must run before click or refresh, since both use the stored
 * controller and fragment.
 */
package app.onboarding.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import talvebex.bible.Host;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.activities.NotesActivity;
import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.gainshomer.UphelMighty;
import talvebex.bible.jgwmkyz.DeserviUprig;
import talvebex.bible.kqxffuthx.BlessBecau;

/** The settings screen and what each of its preferences does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Application app;
    private SharedPreferences appPrefs;
    /**
     * The preference screen's own store, where verFreq, verTime and the permission switches are
     * written; appPrefs holds modType, fontSize and chinesePermission.
     */
    private SharedPreferences defaults;
    /**
     * Set by open and read again by refresh, because night mode and text size replace the activity
     * instance.
     */
    private ActivityController<UphelMighty> controller;
    private UphelMighty activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = Host.freshInstall();
        appPrefs = AppHelper.INSTANCE.getPreferences(app);
        defaults = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void closeScreensAndResetNightMode() {
        // Night mode is process-wide AppCompatDelegate state, so it is reset here; otherwise the
        // night-mode test would leak into the tests after it.
        Host.closeAndResetNightMode(screens);
    }

    @Test
    public void homeMenuOpensSettingsWhosePreferencesAct() throws Exception {
        Host.installWithDatabase();
        // The home screen gets the "Ref" extra "Splash" and is registered through show, so the
        // @After hook closes it too.
        RemaiShephat home = show(RemaiShephat.class, new Intent(app, RemaiShephat.class).putExtra("Ref", "Splash")).get();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        // open asserts that the intent targets UphelMighty, which proves the menu item leads to
        // settings.
        open(shadowOf(app).getNextStartedActivity());

        click("pref_night_mode");
        // Turning the switch on stores modType 2 and sets the global mode to MODE_NIGHT_YES.
        assertEquals(2, appPrefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The mode change recreates the screen, so the switch is read from the new fragment.
        refresh();
        assertTrue(((SwitchPreference) fragment.findPreference("pref_night_mode")).isChecked());

        click("pref_text_size");
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking position 3, the fourth entry, stores 3 as fontSize. Idling the looper lets the
        // dialog's posted click handling finish first.
        sizes.getListView().performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, appPrefs.getInt("fontSize", 0));
        refresh();

        click("pref_subscribe");
        assertEquals(BlessBecau.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The notes item belongs to the settings screen's own menu, not the home menu.
        shadowOf(activity).clickMenuItem(R.id.menu_notes);
        assertEquals(NotesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void frequencySetsMovesAndCancelsTheDailyVerseAlarm() throws Exception {
        open(new Intent(app, UphelMighty.class));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Position 1 is "week". With no saved time the alarm is set for 8:00, repeating every 7
        // days.
        pickFrequency(1);
        assertEquals("week", defaults.getString("verFreq", null));
        assertAlarm(alarms, 8, 0, AlarmManager.INTERVAL_DAY * 7);

        click("btnDateFilter");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 21:30 and confirming saves the time and moves the single alarm while keeping the
        // weekly interval.
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:30", defaults.getString("verTime", null));
        assertAlarm(alarms, 21, 30, AlarmManager.INTERVAL_DAY * 7);

        // Switching back to daily keeps 21:30 and only changes the interval.
        pickFrequency(0);
        assertAlarm(alarms, 21, 30, AlarmManager.INTERVAL_DAY);

        // "never" cancels the alarm. A time picked afterwards is neither saved nor scheduled, so
        // verTime stays "21:30".
        pickFrequency(2);
        assertEquals("never", defaults.getString("verFreq", null));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        click("btnDateFilter");
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:30", defaults.getString("verTime", null));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void twelveHourPickerKeepsAfternoonNoonAndMidnight() throws Exception {
        // The stored minute has no leading zero. The dialog still shows "03", "05" and "PM", and
        // confirming saves the padded "15:05".
        defaults.edit().putString("verTime", "15:5").apply();
        open(new Intent(app, UphelMighty.class));
        Dialog dialog = twelveHourDialog();
        Spinner hour = dialog.findViewById(R.id.dagwezTenons);
        Spinner minute = dialog.findViewById(R.id.qthousaShepha);
        Spinner amPm = dialog.findViewById(R.id.atestimPerpl);
        assertEquals("03", hour.getSelectedItem());
        assertEquals("05", minute.getSelectedItem());
        assertEquals("PM", amPm.getSelectedItem());

        ((Button) dialog.findViewById(R.id.mwhenevEarnes)).performClick();
        assertEquals("15:05", defaults.getString("verTime", null));
        assertAlarm(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)), 15, 5, AlarmManager.INTERVAL_DAY);

        // Hour 12 with PM saves "12:05", noon. Reopened, the dialog shows 12 PM again, and
        // switching to AM saves "0:05", midnight, with an unpadded hour.
        dialog = twelveHourDialog();
        ((Spinner) dialog.findViewById(R.id.dagwezTenons)).setSelection(12);
        ((Button) dialog.findViewById(R.id.mwhenevEarnes)).performClick();
        assertEquals("12:05", defaults.getString("verTime", null));
        dialog = twelveHourDialog();
        assertEquals("12", ((Spinner) dialog.findViewById(R.id.dagwezTenons)).getSelectedItem());
        amPm = dialog.findViewById(R.id.atestimPerpl);
        assertEquals("PM", amPm.getSelectedItem());
        amPm.setSelection(0);
        ((Button) dialog.findViewById(R.id.mwhenevEarnes)).performClick();
        assertEquals("0:05", defaults.getString("verTime", null));
    }

    @Test
    public void audioListsComeFromTheEngine() throws Exception {
        // The engine is given US English and three voices, one of them Spanish, which must not
        // appear in the voice list.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, 400, 200, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("en-gb#female_1-local", Locale.UK, 400, 200, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("es-es-x-eea-local", new Locale("es", "ES"), 400, 200, false, Collections.emptySet()));
        open(new Intent(app, UphelMighty.class));
        // back from a pause (a dialog over it) the screen has a working engine
        controller.pause().resume();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(shadowOf(tts).isShutdown());
        // The shadow engine does not call its init listener, so the test reports success itself;
        // only after that are the lists filled and enabled.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ListPreference languages = fragment.findPreference("pref_audio_lang");
        assertTrue(languages.isEnabled());
        assertTrue(Arrays.asList(languages.getEntryValues()).containsAll(Arrays.asList("en", "en_US")));
        assertEquals("en", languages.getValue());
        ListPreference voices = fragment.findPreference("pref_audio_voices");
        assertTrue(voices.isEnabled());
        // Only English voices are listed, en_GB first. For example, "en-gb#female_1-local" is
        // labelled "en_GB (Female 1 Local)".
        assertArrayEquals(new CharSequence[]{"en_GB (Female 1 Local)", "en_US (Sfg Local)"}, voices.getEntries());
        // An entry value joins the voice's name, locale, quality, latency and network flag with
        // semicolons.
        assertTrue(voices.getEntryValues()[0].toString().startsWith("en-gb#female_1-local;en_GB;400;200;false;"));
    }

    @Test
    public void permissionSwitchesAskForThePermissionOrOpenItsScreen() throws Exception {
        // The app's "state" preference is set to 1 before the screen is created.
        appPrefs.edit().putInt("state", 1).apply();
        ComponentName autostart = AppHelper.INSTANCE.autostartIntents[0].getComponent();
        // The package manager must resolve the first autostart component, or the switch would have
        // no screen to open.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
        open(new Intent(app, UphelMighty.class));

        click("pref_perm_location");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // A denied request leaves the location switch off and stores false.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(((SwitchPreference) fragment.findPreference("pref_perm_location")).isChecked());
        assertFalse(defaults.getBoolean("pref_perm_location", true));

        click("pref_perm_overlay");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Request code 1 with result 0 (canceled) and no data leaves the overlay switch off.
        fragment.onActivityResult(1, 0, null);
        assertFalse(((SwitchPreference) fragment.findPreference("pref_perm_overlay")).isChecked());

        // The autostart switch starts that component directly and records chinesePermission as 1.
        click("pref_perm_autostart");
        assertEquals(autostart, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(1, appPrefs.getInt("chinesePermission", 0));
    }

    /**
     * setup takes the activity through create, start and resume, so its fragments are attached
     * before the controller is returned.
     */
    private <T extends Activity> ActivityController<T> show(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    private void open(Intent intent) {
        assertEquals(UphelMighty.class.getName(), intent.getComponent().getClassName());
        controller = show(UphelMighty.class, intent);
        refresh();
    }

    /** The screen after the app recreated it (night mode, text size). */
    private void refresh() {
        // The fragment is looked up again in android.R.id.content, because a recreated activity
        // holds a new SettingsFragment.
        activity = controller.get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** API 21-23 get the 12-hour spinner dialog; the SDK level the app reads is lowered for the click only. */
    private Dialog twelveHourDialog() {
        // Only the value the app reads changes; the restore in finally keeps a failed click from
        // leaving SDK 23 in place for later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            click("btnDateFilter");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        return ShadowDialog.getLatestDialog();
    }

    private void click(String key) {
        Preference preference = fragment.findPreference(key);
        // A missing or hidden preference fails here under its key name, not later with a null
        // pointer.
        assertNotNull(key, preference);
        assertTrue(key, preference.isVisible());
        preference.performClick();
        // Idling runs the work posted by the click, such as dialogs, recreation and preference
        // writes, before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the frequency list and picks the entry at the position, as a user does. */
    private void pickFrequency(int position) {
        click("pref_daily_verses");
        // The preference library shows the frequency list in a dialog fragment under this tag.
        DialogFragment list = (DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView entries = ((AlertDialog) list.getDialog()).getListView();
        entries.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertAlarm(ShadowAlarmManager alarms, int hour, int minute, long interval) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly one alarm must exist, so moving the time replaces the alarm and does not add a
        // second one.
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The trigger must lie in the future, so a time already passed today is scheduled for a
        // later day.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(interval, alarm.getIntervalMs());
        // The alarm's PendingIntent must deliver to the daily-verse receiver.
        assertEquals(DeserviUprig.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
