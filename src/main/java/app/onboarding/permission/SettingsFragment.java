/*
 * Builds and runs a preference screen for text size, night mode, toolbar, the caller switch, the
 * daily-verse alarm time, speech language and voice, and runtime permission switches. onAttach
 * stores the context and activity; onCreatePreferences then inflates one of two XML resources by
 * API level, hides or checks entries from stored integer flags, probes the autostart intents and
 * starts a TextToSpeech engine whose onInit fills the language and voice lists. User edits arrive
 * in onSharedPreferenceChanged, which requests permissions through EasyPermissions, starts or
 * stops the toolbar service, flips night mode and reschedules the alarm through AppHelper.
 * Permission outcomes come back through onRequestPermissionsResult, onPermissionsGranted/Denied
 * and onActivityResult, which turn a switch back off when the permission is refused. The engine
 * and the listener follow the lifecycle: onPause shuts the engine down and unregisters, and
 * onResume registers again and makes a new engine.
 */
package app.onboarding.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import androidx.appcompat.app.AppCompatDelegate;
import dialogs.TextSizePicker;
import talvebex.bible.OverwhDaniel;
import talvebex.bible.RemaiShephat;
import talvebex.bible.R;
import talvebex.bible.kqxffuthx.PeopleAccepte;
import talvebex.bible.activity.HighlightsActivity;
import talvebex.bible.activities.NotesActivity;
import talvebex.bible.kqxffuthx.BlessBecau;
import talvebex.bible.gainshomer.Analytics;
import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.gainshomer.MysteriPharao;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements four callback interfaces so that this one instance is passed as `this` for preference
 * changes, time-picker results, speech-engine init and EasyPermissions outcomes.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    /**
     * Request code passed to createPermissionRequest and matched again in onPermissionsGranted and
     * onPermissionsDenied; it must stay distinct from RC_STATE_PERM.
     */
    private static final int RC_LOCATION_PERM = 25;
    private static final int RC_STATE_PERM = 35;
    private final AppHelper settingsHelper = AppHelper.INSTANCE;
    /**
     * Set in onAttach, falls back to the application context in onCreatePreferences if still null,
     * and is cleared in onDetach, so callbacks that run after detach would see null.
     */
    private Context context;
    private Activity activity;
    /**
     * Filled by findPreference in onCreatePreferences; each is null if the inflated XML lacks that
     * key, which is why most uses are null-checked.
     */
    private SwitchPreference locationPref, statePref, overlayPref;
    private ListPreference dailyVersesPref, audioLangPref, voicesPref;
    /**
     * Null from onPause until onResume; onCreatePreferences and onResume each build a new engine,
     * and loadLanguages and loadVoices read it once onInit fires.
     */
    private TextToSpeech tts = null;
    /**
     * Saved alarm time as "hour:minute" text read from the "verTime" key, e.g. "7:30".
     */
    private String dailyTime;
    /**
     * Becomes true the first time the text-size picker is opened and is never reset, so both
     * onStop and onDestroy release the picker after that.
     */
    private boolean textSizeChanged;
    private SharedPreferences prefs;
    /**
     * Display mode: 2 is night and 1 is day; onCreatePreferences loads it from the "modType" key
     * with default 1 and the night-mode handler flips it.
     */
    private int modType;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * The custom dialog and the platform picker are held in fields so onDestroy can dismiss
     * whichever one is still open.
     */
    private Dialog timeDialog;
    private TimePickerDialog timePicker;
    /**
     * Set during onCreatePreferences when any of AppHelper's autostart intents resolves to an
     * activity; it decides whether the autostart switch is shown.
     */
    private boolean hasAutostartScreen = false;

    /**
     * True only on API 21 and 22, the two bounds included.
     */
    private static boolean isLollipop() {
        return isSdkBetween(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Null-safe: stops any speech in progress and then releases the engine; a shut-down engine
     * cannot be reused, so callers make a new one.
     */
    private void stopSpeech(TextToSpeech engine) {
        if (engine != null) {
            engine.stop();
            engine.shutdown();
        }
    }

    /**
     * Both bounds are inclusive.
     */
    private static boolean isSdkBetween(int minVersion, int maxVersion) {
        return (Build.VERSION.SDK_INT >= minVersion &&
                Build.VERSION.SDK_INT <= maxVersion);
    }

    /**
     * On API 21 to 23 builds a custom dialog with hour, minute and AM/PM spinners; on every other
     * level it shows the platform TimePickerDialog, whose result comes back through onTimeSet.
     */
    private void showTimePicker() {
        // Use the saved time as the default values for the picker
        // Get a reference to the SharedPreferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored "0:00" is treated like a missing value and replaced by the default time before
        // it is parsed.
        dailyTime = preferences.getString("verTime", settingsHelper.getDefaultTime());
        if (dailyTime.equals("0:00")) {
            dailyTime = settingsHelper.getDefaultTime();
        }
        // Expects hour first and minute second, e.g. "7:30" gives hour 7 and minute 30.
        String[] timings = dailyTime.split(":");
        int minute = Integer.parseInt(timings[1]);
        int hour = Integer.parseInt(timings[0]);
        // The custom spinner dialog covers API 21, 22 and 23.
        if (isLollipop() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            String amPmString;
            // Converts to 12-hour form: 15 becomes 03 PM, 12 (noon) 12 PM and 0 (midnight) 00 AM.
            if (hour >= 12) {
                hour = (hour > 12) ? hour - 12 : hour;
                amPmString = "PM";
            } else {
                amPmString = "AM";
            }

            // Pads to two digits so the text matches the spinner items exactly for getPosition,
            // e.g. hour 3 becomes "03" and minute 5 becomes "05".
            String hourString = (hour < 10) ? "0" + hour : String.valueOf(hour);
            String minString = (minute < 10) ? "0" + minute : String.valueOf(minute);

            // set up spinners for hours and minutes

            ArrayList<String> hourArray = new ArrayList<>();
            String item;
            // Builds 13 entries, "00" to "12", so every hour the 12-hour conversion above can give
            // (0 to 12) has a match.
            for (int i = 0; i <= 12; i++) {
                item = Integer.toString(i);
                // A char plus a String concatenates, so 5 becomes "05".
                if (i < 10) item = '0' + item;
                //get list of options
                hourArray.add(item);
            }
            //define the spinner hour adapter
            ArrayAdapter<String> hourArrayAdapter = new ArrayAdapter<>(
                    context, R.layout.retur_peoples, hourArray);

            //now the minutes spinner

            ArrayList<String> minArray = new ArrayList<>();
            // Builds 60 entries, "00" to "59".
            for (int m = 0; m <= 59; m++) {
                item = Integer.toString(m);
                if (m < 10) item = '0' + item;
                //get list of options
                minArray.add(item);
            }
            //define the spinner minute adapter
            final ArrayAdapter<String> minArrayAdapter = new ArrayAdapter<>(
                    context, R.layout.retur_peoples, minArray);

            //now the AM PM spinner

            ArrayList<String> amPmArray = new ArrayList<>();
            amPmArray.add("AM");
            amPmArray.add("PM");

            //define the spinner AM PM adapter
            final ArrayAdapter<String> amPmArrayAdapter = new ArrayAdapter<>(
                    context, R.layout.retur_peoples, amPmArray);


            //ready to show the dialog now

            timeDialog = new Dialog(context, R.style.popupRationaleStyle);
            timeDialog.setCancelable(true);
            // Inflated with no parent; the spinner and button ids below must exist in this layout.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mounta_yocha, null);
            final Spinner hourSpinner = (Spinner) linearLayout.findViewById(R.id.dagwezTenons);
            hourSpinner.setAdapter(hourArrayAdapter);
            final Spinner minSpinner = (Spinner) linearLayout.findViewById(R.id.qthousaShepha);
            minSpinner.setAdapter(minArrayAdapter);
            final Spinner amPmSpinner = (Spinner) linearLayout.findViewById(R.id.atestimPerpl);
            amPmSpinner.setAdapter(amPmArrayAdapter);

            // Preselects the saved time, e.g. a saved "15:05" shows "03", "05" and "PM".
            hourSpinner.setSelection(hourArrayAdapter.getPosition(hourString));
            minSpinner.setSelection(minArrayAdapter.getPosition(minString));
            amPmSpinner.setSelection(amPmArrayAdapter.getPosition(amPmString));

            final Button btnCancel = linearLayout.findViewById(R.id.wjfzotEasier);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timeDialog.dismiss();
                }
            });

            // Save runs only the scheduling below; nothing else in this dialog writes the time.
            final Button btnSave = linearLayout.findViewById(R.id.mwhenevEarnes);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Converts back to 24-hour form: 12 counts as 0, then PM adds 12, so 12 AM is
                    // midnight and 12 PM noon; the minute string is saved as selected, e.g. "15:05".
                    int hour = Integer.parseInt(hourSpinner.getSelectedItem().toString()) % 12;
                    if (amPmSpinner.getSelectedItem().toString().equals("PM"))
                        hour += 12;
                    // Schedules only for value "0" (daily) or "1" (weekly); with any other value,
                    // e.g. "2", the dialog closes and nothing is scheduled.
                    if (dailyVersesPref.getValue().equals("0"))
                        settingsHelper.scheduleAlarm(1, hour + ":" + minSpinner.getSelectedItem().toString(), context, "day", "jgwmkyz.DeserviUprig", 1, "verTime");
                    else if (dailyVersesPref.getValue().equals("1"))
                        settingsHelper.scheduleAlarm(1, hour + ":" + minSpinner.getSelectedItem().toString(), context, "week", "jgwmkyz.DeserviUprig", 1, "verTime");
                    timeDialog.dismiss();
                }
            });

            timeDialog.setContentView(linearLayout);
            // The window can be null, so it is checked before the dialog is widened to full width.
            if (timeDialog.getWindow() != null)
                timeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Shown only while the attached activity is alive; activity is the one stored in
            // onAttach.
            if (activity != null && !activity.isFinishing()) {
                timeDialog.show();
            }
        } else {
            // Theme 0 and a 24-hour view; this fragment receives the chosen time in onTimeSet.
            timePicker = new TimePickerDialog(getActivity(), 0, this, hour, minute, true);
            if (activity != null && !activity.isFinishing()) {
                timePicker.show();
            }
        }
    }

    /**
     * Fills the voice list with voices whose locale starts with the language part of
     * pref_audio_lang; it needs both a live engine and API 21, where Voice appeared. The stored
     * value is "name;locale;quality;latency;network;features" and the label is a shortened voice
     * name.
     */
    private void loadVoices() {
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<SortableOption> voiceList = new ArrayList<>();
            try {
                // get list of voices with features

                //choose correct voices based on language
                Set<Voice> voices = tts.getVoices();

                if (voices != null) {
                    for (Voice voice : voices) {
                        // The language is read again for each voice, with the string resource as
                        // default when the key is unset.
                        String strLang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.sazisqShame));
                        // Keeps only the language code, e.g. "en_US" becomes "en", so voices of
                        // any country of that language match.
                        if (strLang.contains("_"))
                            strLang = strLang.split("_")[0];
                        if (voice.getLocale().toString().startsWith(strLang)) {
                            String strVoice = voice.getName() + ';' + voice.getLocale() + ';' + voice.getQuality() + ';' + voice.getLatency() + ';' + voice.isNetworkConnectionRequired() + ';' + voice.getFeatures();
                            voiceList.add(new SortableOption(strVoice, voice.getName()));
                        }
                    }

                } else {
                    // There may be no tts data on this device, so there are no features
                    // Show manager to allow user to install tts data
                    Intent installIntent = new Intent();
                    installIntent.setAction(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } catch (Exception e) {
                // ignore and show whatever voices were collected
            }

            //prepare alphabetical list of voices
            Collections.sort(voiceList, SortableOption.labelComparator);
            final int length = voiceList.size();
            CharSequence[] labels = new CharSequence[length];
            CharSequence[] values = new CharSequence[voiceList.size()];
            for (int i = 0; i < length; i++) {

                //rewrite label to include other language
                String strLabel = voiceList.get(i).getLabel();
                // Names with "#" become "lang_COUNTRY (display name)"; e.g.
                // "en-us-x-abc#male_1-local" gives "en_US (" plus toDisplayName("male 1 local")
                // plus ")".
                if (strLabel.contains("#")) {
                    String[] firstPart = strLabel.split("#");
                    String strReplacement = firstPart[1].replace("_", " ").replace("-", " ");
                    firstPart = firstPart[0].split("-");
                    strLabel = firstPart[0] + '_' + firstPart[1].toUpperCase() + " (" + settingsHelper.toDisplayName(strReplacement) + ')';
                }
                // Names with "-x-" are split the same way; e.g. "en-us-x-abc-local" gives "en_US
                // (" plus toDisplayName("abc local") plus ")".
                if (strLabel.contains("-x-")) {
                    String[] firstPart = strLabel.split("-x-");
                    String[] secondPart = firstPart[0].split("-");
                    String strReplacement = firstPart[1].replace("-", " ");
                    strLabel = secondPart[0] + '_' + secondPart[1].toUpperCase() + " (" + settingsHelper.toDisplayName(strReplacement) + ')';
                }
                //shorten label if necessary
                if (strLabel.contains("-")) {
                    String[] strings = strLabel.split("-");
                    if (strings.length == 2)
                        strLabel = strings[0] + " (" + settingsHelper.toDisplayName(strings[1]) + ')';
                    else if (strings.length == 3)
                        strLabel = strings[0] + '_' + strings[1] + " (" + settingsHelper.toDisplayName(strings[2]) + ')';
                }
                labels[i] = strLabel;
                values[i] = voiceList.get(i).value;
            }
            // With no matching voice the old entries and enabled state stay as they were.
            if (length > 0) {
                voicesPref.setEntries(labels);
                voicesPref.setEntryValues(values);
                voicesPref.setEnabled(true);
            }
        } else {
            //hide voices
            voicesPref.setVisible(false);
        }
    }

    /**
     * Lists every Java locale the engine supports; the stored value is the locale string, e.g.
     * "en_US", and the label is its display name. Results of LANG_AVAILABLE (0) or higher count as
     * available, while negative results mean missing or unsupported.
     */
    private void loadLanguages() {
        final List<SortableOption> languageList = new ArrayList<>();
        // get list of languages supported by tts
        final Locale[] locales = Locale.getAvailableLocales();
        for (final Locale locale : locales) {
            try {
                // The engine is checked for each locale; with no engine nothing is added and the
                // list stays as it was.
                if (tts != null && tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                    // Capitalises only the first character, e.g. "english (United States)" becomes
                    // "English (United States)".
                    String strLanguage = locale.getDisplayName().substring(0, 1).toUpperCase() + (locale.getDisplayName().substring(1));
                    languageList.add(new SortableOption(locale + "", strLanguage));
                }
            } catch (MissingResourceException ignored) {
            }

        }
        //prepare alphabetical list of languages
        Collections.sort(languageList, SortableOption.labelComparator);
        final int length = languageList.size();
        CharSequence[] languages = new CharSequence[length];
        CharSequence[] locations = new CharSequence[languageList.size()];
        for (int i = 0; i < length; i++) {
            languages[i] = languageList.get(i).label;
            locations[i] = languageList.get(i).value;
        }
        // An empty result leaves the existing entries untouched.
        if (length > 0) {
            audioLangPref.setEntries(languages);
            audioLangPref.setEntryValues(locations);
            audioLangPref.setEnabled(true);
        }
        //set default if not set
        if (prefs.getString("pref_audio_lang", null) == null)
            audioLangPref.setValue(getString(R.string.sazisqShame));
    }

    /**
     * Store and video entries appear only when their feature flags are on; the settings entry is
     * always hidden on this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        menuInflater.inflate(R.menu.satisf_crucifi, menu);
        MenuItem itemSettings = menu.findItem(R.id.menu_settings);
        MenuItem itemStore = menu.findItem(R.id.menu_store);
        MenuItem itemVideo = menu.findItem(R.id.menu_video);
        if (!settingsHelper.isFeatureEnabled(context, "str"))
            itemStore.setVisible(false);
        if (!settingsHelper.isFeatureEnabled(context, "vid"))
            itemVideo.setVisible(false);
        itemSettings.setVisible(false);
    }

    /**
     * Shuts the engine down, releases the text-size picker only if it was opened, and closes any
     * time dialog still showing.
     */
    @Override
    public void onDestroy() {
        stopSpeech(tts);
        if (textSizeChanged) {
            TextSizePicker.instance.release();
        }
        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog.cancel();
        }
        if (timePicker != null) {
            timePicker.dismiss();
            timePicker.cancel();
        }
        super.onDestroy();
    }

    /**
     * Releases the engine when the view goes; the tts field keeps the reference, so a later
     * stopSpeech call reaches the same engine.
     */
    @Override
    public void onDestroyView() {
        stopSpeech(tts);
        super.onDestroyView();
    }

    /**
     * Shuts the engine down as stopSpeech does and clears context after the superclass detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        this.context = null;
    }

    /**
     * Each entry logs an analytics event and then opens its target; every handled id returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent runIntent;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            runIntent = new Intent(activity, PeopleAccepte.class);
            activity.startActivity(runIntent);
            return true;
        } else if (id == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            runIntent = new Intent(activity, NotesActivity.class);
            activity.startActivity(runIntent);
            return true;
        } else if (id == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            runIntent = new Intent(activity, HighlightsActivity.class);
            activity.startActivity(runIntent);
            return true;
        } else if (id == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            String mail = getResources().getString(R.string.krefineGemcs);
            // Builds a mail intent with the address, and a subject of a string resource plus the
            // package name, and lets the user pick an app through a chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sconsecrImmers) + ": " + context.getPackageName());
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.rwatersHeritag)));
            return true;
        } else if (id == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            settingsHelper.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            settingsHelper.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
            // The purchase screen opens only when both string resources are non-empty; otherwise
            // the click is consumed with no action.
            if (!context.getResources().getString(R.string.jsubvertPassing).equals("") && !context.getResources().getString(R.string.jsnzcrBuckle).equals("")) {
                runIntent = new Intent(activity, BlessBecau.class);
                activity.startActivity(runIntent);
            }
            return true;
        } else if (id == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            runIntent = new Intent(activity, RemaiShephat.class);
            activity.startActivity(runIntent);
            return true;
        } else if (id == android.R.id.home) {
            // Toolbar up arrow: acts like back and then passes the item on to the superclass.
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops listening to preference changes and shuts the engine down; onResume undoes both.
     */
    @Override
    public void onPause() {
        super.onPause();
        //noinspection ConstantConditions
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        stopSpeech(tts);
        // The engine is shut down; onResume makes a new one.
        tts = null;
    }

    /**
     * Re-registers the listener and builds a fresh engine only if onPause cleared it; on first
     * start the engine from onCreatePreferences is still set, so no second one is made.
     */
    @Override
    public void onResume() {
        super.onResume();
        //noinspection ConstantConditions
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The new engine's onInit reloads the language and voice lists for the resumed screen.
        if (tts == null)
            tts = new TextToSpeech(OverwhDaniel.getAppContext(), this, "com.google.android.tts");
    }

    /**
     * Releases the text-size picker once it has been used; onDestroy may release it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (textSizeChanged) {
            TextSizePicker.instance.release();
        }
    }

    /**
     * A refused location or state permission writes false to its key and unchecks its switch; the
     * toast is shown for every request code.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case RC_LOCATION_PERM:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                //location won't work
                locationPref.setChecked(false);
                break;
            case RC_STATE_PERM:
                analytics.logEvent(context, "Permission", "State", "Denied");
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                //state won't work
                statePref.setChecked(false);
                break;
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.phopeMarve)), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs once per fragment creation: chooses the XML, reads stored flags, sets visibility,
     * starts the engine and wires the click listeners, in that order.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String root) {
        // API 21+ uses the "pref" resource, whose toolbar, caller and night entries are
        // SwitchPreference; older levels use "pref_low" with CheckBoxPreference, hence the two
        // branches below.
        int xml;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            xml = R.xml.pref;
        } else {
            xml = R.xml.pref_low;
        }

        setHasOptionsMenu(true);
        addPreferencesFromResource(xml);
        // onAttach normally sets context first; the application context is only a fallback.
        if (context == null) context = OverwhDaniel.getAppContext();
        if (getActivity() != null && getActivity().getWindow() != null)
            settingsHelper.setupWindow(context, getActivity().getWindow());
        SharedPreferences settings = settingsHelper.getPreferences(context);
        //assign globals
        modType = settings.getInt("modType", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //saved font size and feature flags
        int textSize = settings.getInt("fontSize", 0);
        // Both flags default to an integer parsed from a string resource; a value of 0 hides
        // related settings below.
        int callerPreference = settings.getInt("state", Integer.parseInt(context.getString(R.string.ftellQuiete)));
        int autoPreference = settings.getInt("find", Integer.parseInt(context.getString(R.string.uisqwjJgcd)));

        locationPref = (SwitchPreference) findPreference("pref_perm_location");
        statePref = (SwitchPreference) findPreference("pref_perm_state");
        overlayPref = (SwitchPreference) findPreference("pref_perm_overlay");
        // Held as a plain Preference, since only visibility is changed on it.
        Preference autostartPref = (SwitchPreference) findPreference("pref_perm_autostart");
        dailyVersesPref = (ListPreference) findPreference("pref_daily_verses");
        audioLangPref = (ListPreference) findPreference("pref_audio_lang");
        voicesPref = (ListPreference) findPreference("pref_audio_voices");

        //apply saved font size on fragment creation
        String size = "1." + textSize + "f";
        settingsHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(size));
        // The state switch starts hidden; only a later change to pref_caller can show it again.
        if (statePref != null)
            statePref.setVisible(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SwitchPreference toolbarPref = (SwitchPreference) findPreference("pref_toolbar");
            SwitchPreference callerPref = (SwitchPreference) findPreference("pref_caller");
            SwitchPreference nightPref = (SwitchPreference) findPreference("pref_night_mode");
            // The toolbar option is hidden when the stored "toolbar" flag is 0 or AppHelper
            // reports the toolbar unavailable.
            if (toolbarPref != null && (settings.getInt("toolbar", Integer.parseInt(context.getString(R.string.dfellowsPilate))) == 0 || settingsHelper.isToolbarUnavailable(context))) {
                toolbarPref.setVisible(false);
            }
            // A caller flag of 0 hides the caller switch together with the overlay switch.
            if (callerPreference == 0) {
                if (callerPref != null)
                    callerPref.setVisible(false);
                if (overlayPref != null)
                    overlayPref.setVisible(false);
            }
            // mode 2 is night mode
            if (modType == 2 && nightPref != null)
                nightPref.setChecked(true);
            else if (nightPref != null)
                nightPref.setChecked(false);
        } else {
            CheckBoxPreference toolbarPref = (CheckBoxPreference) findPreference("pref_toolbar");
            CheckBoxPreference callerPref = (CheckBoxPreference) findPreference("pref_caller");
            CheckBoxPreference nightPref = (CheckBoxPreference) findPreference("pref_night_mode");
            if (toolbarPref != null && (settings.getInt("toolbar", Integer.parseInt(context.getString(R.string.dfellowsPilate))) == 0 || settingsHelper.isToolbarUnavailable(context))) {
                toolbarPref.setVisible(false);
            }
            if (callerPreference == 0) {
                if (callerPref != null)
                    callerPref.setVisible(false);
                if (statePref != null)
                    statePref.setVisible(false);
                if (overlayPref != null)
                    overlayPref.setVisible(false);
            }
            // mode 2 is night mode
            if (modType == 2 && nightPref != null)
                nightPref.setChecked(true);
            else if (nightPref != null)
                nightPref.setChecked(false);
        }

        // Runtime permissions begin at API 23, so below it every permission switch and their
        // category are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //hide permission settings for older api levels
            if (locationPref != null)
                locationPref.setVisible(false);
            if (statePref != null)
                statePref.setVisible(false);
            if (overlayPref != null)
                overlayPref.setVisible(false);
            if (autostartPref != null)
                autostartPref.setVisible(false);
            PreferenceCategory hideCategory = (PreferenceCategory) findPreference("pref_permissions");
            if (hideCategory != null)
                hideCategory.setVisible(false);
        } else if (autoPreference == 0) {
            locationPref.setVisible(false);
        }

        /* Check whether this device has an autostart settings screen */
        for (Intent intent : settingsHelper.autostartIntents) {
            ResolveInfo resolveInfo = context
                    .getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                hasAutostartScreen = true;
                break;
            }
        }

        if (autostartPref != null) {
            autostartPref.setVisible(hasAutostartScreen);
        }
        // The engine is built with the application context and this fragment as init listener;
        // onInit fires later and fills the lists.
        tts = new TextToSpeech(OverwhDaniel.getAppContext(), this, "com.google.android.tts");

        analytics.logScreen(activity, "Settings");

        // Set up a listener whenever a key changes
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        Preference btnTimePicker = findPreference("btnDateFilter");
        if (btnTimePicker != null) {
            // Opens the alarm-time picker; returning false lets the preference go on with its
            // default click handling.
            btnTimePicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    showTimePicker();
                    return false;
                }
            });
        }

        // Opens the purchase screen and logs the click.
        Preference subscribePref = findPreference("pref_subscribe");
        if (subscribePref != null) {
            subscribePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent runIntent = new Intent(activity, BlessBecau.class);
                    startActivity(runIntent);
                    return true;
                }
            });
        }
        // Shows the text-size picker and marks it for release in onStop and onDestroy.
        Preference textSizePref = findPreference("pref_text_size");
        if (textSizePref != null) {
            textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    TextSizePicker.instance.show(context, 1, 1, 1, 1, "", 7);
                    textSizeChanged = true;
                    return true;
                }
            });
        }

        // Hides the permissions category when all four switches exist and are hidden; if any of
        // them is null the category stays.
        if (statePref != null && !statePref.isVisible() && autostartPref != null && !autostartPref.isVisible() && locationPref != null && !locationPref.isVisible() && overlayPref != null && !overlayPref.isVisible()) {
            PreferenceCategory hideCategory = (PreferenceCategory) findPreference("pref_permissions");
            if (hideCategory != null)
                hideCategory.setVisible(false);
        }
    }

    /**
     * Only logs; the switch keeps the on state the user set.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        switch (requestCode) {
            case RC_LOCATION_PERM:
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case RC_STATE_PERM:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    /**
     * The status is not checked; languages load before voices, so the voice filter can read the
     * language default just set.
     */
    @Override
    public void onInit(int status) {
        //show languages
        loadLanguages();
        //show voices
        loadVoices();
    }

    /**
     * EasyPermissions reads the result and calls onPermissionsGranted or onPermissionsDenied on
     * this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Each key is matched on its own; settings is AppHelper's store and sharedPreferences is the
     * one that changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SharedPreferences settings = settingsHelper.getPreferences(OverwhDaniel.getAppContext());
        if (sharedPreferences != null) {

            // Turning location on asks for coarse location only if it isn't granted yet; turning
            // it off shows a toast.
            if (key.equals("pref_perm_location") && sharedPreferences.getBoolean("pref_perm_location", true)) {
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    EasyPermissions.requestPermissions(
                            settingsHelper.createPermissionRequest(context, this, RC_LOCATION_PERM, Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else if (key.equals("pref_perm_location") && !sharedPreferences.getBoolean("pref_perm_location", true))
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.cwateredMessi)), Toast.LENGTH_LONG).show();
            // Same flow for phone state, with its own request code.
            if (key.equals("pref_perm_state") && sharedPreferences.getBoolean("pref_perm_state", true)) {
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    EasyPermissions.requestPermissions(
                            settingsHelper.createPermissionRequest(context, this, RC_STATE_PERM, Manifest.permission.READ_PHONE_STATE));
                }
            } else if (key.equals("pref_perm_state") && !sharedPreferences.getBoolean("pref_perm_state", true))
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.cwateredMessi)), Toast.LENGTH_LONG).show();
            // Turning overlay on asks through AppHelper; the outcome is checked in
            // onActivityResult.
            if (key.equals("pref_perm_overlay") && sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                settingsHelper.requestOverlayPermission(context, this);
            }
            // Any change, on or off, opens the first resolvable autostart screen and stores
            // "chinesePermission" = 1.
            if (key.equals("pref_perm_autostart")) {
                for (Intent intent : settingsHelper.autostartIntents) {
                    ResolveInfo resolveInfo = context
                            .getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo != null) {
                        startActivity(intent);
                        //make note auto permission has been taken
                        if (settings != null) settings.edit().putInt("chinesePermission", 1).apply();
                        break;
                    }
                }
            }
            // AppHelper decides if the toolbar is needed; off stops the service and stores
            // toolbar_mode 2, on stores 1 and starts it.
            if (key.equals("pref_toolbar")) {
                boolean serviceRequired = settingsHelper.isToolbarEnabled(context);
                if (!serviceRequired) {
                    context.stopService(new Intent(context, MysteriPharao.class));
                    if (settings != null) settings.edit().putInt("toolbar_mode", 2).apply();
                } else {
                    if (settings != null) settings.edit().putInt("toolbar_mode", 1).apply();
                    settingsHelper.startToolbar(context);
                }
                analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(serviceRequired));
            }
            // The caller switch shows or hides both the state and overlay switches.
            if (key.equals("pref_caller")) {
                boolean callerEnabled = sharedPreferences.getBoolean("pref_caller", true);
                if (statePref != null)
                    statePref.setVisible(callerEnabled);
                if (overlayPref != null)
                    overlayPref.setVisible(callerEnabled);
            }
            // Flips modType whatever the switch value: 2 becomes 1, 1 becomes 2, and any other
            // value becomes 1; each branch stores it and sets the app-wide night mode.
            if (key.equals("pref_night_mode")) {
                analytics.logEvent(OverwhDaniel.getAppContext(), "Preferences", "Action", "NightMode");
                // toggle between mode 2 (night) and mode 1 (day)
                if (modType == 2) {
                    modType = 1;
                    if (settings != null) settings.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (modType == 1) {
                    modType = 2;
                    if (settings != null) settings.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    modType = 1;
                    if (settings != null) settings.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
            // Writes the chosen voice value back under the same key.
            if (key.equals("pref_audio_voices") && voicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                prefEditor.putString("pref_audio_voices", voicesPref.getValue());
                prefEditor.apply();
            }
            // A new language filters the voice list again.
            if (key.equals("pref_audio_lang")) {
                //choose voices based on language

                loadVoices();
            }
            // Reschedules using the stored time for daily ("0"), weekly ("1") or "never" ("2");
            // minutes go in as an int, so "7:05" is passed as "7:5".
            if (key.equals("pref_daily_verses") && dailyVersesPref != null) {
                dailyTime = sharedPreferences.getString("verTime", settingsHelper.getDefaultTime());
                if (dailyTime.equals("0:00")) {
                    dailyTime = settingsHelper.getDefaultTime();
                }
                String[] timings = dailyTime.split(":");
                int minute = Integer.parseInt(timings[1]);
                int hour = Integer.parseInt(timings[0]);
                switch (dailyVersesPref.getValue()) {
                    case ("0"):
                        settingsHelper.scheduleAlarm(1, hour + ":" + minute, context, "day", "jgwmkyz.DeserviUprig", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "day");
                        break;
                    case ("1"):
                        settingsHelper.scheduleAlarm(1, hour + ":" + minute, context, "week", "jgwmkyz.DeserviUprig", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "week");
                        break;
                    case ("2"):
                        analytics.logEvent(context, "Alarm", "Set", "never");
                        settingsHelper.scheduleAlarm(1, hour + ":" + minute, context, "never", "jgwmkyz.DeserviUprig", 1, "verTime");
                        break;
                }
            }
        }
    }

    /**
     * Result of the platform picker: schedules only when the setting is "0" or "1", with an
     * unpadded minute, e.g. 9 and 5 give "9:5".
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (dailyVersesPref.getValue().equals("0"))
            settingsHelper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "day", "jgwmkyz.DeserviUprig", 1, "verTime");
        else if (dailyVersesPref.getValue().equals("1"))
            settingsHelper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "week", "jgwmkyz.DeserviUprig", 1, "verTime");
    }

    /**
     * On API 23+ any result, whatever its request code, switches overlay off and shows a toast
     * while overlay permission is missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context.getApplicationContext())) {
            //permission denied
            prefs.edit().putBoolean("pref_perm_overlay", false).apply();
            overlayPref.setChecked(false);
            Toast.makeText(context, String.valueOf(getResources().getText(R.string.phopeMarve)), Toast.LENGTH_LONG).show();
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The stored activity is used for starting screens and for the isFinishing checks before
     * dialogs are shown.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    /**
     * Value and label pair used to fill the ListPreference entries and values.
     */
    static class SortableOption implements Comparable<SortableOption> {
        private final String value, label;
        /**
         * Case-insensitive order by label, e.g. "deutsch" comes before "English".
         */
        public static Comparator<SortableOption> labelComparator = new Comparator<SortableOption>() {
            @Override
            public int compare(SortableOption lhs, SortableOption rhs) {
                // noinspection UnnecessaryLocalVariable
                int c = lhs.getLabel().toUpperCase().compareToIgnoreCase(rhs.getLabel().toUpperCase());
                return c;
            }
        };

        /**
         * Value comes first: the voice descriptor or locale string; label second: the text shown.
         */
        SortableOption(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Natural ordering treats every pair as equal, so the stable Collections.sort would keep
         * insertion order without labelComparator.
         */
        @Override
        public int compareTo(SortableOption another) {
            // sorting is done with labelComparator
            return 0;
        }
    }
}
