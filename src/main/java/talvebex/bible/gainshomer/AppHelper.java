/*
 * A single enum instance that collects the helpers the screens, services and database share. Most
 * of its state lives in SharedPreferences, not in fields; the process-wide part goes into
 * OverwhDaniel's static flags. Several keys tie it to other code: "ndreadedDeris" gates opening
 * the database, "last" plus a book name holds the chapter ChapterPicker stored, and verTime with
 * verFreq feeds the alarm that scheduleJobs sets again. Ad, billing, alarm and service start-up
 * also set the matching OverwhDaniel flags.
 */
package talvebex.bible.gainshomer;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import app.selvera.BibleDatabase;
import billing.BillingService;
import pub.devrel.easypermissions.PermissionRequest;
import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.kqxffuthx.BzrfwLeprous;
import talvebex.bible.kqxffuthx.LeaninTransf;
import talvebex.bible.splash.SplashActivity;

/**
 * Shared helper for the screens, services and the database. App preferences live in the
 * "BiblePreferences" file; the pref_* keys, verTime and verFreq live in the default preferences.
 */
public enum AppHelper {

    /**
     * INSTANCE is the only value, so every caller shares the same helper.
     */
    INSTANCE;

    // Mark codes start at 2; 0 means no mark.
    private static final String[] MARK_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * Parallel to MARK_NAMES: entry i is the colour resource for name i, so both arrays must keep
     * the same order and length.
     */
    private static final int[] MARK_COLORS = {R.color.SoftGray, R.color.SoftBlue, R.color.SoftPink,
            R.color.SoftSkyblue, R.color.SoftMarineblue, R.color.SoftYellow, R.color.SoftOrange,
            R.color.SoftViolet, R.color.SoftGreen, R.color.SoftBrown};
    // Gradient pairs behind the verse image; the background id is an index into this list.
    private static final int[][] BACKGROUNDS = {{0xFF1A237E, 0xFF3949AB}, {0xFF004D40, 0xFF00897B},
            {0xFF4A148C, 0xFF8E24AA}, {0xFFBF360C, 0xFFF4511E}, {0xFF263238, 0xFF546E7A},
            {0xFF3E2723, 0xFF795548}};
    /**
     * Indexed by showToast's kind minus 1, so kinds 1, 2 and 3 take these three entries in order.
     */
    private static final int[] SNACK_COLORS = {R.color.zlifteYjusi, R.color.hdeferrCorint, R.color.lcreaturTwja};
    /**
     * Indexed by getSocialState's app minus 1; this order fixes the 1 to 5 numbering there.
     */
    private static final String[] SOCIAL_PACKAGES = {"com.facebook.katana", "com.twitter.android",
            "com.instagram.android", "com.whatsapp", "com.android.chrome"};
    /**
     * Receiver class name relative to the package, passed by scheduleJobs as the alarm target.
     */
    private static final String DAILY_TARGET = "jgwmkyz.DeserviUprig";

