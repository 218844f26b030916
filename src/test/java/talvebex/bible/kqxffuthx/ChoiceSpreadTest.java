/*
 * Robolectric tests that open the verse image screen (ChoiceSpread) from each of its entry points:
 * the reader's verse dialog, the home and reader menus, the toolbar service through splash and
 * home, a "call" intent and a verse passed in extras. They check the reference and text it shows,
 * the intents its buttons start, and how the sent counts in the bless table change. The helpers
 * install the app through Host, pop started intents one at a time from the shadow application's
 * queue, and wait for the screen to fill in its reference. The sent column is read back as one
 * digit per row in id order, so the database checks are string patterns over that.
 */
package talvebex.bible.kqxffuthx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import app.selvera.BibleDatabase;
import talvebex.bible.Host;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.gainshomer.PrecioPraise;
import talvebex.bible.splash.SplashActivity;

/** The verse image screen in its three modes, its background and share buttons, and the daily pick. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceSpreadTest {

    /**
     * Set by install or installReady, which each test calls before anything else.
     */
    private Application app;
    private SharedPreferences prefs;

    /**
     * Starts from Host.freshInstall rather than Host.installWithDatabase; the toolbar test needs
     * this so its first run goes through splash and home.
     */
    private void install() throws Exception {
        app = Host.freshInstall();
        prefs = AppHelper.INSTANCE.getPreferences(app);
    }

    private void installReady() throws Exception {
        app = Host.installWithDatabase();
        prefs = AppHelper.INSTANCE.getPreferences(app);
    }

    /**
     * Pops the oldest intent still queued on the shadow application, or returns null when none is
     * queued, so each call consumes exactly one started activity.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The reader as the chapter grid opens it. */
    private BzrfwLeprous genesisOne() {
        return Robolectric.buildActivity(BzrfwLeprous.class, Host.genesis1(app)).setup().get();
    }

    /** Builds the image screen and waits for its verse, which is set after the first layout. */
    private ChoiceSpread spread(Intent intent) throws Exception {
        // Checking the target first makes a wrong intent fail here, not later on a missing view.
        assertEquals(ChoiceSpread.class.getName(), intent.getComponent().getClassName());
        ChoiceSpread spread = Robolectric.buildActivity(ChoiceSpread.class, intent).setup().get();
        // Waits up to 3000 ms for the reference view to be non-empty, since the screen only fills
        // it after layout.
        Host.await(() -> text(spread, R.id.ofsecgDelay).length() > 0, 3000);
        return spread;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SQLiteDatabase db() {
        // Opens the app's own database file read-write (flag 0) so tests can seed or read the
        // bless table directly.
        return SQLiteDatabase.openDatabase("data/data/talvebex.bible/databases/bible.db", null, 0);
    }

    /**
     * Joins each row's sent value in id order, for example "33333333" for eight rows at 3; this
     * only works while every count stays below 10.
     */
    private static String sentById() {
        StringBuilder sent = new StringBuilder();
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery("SELECT sent FROM bless ORDER BY id", null)) {
            while (c.moveToNext()) {
                sent.append(c.getInt(0));
            }
        }
        return sent.toString();
    }

    /** An app the device has, with an activity that takes a shared JPEG. */
    private void installApp(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    /** Clicks a share button and returns the ACTION_SEND inside the chooser it starts. */
    private Intent share(ChoiceSpread spread, int button) throws Exception {
        spread.findViewById(button).performClick();
        // Every share button has to start a chooser; the intent actually sent is wrapped in its
        // EXTRA_INTENT.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareAsImageFromReaderShowsVerseThatOpensReaderAndHome() throws Exception {
        installReady();
        BzrfwLeprous reader = genesisOne();
        ListView list = reader.findViewById(android.R.id.list);
        Host.await(() -> list.getChildCount() >= 3, 5000);
        // Position 2 is the third verse, Genesis 1:3, and clicking it opens the verse dialog whose
        // button leads to the image screen.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.pprevaiKpbie).performClick();

        ChoiceSpread spread = spread(next());
        assertEquals("Genesis 1:3", text(spread, R.id.ofsecgDelay));
        assertEquals("\"And God said, Let there be light: and there was light.\"", text(spread, R.id.msocketServan));
        // Tapping the verse text goes back to the reader at book 1, verse 3, with Daily set to 1.
        spread.findViewById(R.id.msocketServan).performClick();
        Intent verse = next();
        assertEquals(BzrfwLeprous.class.getName(), verse.getComponent().getClassName());
        assertEquals(1, verse.getIntExtra("Book", 0));
        assertEquals(3, verse.getIntExtra("Ver", 0));
        assertEquals(1, verse.getIntExtra("Daily", 0));
        spread.findViewById(R.id.vbounceSince).performClick();
        assertEquals(RemaiShephat.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void dailyFromHomeMenuShowsTheDaysLeastSentVerse() throws Exception {
        installReady();
        try (SQLiteDatabase db = db()) {
            // Every row but id 7 gets 5, so id 7 is the only least-sent row and must be the pick.
            db.execSQL("UPDATE bless SET sent = 5 WHERE id <> 7");
        }
        RemaiShephat home = Robolectric.buildActivity(RemaiShephat.class, new Intent(app, RemaiShephat.class)).setup().get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily));

        ChoiceSpread spread = spread(next());
        assertEquals("John 1:1", text(spread, R.id.ofsecgDelay));
        assertTrue(text(spread, R.id.msocketServan).startsWith("\"In the beginning was the Word"));
        // Eight digits: ids 1 to 6 still 5, id 7 now between 1 and 9, id 8 still 5, so the pick
        // was counted once on that row.
        assertTrue(sentById().matches("5{6}[1-9]5"));
    }

    @Test
    public void toolbarDailyOpensTheImageOnceThroughHome() throws Exception {
        install();
        Intent daily = new Intent(app, PrecioPraise.class).setAction("Daily");
        // Runs the service synchronously; on a fresh install it starts splash with the Action
        // extra set to "Daily" and does not open the image screen itself.
        Robolectric.buildIntentService(PrecioPraise.class, daily).create().handleIntent();
        Intent splash = next();
        assertEquals("Daily", splash.getStringExtra("Action"));
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // Splash may take up to 10 s to start home, which in turn starts the image screen.
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Robolectric.buildActivity(RemaiShephat.class, next()).setup();
        ChoiceSpread first = spread(next());
        String verse = text(first, R.id.ofsecgDelay);

        // Database ready now: the toolbar opens the image screen itself; home afterwards stays home.
        Robolectric.buildIntentService(PrecioPraise.class, daily).create().handleIntent();
        ChoiceSpread second = spread(next());
        // The second run shows the same reference as the first because the day's pick is kept.
        assertEquals(verse, text(second, R.id.ofsecgDelay));
        second.findViewById(R.id.prefuseXystb).performClick();
        Robolectric.buildActivity(RemaiShephat.class, next()).setup();
        // Home opened from the image screen starts nothing more, so the daily image is not shown a
        // second time.
        assertNull(next());
    }

    @Test
    public void randomShowsLeastSentVersesAndChangeBackgroundMovesOn() throws Exception {
        installReady();
        genesisOne().onOptionsItemSelected(new RoboMenuItem(R.id.menu_random));
        ChoiceSpread spread = spread(next());
        String first = text(spread, R.id.ofsecgDelay);
        Drawable background = spread.findViewById(R.id.ppedahBlasph).getBackground();

        // Changing the background also picks another verse, and the test expects both a new
        // drawable and a different reference.
        spread.findViewById(R.id.kaboveThanks).performClick();
        assertNotSame(background, spread.findViewById(R.id.ppedahBlasph).getBackground());
        assertFalse(first.equals(text(spread, R.id.ofsecgDelay)));
        // Screen open and the change each picked one unsent row: the six others remain at 0.
        assertEquals(6, sentById().replace("1", "").length());
    }

    @Test
    public void fromACallTheVerseOpensTheReaderWithItsChapterCountAndNoBlessRowStillOpens() throws Exception {
        installReady();
        try (SQLiteDatabase db = db()) {
            // Only id 1 is left at its starting count, so the call screen shows Genesis 1:1.
            db.execSQL("UPDATE bless SET sent = 5 WHERE id <> 1");
        }
        ChoiceSpread call = spread(new Intent(app, ChoiceSpread.class).putExtra("from", "call"));
        assertEquals("Genesis 1:1", text(call, R.id.ofsecgDelay));
        call.findViewById(R.id.msocketServan).performClick();
        // The reader intent carries Genesis's chapter count, 3 in the test data.
        assertEquals(3, next().getIntExtra("ChapQuant", 0));

        try (SQLiteDatabase db = db()) {
            db.execSQL("DELETE FROM bless");
        }
        genesisOne().onOptionsItemSelected(new RoboMenuItem(R.id.menu_random));
        // With the bless table empty the random screen still starts and does not finish itself.
        assertFalse(Robolectric.buildActivity(ChoiceSpread.class, next()).setup().get().isFinishing());
    }

    @Test
    public void backgroundKeepsAGivenVerseAndShareSendsJpegToInstalledApps() throws Exception {
        installReady();
        Intent image = new Intent(app, ChoiceSpread.class).putExtra("v_text", "Jesus wept.").putExtra("b_name", "John")
                .putExtra("v_number", 35).putExtra("c_number", 11).putExtra("b_id", 43).putExtra("from", "verse");
        ChoiceSpread spread = spread(image);
        // Changing the background keeps a verse that came in extras instead of picking a new one.
        spread.findViewById(R.id.zeijvfMizpeh).performClick();
        assertEquals("John 11:35", text(spread, R.id.ofsecgDelay));

        // No app takes an image: text only, nothing written.
        Intent send = share(spread, R.id.grelativStanda);
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The WhatsApp button sends no package while no such app is installed.
        Intent toWhatsApp = share(spread, R.id.optxqAshera);
        assertNull(toWhatsApp.getPackage());

        installApp("com.whatsapp");
        installApp("com.instagram.android");
        installApp("com.facebook.lite");
        // Once installed, each app button aims its send at that package.
        assertEquals("com.whatsapp", share(spread, R.id.aperhapsCompa).getPackage());
        assertEquals("com.instagram.android", share(spread, R.id.mfamineVenison).getPackage());
        assertEquals("com.facebook.lite", share(spread, R.id.kbearinCutting).getPackage());
        // The general share button leaves the package unset, so the chooser lists every app.
        send = share(spread, R.id.gtrulyNwtjg);
        assertNull(send.getPackage());
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Jesus wept."));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name joins b_id 43, chapter 11 and verse 35 into 431135 after the package name.
        assertEquals("content://talvebex.bible.fileprovider/images/talvebex.bible_431135.jpg", uri.toString());
        byte[] jpeg = Files.readAllBytes(new File(app.getCacheDir(), "images/talvebex.bible_431135.jpg").toPath());
        // Combines the first two bytes low byte first, so 0xD8FF means the file starts with FF D8,
        // the JPEG start-of-image marker.
        assertEquals(0xD8FF, (jpeg[1] & 255) << 8 | jpeg[0] & 255);
    }

    @Test
    public void dailyPickPrefersLeastSentAndIsKeptForTheDay() throws Exception {
        installReady();
        try (SQLiteDatabase db = db()) {
            // All rows at 3 and id 4 at 2, so the database pick has to be id 4.
            db.execSQL("UPDATE bless SET sent = 3");
            db.execSQL("UPDATE bless SET sent = 2 WHERE id = 4");
        }
        BibleDatabase database = BibleDatabase.getInstance(app);
        if (!database.isDatabaseOpen()) {
            database.openDatabase();
        }
        ArrayList<String> pick = database.getDailyVerse();
        assertEquals("[2, 20, 1, Proverbs]", pick.subList(0, 4).toString());
        // A pick through BibleDatabase alone leaves every count at 3.
        assertEquals("33333333", sentById());

        ArrayList<String> today = AppHelper.INSTANCE.getDailyVerse(app);
        // A second call on the same day returns the stored list unchanged.
        assertEquals(today, AppHelper.INSTANCE.getDailyVerse(app));
        Calendar now = Calendar.getInstance();
        // Element 6 holds the day key, year times 1000 plus day of year; day 45 of a year Y gives
        // Y*1000+45.
        assertEquals(String.valueOf(now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR)), today.get(6));
        // Eight rows at 3 make 24, plus 1 for the single counted pick; the repeat call added
        // nothing.
        assertEquals(25, sum(sentById()));
        // A stored day of 1 no longer matches today's key, so the next call picks and counts again
        // and the sum becomes 26.
        prefs.edit().putInt("dailyDay", 1).apply();
        AppHelper.INSTANCE.getDailyVerse(app);
        assertEquals(26, sum(sentById()));
    }

    /**
     * Adds the digits from sentById, which is only correct while each count is a single digit.
     */
    private static int sum(String digits) {
        int sum = 0;
        for (char c : digits.toCharArray()) {
            sum += c - '0';
        }
        return sum;
    }
}
