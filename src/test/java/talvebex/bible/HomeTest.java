/*
 * Robolectric tests of the home screen RemaiShephat, each opened with the extra "Ref"="Splash"
 * over a database that Host.installWithDatabase copies before every test. They check the book
 * counts per tab and per swipe, and the lastTab and lastBook preferences. They also check the
 * intents that menu items and the exit dialog start, and which prompt dialogs show as the numRun
 * counter grows. Robolectric does not launch the started activities or services; it queues them,
 * and each check pops the next one from the shadow application.
 */
package talvebex.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import talvebex.bible.activities.NotesActivity;
import talvebex.bible.activity.HighlightsActivity;
import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.gainshomer.MysteriPharao;
import talvebex.bible.gainshomer.UphelMighty;
import talvebex.bible.kqxffuthx.ChoiceSpread;
import talvebex.bible.kqxffuthx.ExaminePrecept;
import talvebex.bible.kqxffuthx.PeopleAccepte;

/** The book grid and tabs, and the home menus and dialogs, from the intent the splash sends. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;
    /**
     * This holds the app's own preferences from AppHelper, where lastTab, lastBook, numRun and the
     * prompt counters live. The toolbar flag is not kept here but in the default preferences.
     */
    private SharedPreferences prefs;

    @Before
    public void installWithDatabase() throws Exception {
        app = Host.installWithDatabase();
        prefs = AppHelper.INSTANCE.getPreferences(app);
    }

    @Test
    public void bookGridSplitsTestamentsByTabAndSwipeAndOpensABook() throws Exception {
        RemaiShephat home = home();
        GridView grid = home.findViewById(R.id.jcounteJoash);
        // The first tab shows all 66 books, so Genesis is at position 0 and Revelation at 65.
        awaitBooks(grid, 66);
        assertEquals("Genesis", book(grid, 0));
        assertEquals("Revelation", book(grid, 65));

        // The frepentForeign tab narrows the grid to 39 books, and cunveileServic narrows it to
        // 27. The chosen tab is saved by its id name.
        home.findViewById(R.id.frepentForeign).performClick();
        awaitBooks(grid, 39);
        assertEquals("Malachi", book(grid, 38));
        home.findViewById(R.id.cunveileServic).performClick();
        awaitBooks(grid, 27);
        assertEquals("Matthew", book(grid, 0));
        assertEquals("cunveileServic", prefs.getString("lastTab", null));

        // A leftward fling (dx -400) brings back the 66-book list, and a rightward one returns to
        // the 27-book list.
        swipe(grid, -400, 0);
        awaitBooks(grid, 66);
        swipe(grid, 400, 0);
        awaitBooks(grid, 27);

        // Position 3 of the 27-book list is John. The intent carries Book 43, its number among all
        // 66 books, not the grid position.
        View john = grid.getAdapter().getView(3, null, grid);
        grid.performItemClick(john, 3, grid.getItemIdAtPosition(3));
        Intent chapters = shadowOf(app).getNextStartedActivity();
        assertEquals(ExaminePrecept.class.getName(), chapters.getComponent().getClassName());
        assertEquals(43, chapters.getIntExtra("Book", 0));
        assertEquals("John", chapters.getStringExtra("BookName"));
        assertEquals(43, prefs.getInt("lastBook", 0));

        // the next start opens on the tab left last
        GridView again = home().findViewById(R.id.jcounteJoash);
        // A new home reads lastTab and opens on the 27-book list again.
        awaitBooks(again, 27);
    }

    @Test
    public void homeMenuItemsStartTheirScreensAndIntents() throws Exception {
        RemaiShephat home = home();
        assertEquals(PeopleAccepte.class.getName(), menu(home, R.id.menu_fav).getComponent().getClassName());
        assertEquals(NotesActivity.class.getName(), menu(home, R.id.menu_notes).getComponent().getClassName());
        assertEquals(HighlightsActivity.class.getName(), menu(home, R.id.menu_high).getComponent().getClassName());
        assertEquals(UphelMighty.class.getName(), menu(home, R.id.menu_settings).getComponent().getClassName());
        Intent random = menu(home, R.id.menu_random);
        assertEquals(ChoiceSpread.class.getName(), random.getComponent().getClassName());
        // The random verse screen starts with no extras, while the daily one carries from="daily"
        // and a non-empty v_text.
        assertNull(random.getExtras());
        Intent daily = menu(home, R.id.menu_daily);
        assertEquals(ChoiceSpread.class.getName(), daily.getComponent().getClassName());
        assertEquals("daily", daily.getStringExtra("from"));
        assertTrue(daily.getStringExtra("v_text").length() > 0);

        // Share and feedback are wrapped in a chooser, so their real intent sits in EXTRA_INTENT.
        Intent share = menu(home, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=talvebex.bible"));
        Intent rate = menu(home, R.id.menu_rateus);
        assertEquals("market://details?id=talvebex.bible", rate.getDataString());
        Intent mail = menu(home, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(home.getString(R.string.krefineGemcs), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(home.getString(R.string.umessiaHearing), menu(home, R.id.menu_more).getDataString());
        // the billing strings are empty, so remove-ads is hidden and opens nothing
        Menu menu = new RoboMenu(home);
        // The menu is built directly into a RoboMenu to read the item's visibility. The null below
        // means the click queued no activity.
        home.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_ads).isVisible());
        assertNull(menu(home, R.id.menu_ads));
    }

    @Test
    public void backOpensExitDialogWhoseNoStaysMoreOpensAppsAndYesLeaves() throws Exception {
        RemaiShephat home = home();
        // running is set first so the test can see which exit buttons clear it. No leaves it true;
        // More clears it.
        prefs.edit().putBoolean("running", true).apply();
        Dialog exit = back(home);
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        assertTrue(prefs.getBoolean("running", false));

        back(home).findViewById(R.id.more).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(home.getString(R.string.umessiaHearing), more.getDataString());
        assertTrue(home.isFinishing());
        assertFalse(prefs.getBoolean("running", true));

        // A second home is needed because More already finished the first.
        RemaiShephat second = home();
        back(second).findViewById(R.id.yes).performClick();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void toolPromptOnEvenRunsRatePromptOnItsRunsAndDialPromptOnChapterGrid() throws Exception {
        // home() raises numRun from 1 to 2, an even run, on which the tool prompt shows.
        // Confirming it starts MysteriPharao and sets pref_toolbar.
        prefs.edit().putInt("numRun", 1).putInt("tool_prompt", 1).putInt("call_prompt", 1).apply();
        home();
        assertEquals(2, prefs.getInt("numRun", 0));
        positive();
        assertEquals(MysteriPharao.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_toolbar", false));

        // On run 3 the rate prompt shows. Confirming it opens the market page and stores rateMeNow
        // = 1.
        home();
        positive();
        assertEquals("market://details?id=talvebex.bible", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, prefs.getInt("rateMeNow", 0));

        // run 4: the tool prompt was answered, the rate prompt is not on this run
        Dialog before = ShadowDialog.getLatestDialog();
        home();
        // The latest dialog is unchanged, so run 4 showed no new dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());

        // the chapter grid's prompt on an even run opens the settings, once
        prefs.edit().putInt("rateMeCall", 0).apply();
        Intent genesis = new Intent(app, ExaminePrecept.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        Robolectric.buildActivity(ExaminePrecept.class, genesis).setup();
        positive();
        assertEquals(UphelMighty.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home opened as the splash opens it (AppHelper.handleResume). */
    private RemaiShephat home() {
        // The "Ref"="Splash" extra makes home behave as when the splash opens it.
        Intent intent = new Intent(app, RemaiShephat.class).putExtra("Ref", "Splash");
        return Robolectric.buildActivity(RemaiShephat.class, intent).setup().get();
    }

    private Intent menu(RemaiShephat home, int id) {
        // clickMenuItem runs the activity's item handler. The result is the popped next started
        // intent, or null when the item started nothing.
        shadowOf(home).clickMenuItem(id);
        return shadowOf(app).getNextStartedActivity();
    }

    private static Dialog back(RemaiShephat home) {
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void positive() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that work posted by the click runs before the test checks
        // the queued intents or services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String book(GridView grid, int position) {
        // Column 1 of the grid cursor's row holds the book name.
        return ((Cursor) grid.getItemAtPosition(position)).getString(1);
    }

    private static void awaitBooks(GridView grid, int count) throws InterruptedException {
        Host.await(() -> grid.getCount() == count, 5000);
    }

    /** A fling across the view, as a finger makes it. */
    private static void swipe(View view, float dx, float dy) {
        // The three events share one down time: the move goes halfway and the up goes the full
        // distance, 40 ms apart. For example, dx -400 from x=300 gives 100 at the move and -100 at
        // the up.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }
}