    /**
     * Vendor screens where the user allows the app to start on its own.
     */
    public final Intent[] autostartIntents = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")).setData(Uri.parse("mobilemanager://function/entry/AutoStart"))
    };

    /**
     * Every app preference in this class goes through this one private file; the default
     * preferences are used only where PreferenceManager is called.
     */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /**
     * The shipped database is plain text, so no cipher is applied.
     */
    public String decode(String text, String key) {
        return text;
    }

    /**
     * Goes through decode, so the text comes back as given and the key has no effect.
     */
    public String formatText(String text, String key) {
        return decode(text, key);
    }

    /**
     * Turns a stored "yyyy-MM-dd HH:mm:ss" stamp into the locale's medium date and time.
     */
    public String formatDate(String date) {
        // A string that does not match the pattern is returned unchanged.
        try {
            // Parsing with Locale.US reads the digits the same on any device; only the output
            // follows the device locale.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Milliseconds since the epoch, the same clock formatStamp takes.
     */
    public long currentStamp() {
        return System.currentTimeMillis();
    }

    public String formatStamp(long stamp) {
        // A fixed-width stamp, year first, so for four-digit years text order matches time order.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(stamp));
    }

    public void setDate(long date) {
        // Uses the application context kept by OverwhDaniel, so it works only after the
        // application's onCreate has run.
        getPreferences(OverwhDaniel.getAppContext()).edit().putLong("launchDate", date).apply();
    }

    public void setupWindow(Context context, Window window) {
        // setStatusBarColor exists from API 21; older devices keep the theme's bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.dhastenSummer));
        }
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // The scale replaces any font scale already in the configuration instead of multiplying
        // it; 1.3 sets it to 1.3 whatever the system setting was.
        configuration.fontScale = scale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network getActiveNetworkInfo returns null, which counts as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows a Snackbar on root; kind 1 to 3 gives it a coloured background.
     */
    public void showToast(Context context, View root, String message, String length, int kind) {
        // Any length other than exactly "LONG" gives a short bar.
        Snackbar snackbar = Snackbar.make(root, message, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        // Any other kind, such as 0, keeps the default Snackbar background.
        if (kind >= 1 && kind <= 3) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, SNACK_COLORS[kind - 1]));
        }
        snackbar.show();
    }

    public int dpToPx(Context context, int dp) {
        // Example: 16 dp at density 2.75 is 44 px, rounded to the nearest pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int toDp(Context context, int px) {
        // The inverse of dpToPx: 44 px at density 2.75 is 16 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public int getStatusBarHeight(Context context) {
        // The platform's dimen is looked up by name; when it is missing the id is 0 and the height
        // reported is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The row view of an adapter position, or null when that row is off screen.
     */
    public View getViewAt(int position, ListView listView) {
        // ListView keeps children only for the rows on screen, counted from the first visible
        // position. Example: position 12 with first visible 9 is child 3.
        int index = position - listView.getFirstVisiblePosition();
        if (index < 0 || index >= listView.getChildCount()) {
            return null;
        }
        return listView.getChildAt(index);
    }

    /**
     * After the given delay, brings the row that was first visible back to the top.
     */
    public void scrollListTo(final ListView listView, int delay) {
        // The position is read now, before the delay, so scrolling during the delay does not
        // change where the list returns.
        final int first = listView.getFirstVisiblePosition();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(first);
            }
        }, delay);
    }

    public void animateView(View view, int duration) {
        // Starts at 30% opacity and ends fully opaque.
        AlphaAnimation fade = new AlphaAnimation(0.3f, 1.0f);
        fade.setDuration(duration);
        view.startAnimation(fade);
    }

    /**
     * Fades the row background from one colour to the other; nothing happens for a row that is
     * off screen.
     */
    public void animateColor(Context context, final View view, int from, int to, int duration, int daily) {
        // from and to are colour values, not resource ids; the view comes from getViewAt, which
        // returns null for an off-screen row.
        if (view == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ArgbEvaluator hands back each blended colour as a boxed Integer.
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public int getMarkColor(String colorName) {
        // Codes start at 2, so "SoftGray" is 2 and "SoftBrown" 11; a name not in the list gives 1.
        return Arrays.asList(MARK_NAMES).indexOf(colorName) + 2;
    }

    public String getColorName(int mark) {
        // The inverse of getMarkColor: mark must be 2 to 11, and 5 gives "SoftSkyblue".
        return MARK_NAMES[mark - 2];
    }

    public int getColorValue(Context context, String colorName) {
        // The name must be one of MARK_NAMES; its index picks the matching resource in
        // MARK_COLORS.
        return ContextCompat.getColor(context, MARK_COLORS[Arrays.asList(MARK_NAMES).indexOf(colorName)]);
    }

    /**
     * The quoted verse, its reference and the app name; "Other" and "WA" also get the store link,
     * while "FB" does not, since the share dialog carries it.
     */
    public String buildShareText(Context context, String kind, String book, String chapter, String verse, String text) {
        // Example: text "In the beginning", book "Genesis", chapter "1", verse "1" gives the
        // quoted text followed by Genesis 1:1, then the app name on the next line.
        String share = "\"" + text + "\" " + book + " " + chapter + ":" + verse + "\n"
                + context.getString(R.string.app_name);
        if (!"FB".equals(kind)) {
            share += "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
        }
        return share;
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes the false answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isWhatsAppAvailable(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public Bitmap getViewBitmap(View view) {
        // The view must already be laid out, since the bitmap takes its current width and height,
        // and createBitmap rejects a size of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the image as cache/images/key.jpg and returns its FileProvider Uri, or null when the
     * file cannot be written.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean internal, String reference, String text,
                              String key, String extra, boolean jpeg) {
        // Images go into a cache subfolder, which the FileProvider configuration for the authority
        // below must expose.
        File folder = new File(context.getCacheDir(), "images");
        folder.mkdirs();
        // The same key overwrites the earlier image of that name.
        File file = new File(folder, key + ".jpg");
        try {
            FileOutputStream output = new FileOutputStream(file);
            // The image is always written as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
            output.close();
        } catch (IOException e) {
            // A file that cannot be opened or written returns null before any Uri is made.
            return null;
        }
        // The authority must match the provider declared for this app, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "talvebex.bible.fileprovider", file);
    }

    public int getBackgroundId(Context context) {
        // Uniform over the six gradient pairs, so ids run 0 to 5.
        return new Random().nextInt(BACKGROUNDS.length);
    }

    public Drawable createBackground(Context context, int backgroundId) {
        // The gradient runs from top-left to bottom-right, and the id must be in 0 to 5 as
        // getBackgroundId gives.
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, BACKGROUNDS[backgroundId]);
    }

    public float computeTextSize(int size, String text) {
        // Text over 250 characters is drawn at 80%, so size 20 becomes 16.
        return text.length() > 250 ? size * 0.8f : size;
    }

    /**
     * Opens the reader on the verse; the only sender of "Ver" and "Daily".
     */
    public void openBibleVerse(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = new Intent(context, BzrfwLeprous.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        context.startActivity(intent);
    }

    public String getLastChapter(Context context, String bookName) {
        // Reads the key ChapterPicker writes; null when no chapter was stored for that book name.
        return getPreferences(context).getString("last" + bookName, null);
    }

    /**
     * Today's verse, picked once per day and kept in the app preferences: [0 chapter count,
     * 1 text, 2 book id, 3 book name, 4 verse, 5 chapter, 6 day (yyyyDDD), 7 background id].
     * Empty when the database has none to give.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        SharedPreferences prefs = getPreferences(context);
        Calendar calendar = Calendar.getInstance();
        // The day key is year times 1000 plus the day of the year, so day 45 of year Y is Y045; it
        // changes at midnight and across years.
        int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        ArrayList<String> daily = new ArrayList<>();

        // When the stored day is today, the eight saved strings are reused, and any missing one
        // reads as an empty string.
        if (prefs.getInt("dailyDay", 0) == day) {
            for (int i = 0; i < 8; i++) {
                daily.add(prefs.getString("dailyVerse" + i, ""));
            }
            return daily;
        }

        BibleDatabase database = BibleDatabase.getInstance(context.getApplicationContext());
        // The same gate BaseActivity uses: the database is opened only after setup marked it
        // ready.
        if (prefs.getBoolean("ndreadedDeris", false) && !database.isDatabaseOpen()) {
            database.openDatabase();
        }
        // [numero, libro, capitulo, book name, text]
        ArrayList<String> verse = database.getDailyVerse();
        // An empty result saves nothing, so dailyDay keeps its old value and the next call queries
        // the database again.
        if (verse.size() > 0) {
            // Reorders the database fields into the cached layout; entry 0 is the chapter count of
            // the verse's book.
            daily.add(String.valueOf(database.getChapterCount(Integer.parseInt(verse.get(1)))));
            daily.add(verse.get(4));
            daily.add(verse.get(1));
            daily.add(verse.get(3));
            daily.add(verse.get(0));
            daily.add(verse.get(2));
            daily.add(String.valueOf(day));
            // The background is picked once with the verse, so the cached verse keeps the same
            // gradient for the whole day.
            daily.add(String.valueOf(getBackgroundId(context)));

            SharedPreferences.Editor editor = prefs.edit().putInt("dailyDay", day);
            for (int i = 0; i < daily.size(); i++) {
                editor.putString("dailyVerse" + i, daily.get(i));
            }
            editor.apply();
        }
        return daily;
    }

    /**
     * Opens home with the given "Ref", which lets it count the run, and closes the screen.
     */
    public void completeScreen(Context context, String ref) {
        Intent intent = new Intent(context, RemaiShephat.class);
        intent.putExtra("Ref", ref);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public void handleResume(Activity activity, String ref) {
        // Resuming only forwards to completeScreen with the same ref.
        completeScreen(activity, ref);
    }

    /**
     * "str" is the store section and "vid" the video section; either is on when the config sets
     * it to 1.
     */
    public boolean isFeatureEnabled(Context context, String section) {
        // Any section other than "str" reads "video", and a missing key counts as off.
        return getPreferences(context).getInt("str".equals(section) ? "store" : "video", 0) == 1;
    }

    public void openFeature(Context context, String section) {
        Intent intent = new Intent(context, LeaninTransf.class);
        // whoUrl carries the section name itself, such as "str".
        intent.putExtra("whoUrl", section);
        context.startActivity(intent);
    }

    public void openExternalLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity, such as a service, start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the link inside this app when one of its screens handles it, elsewhere otherwise.
     */
    public void openUri(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting to this package first tests whether one of the app's own screens handles the
        // link; setPackage(null) then lets any app take it.
        intent.setPackage(context.getPackageName());
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        context.startActivity(intent);
    }

    public void applyConfig(SharedPreferences config) {
        // Any nonzero value turns a flag on, and a missing key leaves it off.
        OverwhDaniel.admobEnabled = config.getInt("natives", 0) != 0;
        OverwhDaniel.facebookEnabled = config.getInt("nat", 0) != 0;
        OverwhDaniel.splashAdEnabled = config.getInt("first_inter", 0) != 0;
    }

    /**
     * Returns the raw "natives" value that applyConfig reduces to admobEnabled.
     */
    public int getBannerType(Context context) {
        return getPreferences(context).getInt("natives", 0);
    }

    /**
     * Returns the raw "nat" value that applyConfig reduces to facebookEnabled.
     */
    public int getAdProvider(Context context) {
        return getPreferences(context).getInt("nat", 0);
    }

    public boolean isFacebookAllowed(Context context) {
        // Allowed until isPurchased is stored as true.
        return !getPreferences(context).getBoolean("isPurchased", false);
    }

    public AdSize getAdSize(Context context, Activity activity) {
        // -1 and -2 are AdSize's full-width and auto-height values, so the slot spans the width
        // and sets its own height.
        return new AdSize(-1, -2);
    }

    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean withMedia) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button action = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_icon);

        // The ad layout must contain the headline, body, call-to-action and icon ids, or these
        // lookups return null.
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        action.setText(nativeAd.getCallToAction());
        // An ad without an icon leaves the icon view as it was.
        if (nativeAd.getIcon() != null) {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(action);
        adView.setIconView(icon);
        if (withMedia) {
            // The media view is registered only when withMedia asks for it, so layouts without
            // R.id.ad_media pass false.
            adView.setMediaView(adView.findViewById(R.id.ad_media));
        }
        // setNativeAd comes last, after every asset view is registered, so the SDK knows which
        // views belong to the ad.
        adView.setNativeAd(nativeAd);
    }

    public void initAds(Context context) {
        // Both ad SDKs are initialised before the interstitials start loading; adsInitialized is
        // set at once, while the loads finish later.
        MobileAds.initialize(context);
        AudienceNetworkAds.initialize(context);
        FacebookInterstitial.INSTANCE.loadAd(context);
        AdmobInterstitial.INSTANCE.loadInterstitial(context, context.getString(R.string.admob_interstitial));
        OverwhDaniel.adsInitialized = true;
    }

    /**
     * Asks the billing service about the remove-ads product. Its answer is only read; nothing
     * is stored from here.
     */
    public void initBilling(Context context) {
        BillingService.isPurchased(context, context.getString(R.string.jsnzcrBuckle));
        OverwhDaniel.billingInitialized = true;
    }

    public boolean hasAdSkip(Context context) {
        // Any non-empty stored value counts as set; the empty default does not.
        return !getPreferences(context).getString("adSkip", "").isEmpty();
    }

    public void setAdSkip(Context context, String value) {
        getPreferences(context).edit().putString("adSkip", value).apply();
    }

    public boolean isAnalyticsEnabled(Context context) {
        // Defaults to true while the key is absent.
        return getPreferences(context).getBoolean("analytics", true);
    }

    public void setCallFlag(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean("callFlag", flag).apply();
    }

    /**
     * True for the first three times it is asked.
     */
    public boolean isHintEnabled(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The count rises on each true answer: calls one to three return true and store 1, 2 and
        // 3; from the fourth call on it returns false and the count stays at 3.
        int shown = prefs.getInt("hintShown", 0);
        if (shown >= 3) {
            return false;
        }
        prefs.edit().putInt("hintShown", shown + 1).apply();
        return true;
    }

    public void setRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("running", running).apply();
    }

    public void setForeground(boolean foreground, Activity activity) {
        // Kept in a static field, so the value lasts only as long as the process.
        OverwhDaniel.isForeground = foreground;
    }

    /**
     * True for a second launcher start on a task that is already running.
     */
    public boolean shouldFinish(Activity activity) {
        Intent intent = activity.getIntent();
        // isTaskRoot is false when another activity sits below this one, so a launcher MAIN intent
        // here means the icon was tapped while the task already existed.
        return !activity.isTaskRoot() && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * One-time prompt, when the config asks for it: "tool" offers the toolbar notification and
     * "dial" opens the settings. Returns null when there is nothing to show.
     */
    public Dialog showPromptDialog(final Context context, final String kind) {
        final boolean tool = "tool".equals(kind);
        SharedPreferences prefs = getPreferences(context);
        // Shown only when the config key equals exactly 1; before showing, rateMeTool or
        // rateMeCall is set to 1.
        if (prefs.getInt(tool ? "tool_prompt" : "call_prompt", 0) != 1) {
            return null;
        }
        prefs.edit().putInt(tool ? "rateMeTool" : "rateMeCall", 1).apply();

        return new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(tool ? "Keep the Bible toolbar in your notifications?" : "Open the settings to choose your daily verse and reading options?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (tool) {
                            // startToolbar also stores pref_toolbar as true.
                            startToolbar(context);
                        } else {
                            context.startActivity(new Intent(context, UphelMighty.class));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public Dialog showRateDialog(final Context context, Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Enjoying the app? Please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both flags are stored before the store opens, so they stay set even if
                        // no store page opens.
                        getPreferences(context).edit().putInt("rateMeNow", 1).putInt("rateMeCall", 1).apply();
                        openRatePage(context);
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    public void openRatePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Without an app for market: links, the web listing opens instead.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openExternalLink(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public int shortcutCount(Context context) {
        return getPreferences(context).getInt("shortcut", 0);
    }

    public boolean canInstallShortcut(Context context) {
        // True only when the launcher accepts pin requests.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /**
     * Pins a launcher shortcut to the splash screen and records the config count it was made for.
     */
    public void installShortcut(Context context) {
        Intent launch = new Intent(context, SplashActivity.class);
        // Shortcut intents need an action; MAIN starts the splash as the launcher icon does.
        launch.setAction(Intent.ACTION_MAIN);
        // The id "bible" is fixed, so a repeat request targets the same pinned shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launch)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        // The current "shortcut" count is stored right after the request, whether or not the user
        // accepts the pin.
        getPreferences(context).edit().putInt("ShorcutInstalled", shortcutCount(context)).apply();
    }

    public String getDefaultTime() {
        return "8:00";
    }

    /**
     * Stores the time ("H:M") and frequency in the default preferences and sets a repeating alarm
     * at the next such time, daily or weekly, to the receiver named by target (relative to the
     * package). "never" cancels it.
     */
    public void scheduleAlarm(int requestCode, String time, Context context, String frequency, String target,
                              int kind, String prefKey) {
        // verFreq is written on every call, whatever prefKey is.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(prefKey, time)
                .putString("verFreq", frequency)
                .apply();

        Intent intent = new Intent();
        // target is relative to the package: "x.Y" becomes the package name plus ".x.Y".
        intent.setClassName(context, context.getPackageName() + "." + target);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents from API 31.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The same requestCode and intent give back the same PendingIntent, so a later call
        // replaces or cancels the earlier alarm.
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if ("never".equals(frequency)) {
            alarmManager.cancel(pending);
            return;
        }

        // time must be "H:M" with integer parts; "8:00" sets 08:00.
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time at or before now moves to the next day. Example: called at 09:30, "8:00" first
        // fires at 8:00 the next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Any frequency other than "week" or "never" repeats daily.
        long interval = "week".equals(frequency) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        // From API 19, setRepeating alarms are inexact, so they can arrive late.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pending);
    }

    /**
     * Sets the daily-verse alarm again from the saved time and frequency, if any.
     */
    public void scheduleJobs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the keys scheduleAlarm writes when its prefKey is "verTime".
        String time = prefs.getString("verTime", null);
        String frequency = prefs.getString("verFreq", null);
        // Nothing is scheduled until both values exist, and jobsScheduled is set either way.
        if (time != null && frequency != null) {
            scheduleAlarm(1, time, context, frequency, DAILY_TARGET, 1, "verTime");
        }
        OverwhDaniel.jobsScheduled = true;
    }

    public void startService(Context context) {
        // serviceStarted records that the start was requested, not that the service is running.
        context.startService(new Intent(context, FrameReigne.class));
        OverwhDaniel.serviceStarted = true;
    }

    public void startToolbar(Context context) {
        // Started as a foreground service, which API 26 and later require for a start from the
        // background; pref_toolbar is then stored true.
        ContextCompat.startForegroundService(context, new Intent(context, MysteriPharao.class));
        setToolbarEnabled(context, true);
    }

    public boolean isToolbarEnabled(Context context) {
        // Off until startToolbar or setToolbarEnabled turns it on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public void setToolbarEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    public void setToolbarRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
    }

    /**
     * True when the app's notifications are turned off, so the toolbar cannot show.
     */
    public boolean isToolbarUnavailable(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void initComponents(Context context) {
        // Night mode comes from "modType", 1 by default, which AppCompatDelegate reads as
        // MODE_NIGHT_NO.
        AppCompatDelegate.setDefaultNightMode(getPreferences(context).getInt("modType", 1));
    }

    /**
     * The config request: package, version, language and country.
     */
    public JSONObject buildRequest(Context context) {
        JSONObject request = new JSONObject();
        try {
            request.put("package", context.getPackageName());
            request.put("version", getVersionCode(context));
            request.put("language", Locale.getDefault().getLanguage());
            request.put("country", getCountry(context));
        } catch (JSONException e) {
            // A failed put is only logged, and the fields added before it stay in the request.
            e.printStackTrace();
        }
        return request;
    }

    public String encode(Object value) {
        // Example: 12 becomes "MTI="; NO_WRAP keeps the output on one line.
        return Base64.encodeToString(String.valueOf(value).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public boolean isXiaomi() {
        // The manufacturer comparison ignores case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean hasAutostartPermission(Context context) {
        return getPreferences(context).getInt("chinesePermission", 0) == 1;
    }

    public boolean hasXiaomiPermission(Context context) {
        return getPreferences(context).getInt("xiaomiPermission", 0) == 1;
    }

    public boolean needsOverlayPermission(Context context) {
        // True from API 23, where drawing over other apps needs a grant from the user.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True when drawing over other apps is already allowed; otherwise opens its settings screen
     * from the fragment and returns false.
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // Below API 23 the grant comes with install, so true is returned at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        // The package: Uri opens this app's own entry; request code 1 comes back to the fragment's
        // onActivityResult.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        fragment.startActivityForResult(intent, 1);
        return false;
    }

    public PermissionRequest createPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        // The rationale dialog takes the popupRationaleStyle theme.
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    public boolean shouldReadReferrer(Context context) {
        // True until any installRef value is stored, even an empty one.
        return !getPreferences(context).contains("installRef");
    }

    /**
     * Capitalises each word, e.g. "female 1 local" becomes "Female 1 Local".
     */
    public String toDisplayName(String text) {
        StringBuilder name = new StringBuilder();
        // Splits on single spaces, so a double space gives an empty word that is skipped but keeps
        // its separator: "a  b" becomes "A  B".
        for (String word : text.split(" ")) {
            if (name.length() > 0) {
                name.append(' ');
            }
            if (!word.isEmpty()) {
                name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return name.toString();
    }

    /**
     * True once the database is ready; until then toolbar taps go through the splash screen.
     */
    public boolean isAccessGranted(Context context) {
        // Reads the same "ndreadedDeris" flag that gates opening the database.
        return getPreferences(context).getBoolean("ndreadedDeris", false);
    }

    public boolean isAccessCheckEnabled(Context context) {
        return true;
    }

    public boolean canOpenLinks(Context context) {
        return isOnline(context);
    }

    /**
     * A "FOR" push: opens this app's store listing.
     */
    public void handleForceMessage(Context context) {
        openRatePage(context);
    }

    public int getAppVersion(Context context) {
        return getVersionCode(context);
    }

    public int getVersionCode(Context context) {
        try {
            // versionCode is the int field, deprecated from API 28 in favour of
            // getLongVersionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getAppName() {
        // Uses the application context kept by OverwhDaniel, so it needs the application's
        // onCreate to have run.
        return OverwhDaniel.getAppContext().getString(R.string.app_name);
    }

    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The SIM country, or the locale's when there is no SIM.
     */
    public String getCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getSimCountryIso();
        // An empty SIM value also falls back; the SIM code is lower case and the locale's upper
        // case, as "us" against "US".
        return country == null || country.isEmpty() ? Locale.getDefault().getCountry() : country;
    }

    public String getSource(Context context) {
        // null when no installer is recorded, as for a sideloaded install.
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /**
     * A random id made once per install.
     */
    public String getUid(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String uid = prefs.getString("uid", null);
        // Made on the first call and stored, so later calls return the same value until the app
        // data is cleared.
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /**
     * 1 when the app is installed: 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Chrome.
     */
    public int getSocialState(int app, Context context) {
        // app must be 1 to 5; 3 checks the third package in SOCIAL_PACKAGES.
        return isPackageInstalled(context, SOCIAL_PACKAGES[app - 1]) ? 1 : 0;
    }

    public boolean isDebug(Context context) {
        // FLAG_DEBUGGABLE is set for debuggable builds.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        // Emulator system images commonly report a fingerprint starting with "generic".
        return Build.FINGERPRINT.startsWith("generic");
    }
}
