/*
 * Robolectric tests for the chapter grid (ExaminePrecept), the chapter reader (BzrfwLeprous), its
 * search, display toggles, text size, night mode and the text-to-speech listen feature. Every test
 * starts from an install with the database ready and finishes by resetting AppCompat's
 * process-wide night mode. The helpers build each screen from an intent shaped like the one the
 * app sends, wait through Host.await until the adapter holds the expected count, and render rows
 * straight from the adapter with getView rather than from laid-out children. Navigation is checked
 * by popping intents from the shadow application's queue, and speech is checked against the
 * utterances recorded by the shadow TextToSpeech. The test data gives Genesis 3 chapters with five
 * verses in chapter 1, and Exodus 2 chapters.
 */
package talvebex.bible.kqxffuthx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.selvera.BibleDatabase;
import talvebex.bible.Host;
import talvebex.bible.OverwhDaniel;
import talvebex.bible.R;
import talvebex.bible.RemaiShephat;
import talvebex.bible.gainshomer.AppHelper;

/** The chapter grid (and its menu), the reader, search and listen: reached from home → book → chapter. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Genesis 1:3, matched against search results and spoken utterances.
     */
    private static final String GEN_1_3 = "And God said, Let there be light: and there was light.";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void installWithDatabase() throws Exception {
        app = Host.installWithDatabase();
        prefs = AppHelper.INSTANCE.getPreferences(app);
    }

    /**
     * The default night mode is static and outlives an activity, so a night test would otherwise
     * leak into the next test.
     */
    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void chapterGridListsChaptersMarksLastReadAndTitlePicksAnotherBook() throws Exception {
        Intent genesis = bookFromHome(0);
        GridView grid = chapters(genesis).findViewById(R.id.xavengerProgre);
        // Genesis has 3 chapters in the test data.
        assertEquals(3, grid.getCount());
        // Position 1 is chapter 2; the reader intent also carries the chapter count and the book
        // name.
        Intent reader = tap(grid, 1);
        assertEquals(BzrfwLeprous.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));

        ExaminePrecept again = chapters(genesis);
        grid = again.findViewById(R.id.xavengerProgre);
        // Reopening the grid checks the last chapter read, position 1, and draws only that cell's
        // text white.
        assertEquals(1, grid.getCheckedItemPosition());
        int white = again.getResources().getColor(android.R.color.white);
        assertEquals(white, cell(grid, 1).getCurrentTextColor());
        assertFalse(white == cell(grid, 0).getCurrentTextColor());

        title(again).performClick();
        // The title opens a book picker; item 1 is Exodus, which starts a new grid for book 2 and
        // finishes this one.
        pick(1);
        Intent exodus = shadowOf(app).getNextStartedActivity();
        assertEquals(ExaminePrecept.class.getName(), exodus.getComponent().getClassName());
        assertEquals(2, exodus.getIntExtra("Book", 0));
        assertEquals("Exodus", exodus.getStringExtra("BookName"));
        assertTrue(again.isFinishing());
        // opened with no book, the screen still starts, its grid empty
        grid = Robolectric.buildActivity(ExaminePrecept.class, new Intent(app, ExaminePrecept.class)).setup().get()
                .findViewById(R.id.xavengerProgre);
        assertEquals(0, grid.getCount());
    }

    @Test
    public void chapterGridMenuStartsHomeAndTheAppIntents() throws Exception {
        ExaminePrecept grid = chapters(new Intent(app, ExaminePrecept.class).putExtra("Book", 1).putExtra("BookName", "Genesis"));
        assertEquals(RemaiShephat.class.getName(), menu(grid, R.id.menu_home).getComponent().getClassName());
        // Share and feedback start choosers, so the inner intent is read from EXTRA_INTENT.
        Intent share = menu(grid, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=talvebex.bible"));
        assertEquals("market://details?id=talvebex.bible", menu(grid, R.id.menu_rateus).getDataString());
        Intent mail = menu(grid, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(grid.getString(R.string.krefineGemcs), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(grid.getString(R.string.umessiaHearing), menu(grid, R.id.menu_more).getDataString());
        // The ads item starts no activity, so the queue is empty.
        assertNull(menu(grid, R.id.menu_ads));
    }

    @Test
    public void readerShowsChapterAndItsBarSwipesAndPickersWork() throws Exception {
        Intent intent = tap((GridView) chapters(bookFromHome(0)).findViewById(R.id.xavengerProgre), 0);
        BzrfwLeprous reader = Robolectric.buildActivity(BzrfwLeprous.class, intent).setup().get();
        // Waits for all five verses of Genesis 1 before reading rows.
        ListView list = verses(reader, 5);
        assertEquals("Genesis 1", title(reader).getText().toString());
        View first = row(list, 0);
        assertEquals("1", text(first, R.id.wjonathPerfect));
        assertTrue(text(first, R.id.gtreadsAbomi).startsWith("In the beginning God"));
        assertEquals("The Creation", text(first, R.id.row_subheading));
        assertTrue(text(first, R.id.row_commentary).startsWith("The opening verse"));

        // A 400 px leftward swipe opens the next chapter, Genesis 2 of 3.
        swipe(list, -400, 0);
        assertChapter(shadowOf(app).getNextStartedActivity(), 1, 2, 3);
        // Swiping up hides the bottom bar and swiping down shows it again.
        swipe(list, 0, -400);
        assertEquals(View.GONE, reader.findViewById(R.id.pfinisheTheirs).getVisibility());
        swipe(list, 0, 400);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.pfinisheTheirs).getVisibility());
        reader.findViewById(R.id.home).performClick();
        assertEquals(RemaiShephat.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        title(reader).performClick();
        // Item 2 of the chapter picker is chapter 3; the reader finishes after starting it.
        pick(2);
        assertChapter(shadowOf(app).getNextStartedActivity(), 1, 3, 3);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void textSizeScalesTheTextAndNightModeFlipsBothWays() throws Exception {
        ActivityController<BzrfwLeprous> controller = Robolectric.buildActivity(BzrfwLeprous.class, chapter(1, 1, 3, "Genesis")).setup();
        float before = ((TextView) row(verses(controller.get(), 5), 0).findViewById(R.id.gtreadsAbomi)).getTextSize();
        controller.get().findViewById(R.id.text).performClick();
        // Choosing size item 3 stores 3 and gives a font scale of 1.3, and the rebuilt rows draw
        // larger text.
        pick(3);
        assertEquals(3, prefs.getInt("fontSize", 0));
        ListView list = verses(controller.get(), 5);
        assertEquals(1.3f, controller.get().getResources().getConfiguration().fontScale, 0.001f);
        assertTrue(((TextView) row(list, 0).findViewById(R.id.gtreadsAbomi)).getTextSize() > before);

        // The looper is not run after this: Robolectric cannot run the two recreations (AppCompat's and
        // the screen's own) that a device merges into one.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_night);
        // The first toggle stores modType 2 and forces night; the second stores 1 and forces day.
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        shadowOf(controller.get()).clickMenuItem(R.id.menu_night);
        assertEquals(1, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void nightModePaintsRowsDarkWithReadableTextOnPlainAndMarkedRows() throws Exception {
        BibleDatabase database = BibleDatabase.getInstance(app);
        database.openDatabase();
        // Marks verse 2 so that row 1 shows the marked colours while row 0 stays plain.
        database.toggleMark(Host.sql("SELECT _id FROM versiculos WHERE libro = 1 AND capitulo = 1 AND numero = 2"),
                AppHelper.INSTANCE.getMarkColor("SoftYellow"));
        ActivityController<BzrfwLeprous> day = Robolectric.buildActivity(BzrfwLeprous.class, chapter(1, 1, 3, "Genesis")).setup();
        ListView dayList = verses(day.get(), 5);
        int[][] dayColors = {colors(row(dayList, 0)), colors(row(dayList, 1))};
        // The day screen is torn down before night mode is set, so the night rows come from a new
        // activity.
        day.pause().stop().destroy();

        prefs.edit().putInt("modType", 2).apply();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        ListView list = verses(reader(1, 1, 3, "Genesis"), 5);
        for (int position = 0; position < 2; position++) {
            int[] night = colors(row(list, position));
            // Both the background and the verse text colour must differ from the day colours on
            // the plain row and on the marked row.
            assertTrue(night[0] != dayColors[position][0] && night[1] != dayColors[position][1]);
            // The verse text needs a contrast ratio of at least 4.5 against the background, and
            // the verse number at least 3.
            assertTrue(ColorUtils.calculateContrast(night[1], night[0]) >= 4.5);
            assertTrue(ColorUtils.calculateContrast(night[2], night[0]) >= 3);
        }
    }

    @Test
    public void prevAndNextCrossBookEndsButNotTheBibleEnds() throws Exception {
        BzrfwLeprous genesis3 = reader(1, 3, 3, "Genesis");
        // Next from the last chapter of Genesis opens Exodus 1 of 2 and records chapter 1 under
        // lastExodus.
        genesis3.findViewById(R.id.next).performClick();
        assertChapter(shadowOf(app).getNextStartedActivity(), 2, 1, 2);
        assertEquals("1", prefs.getString("lastExodus", null));
        genesis3.findViewById(R.id.prev).performClick();
        assertChapter(shadowOf(app).getNextStartedActivity(), 1, 2, 3);

        BzrfwLeprous exodus1 = reader(2, 1, 2, "Exodus");
        // Prev from Exodus 1 goes back to Genesis 3, taking the name and count of the previous
        // book and recording lastGenesis as 3.
        exodus1.findViewById(R.id.prev).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertChapter(back, 1, 3, 3);
        assertEquals("Genesis", back.getStringExtra("BookName"));
        assertEquals("3", prefs.getString("lastGenesis", null));

        BzrfwLeprous malachi4 = reader(39, 4, 4, "Malachi");
        // Books 39 to 40 cross from Malachi into Matthew like any other book end.
        malachi4.findViewById(R.id.next).performClick();
        Intent matthew = shadowOf(app).getNextStartedActivity();
        assertChapter(matthew, 40, 1, 2);
        assertEquals("Matthew", matthew.getStringExtra("BookName"));

        reader(1, 1, 3, "Genesis").findViewById(R.id.prev).performClick();
        reader(66, 1, 1, "Revelation").findViewById(R.id.next).performClick();
        // Neither Genesis 1 prev nor Revelation 1 next started anything, because the queue is
        // still empty after both clicks.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void displayTogglesPersistAndHideRowParts() throws Exception {
        BzrfwLeprous reader = reader(1, 1, 3, "Genesis");
        // notes cannot be toggled while there are none
        reader.findViewById(R.id.notes).performClick();
        assertFalse(prefs.contains("showNotes"));
        BibleDatabase.getInstance(app).saveNote(10, 1, 1, "See John 1:1");
        reader.findViewById(R.id.numbers).performClick();
        reader.findViewById(R.id.comments).performClick();
        reader.findViewById(R.id.notes).performClick();
        assertFalse(prefs.getBoolean("showNumbers", true));
        assertFalse(prefs.getBoolean("showComments", true));
        assertFalse(prefs.getBoolean("showNotes", true));
        View first = row(verses(reader, 5), 0);
        // Hidden verse numbers stay INVISIBLE, keeping their space, while commentary and notes
        // become GONE.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.wjonathPerfect).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.row_commentary).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.kchildBabyl).getVisibility());

        // A new reader reads the stored toggles, so numbers are still hidden.
        reader = reader(1, 1, 3, "Genesis");
        assertEquals(View.INVISIBLE, row(verses(reader, 5), 0).findViewById(R.id.wjonathPerfect).getVisibility());
        reader.findViewById(R.id.numbers).performClick();
        reader.findViewById(R.id.notes).performClick();
        first = row(verses(reader, 5), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.wjonathPerfect).getVisibility());
        assertEquals("See John 1:1", text(first, R.id.kchildBabyl));
        // Only the row with a note shows the notes view; row 1 has none and stays GONE.
        assertEquals(View.GONE, row(verses(reader, 5), 1).findViewById(R.id.kchildBabyl).getVisibility());
    }

    @Test
    public void searchHighlightsMatchesReloadsOnOneLetterOrEmptyAndSurvivesAToggle() throws Exception {
        BzrfwLeprous reader = reader(1, 1, 3, "Genesis");
        ListView list = verses(reader, 5);
        reader.findViewById(R.id.uisqwjJgcd).performClick();
        // The SearchView is found by walking the whole window, since the search button adds it at
        // run time.
        SearchView search = find(reader.getWindow().getDecorView(), SearchView.class);
        search(search, list, "light", 3);
        TextView match = row(list, 0).findViewById(R.id.gtreadsAbomi);
        assertEquals(GEN_1_3, match.getText().toString());
        // "light" appears twice in Genesis 1:3, so the row carries two highlight spans.
        assertEquals(2, ((Spanned) match.getText()).getSpans(0, match.length(), BackgroundColorSpan.class).length);
        search(search, list, "light.", 1);
        // A single letter brings back all five verses instead of filtering, and so does the empty
        // query.
        search(search, list, "l", 5);
        search(search, list, "Spirit", 1);
        search(search, list, "", 5);

        reader.findViewById(R.id.numbers).performClick();
        // Toggling numbers reloads the list to five rows; searching afterwards still filters.
        list = verses(reader, 5);
        search(search, list, "darkness", 3);
    }

    @Test
    public void listenSpeaksChapterAndOneVerseWithTheSettings() throws Exception {
        // Speed 15 and voice 12 later show up as rate 150 and pitch 120, and the stored voice
        // entry supplies the voice name and its Spanish country.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_audio_lang", "es")
                .putString("pref_audio_voices", "es-es-x-eef-local;es_ES;400;200;false;[networkTimeoutMs]")
                .putInt("pref_audio_speed", 15).putInt("pref_audio_voice", 12).apply();
        BzrfwLeprous reader = reader(1, 1, 3, "Genesis");
        verses(reader, 5);
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech tts = engineStarted(TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("Genesis 1", spoken.get(0));
        assertTrue(spoken.contains("The Creation"));
        assertTrue(spoken.contains(GEN_1_3));
        // the header, the subheading and the five verses, then the empty closing utterance
        assertEquals(5 + 3, spoken.size());
        assertEquals("", spoken.get(5 + 2));
        assertEquals("es", shadowOf(tts).getCurrentLanguage().getLanguage());
        assertEquals("es-es-x-eef-local", shadowOf(tts).getCurrentVoice().getName());
        assertEquals("ES", shadowOf(tts).getCurrentVoice().getLocale().getCountry());
        // Rate and pitch are read from the engine's mParams bundle by reflection.
        android.os.Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(120, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        reader = reader(1, 1, 3, "Genesis");
        ListView list = verses(reader, 5);
        View row = row(list, 2);
        // onContextItemSelected reads the row from the item's menu info, so the RoboMenuItem is
        // overridden to return row 2, verse 3.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 2, list.getItemIdAtPosition(2));
        RoboMenuItem listen = new RoboMenuItem(R.id.listen) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        reader.onContextItemSelected(listen);
        // The one-verse listen starts a fresh engine, speaking the reference, the verse and an
        // empty utterance.
        tts = engineStarted(TextToSpeech.SUCCESS);
        spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("Genesis 1 3", spoken.get(0));
        assertEquals(GEN_1_3, spoken.get(1));
        assertEquals("", spoken.get(2));
        // a second listen on the ready engine reads the verse again
        reader.onContextItemSelected(listen);
        spoken = shadowOf(tts).getSpokenTextList();
        // The second listen reuses the ready engine without another init, appending at indexes 3
        // and 4.
        assertEquals("Genesis 1 3", spoken.get(3));
        assertEquals(GEN_1_3, spoken.get(4));
    }

    @Test
    public void listenAgainReadsTheChapterFromItsHeaderOrResumesAtTheNextVerse() throws Exception {
        BzrfwLeprous reader = reader(1, 1, 3, "Genesis");
        verses(reader, 5);
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech tts = engineStarted(TextToSpeech.SUCCESS);
        // the engine reads the chapter to its end
        shadowOf(Looper.getMainLooper()).idle();
        reader.findViewById(R.id.sound).performClick();
        assertEquals("Genesis 1", shadowOf(tts).getSpokenTextList().get(8));

        // the speech thread reports the header and the first two verses read, then Listen resumes
        Thread engine = new Thread(() -> {
            // Two Chapter utterances done means verses 1 and 2 were read, so the resume starts at
            // verse 3.
            for (String id : new String[] {"Header", "Silence", "Chapter", "Silence", "Silence", "Chapter", "Silence"}) {
                shadowOf(tts).getUtteranceProgressListener().onDone(id);
            }
        });
        engine.start();
        engine.join();
        reader.findViewById(R.id.sound).performClick();
        // The second reading filled indexes 8 to 15, so index 16 is the first resumed utterance,
        // Genesis 1:3.
        assertEquals(GEN_1_3, shadowOf(tts).getSpokenTextList().get(16));
    }

    @Test
    public void listenAfterTheExitDialogIsCancelledStartsTheEngineAgain() throws Exception {
        BzrfwLeprous reader = reader(1, 1, 3, "Genesis");
        verses(reader, 5);
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech first = engineStarted(TextToSpeech.SUCCESS);
        // The static prompt counter is set before Back, after which the test expects an exit
        // dialog.
        OverwhDaniel.exitPromptCount = 9;
        reader.onBackPressed();
        ShadowDialog.getLatestDialog().cancel();
        // Cancelling the exit dialog shuts the engine down.
        assertTrue(shadowOf(first).isShutdown());

        reader.findViewById(R.id.sound).performClick();
        TextToSpeech second = engineStarted(TextToSpeech.SUCCESS);
        // Listen after a shutdown builds a new engine and reads from the header again.
        assertNotSame(first, second);
        assertEquals("Genesis 1", shadowOf(second).getSpokenTextList().get(0));
    }

    @Test
    public void listenTellsWhenTheEngineFailsOnTheUiThread() throws Exception {
        BzrfwLeprous reader = reader(1, 1, 3, "Genesis");
        verses(reader, 5);
        String unavailable = reader.getResources().getStringArray(R.array.bsfknCreate)[0];
        reader.findViewById(R.id.sound).performClick();
        // An init error shows the first message of the array as a toast.
        engineStarted(TextToSpeech.ERROR);
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Thread engine = new Thread(() -> shadowOf(tts).getUtteranceProgressListener().onError("Chapter"));
        engine.start();
        engine.join();
        // An error reported on another thread shows no toast until the main looper runs, so the
        // toast is posted to the UI thread.
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
    }

    /** Home (as the splash opens it), then a tap on the book at that grid position. */
    private Intent bookFromHome(int position) throws Exception {
        // The Ref extra matches the intent splash sends; the wait for 66 books ensures the grid is
        // filled before tapping.
        Intent home = new Intent(app, RemaiShephat.class).putExtra("Ref", "Splash");
        GridView books = Robolectric.buildActivity(RemaiShephat.class, home).setup().get().findViewById(R.id.jcounteJoash);
        Host.await(() -> books.getCount() == 66, 5000);
        return tap(books, position);
    }

    private ExaminePrecept chapters(Intent intent) throws Exception {
        ExaminePrecept chapters = Robolectric.buildActivity(ExaminePrecept.class, intent).setup().get();
        GridView grid = chapters.findViewById(R.id.xavengerProgre);
        // Waits until the grid has at least one chapter; the empty-grid case builds its screen
        // directly instead.
        Host.await(() -> grid.getCount() > 0, 5000);
        return chapters;
    }

    /** The reader as ExaminePrecept and ChapterPicker open it. */
    private BzrfwLeprous reader(int book, int chapter, int count, String name) {
        return Robolectric.buildActivity(BzrfwLeprous.class, chapter(book, chapter, count, name)).setup().get();
    }

    private Intent chapter(int book, int chapter, int count, String name) {
        return new Intent(app, BzrfwLeprous.class).putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("ChapQuant", count).putExtra("BookName", name);
    }

    private static ListView verses(BzrfwLeprous reader, int count) throws Exception {
        ListView list = reader.findViewById(android.R.id.list);
        // Waits for an exact count, so callers must pass the number of rows they expect.
        Host.await(() -> list.getCount() == count, 5000);
        return list;
    }

    private static void search(SearchView search, ListView list, String query, int count) throws Exception {
        // Sets the query without submitting, so filtering comes from the text-change path.
        search.setQuery(query, false);
        Host.await(() -> list.getCount() == count, 5000);
    }

    /**
     * Depth-first search returning the first view of the type, or null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextToSpeech engineStarted(int status) {
        // Robolectric does not call onInit itself, so the test delivers the status to the newest
        // engine.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(status);
        return tts;
    }

    private Intent menu(ExaminePrecept grid, int id) {
        // Returns null when the item starts no activity.
        shadowOf(grid).clickMenuItem(id);
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent tap(GridView grid, int position) {
        // Renders the cell through the adapter because the click needs a view, then returns
        // whatever activity the click started.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getItemIdAtPosition(position));
        return shadowOf(app).getNextStartedActivity();
    }

    private static TextView cell(GridView grid, int position) {
        return (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.vgxjFall);
    }

    private static View row(ListView list, int position) {
        // A null convertView forces a fresh view that shows the adapter's current state without
        // any layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    /** A verse row's background, verse text and verse number colours. */
    private static int[] colors(View row) {
        // Casts the background to ColorDrawable, so a row with any other background throws here.
        return new int[] {((ColorDrawable) row.getBackground()).getColor(),
                ((TextView) row.findViewById(R.id.gtreadsAbomi)).getCurrentTextColor(),
                ((TextView) row.findViewById(R.id.wjonathPerfect)).getCurrentTextColor()};
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static TextView title(androidx.appcompat.app.AppCompatActivity activity) {
        // The title lives in the action bar's custom view, not in the activity layout.
        return activity.getSupportActionBar().getCustomView().findViewById(R.id.hcaptivNyqws);
    }

    /** Picks an item of the dialog on top. */
    private static void pick(int which) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        // Idles the main looper so that work posted by the click, such as starting or recreating
        // an activity, runs before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertChapter(Intent intent, int book, int chapter, int count) {
        assertEquals(BzrfwLeprous.class.getName(), intent.getComponent().getClassName());
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(chapter, intent.getIntExtra("Chap", 0));
        assertEquals(count, intent.getIntExtra("ChapQuant", 0));
    }

    private static void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down at (300, 300), a move halfway along at 20 ms and up at the full offset at 40 ms; dx
        // -400 ends at x = -100.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }
}
