/*
 * Drives the Genesis 1 reader under Robolectric. Each test starts from the book's chapter grid,
 * taps chapter 1 and builds the reader from the intent that tap starts. It then acts on verse rows
 * by tap (the colour sheet) or by long-press (the context menu), and checks the outcome in the
 * versiculos and notas tables, the clipboard, the started intents and the snackbars. The fields
 * reader and list are set before every test, and tap, sheet and background all index list's
 * visible children, so position 0 is verse 1. The favourites tests open that screen from the
 * reader's menu, where row 0 is a header.
 */
package talvebex.bible.kqxffuthx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.HashSet;
import java.util.Set;

import app.selvera.BibleDatabase;
import talvebex.bible.Host;
import talvebex.bible.R;

/** Verse actions in the reader and the favourites list, on Genesis 1 of the shipped bible.db. */
@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest {

    /**
     * Ten swatch ids in the colour sheet. The first test taps each one and expects a distinct mark
     * code for each, so adding a swatch means adding it here and raising the count of 10 checked
     * at the end.
     */
    private static final int[] SWATCHES = {R.id.gray, R.id.blue, R.id.pink, R.id.skyblue, R.id.marineblue,
            R.id.yellow, R.id.orange, R.id.violet, R.id.green, R.id.brown};

    /**
     * Text of the verse with _id 3, which sits at list position 2; copies and speech are checked
     * against it.
     */
    private static final String LIGHT = "And God said, Let there be light: and there was light.";

    private Application app;
    private Activity reader;
    private ListView list;

    @Before
    public void openGenesis1() throws Exception {
        // Runs anew before every test, so each test reads the database as this call leaves it.
        app = Host.installWithDatabase();
        // the book grid's tap on Genesis, then the chapter grid's tap on chapter 1
        Intent book = new Intent(app, ExaminePrecept.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        GridView chapters = Robolectric.buildActivity(ExaminePrecept.class, book).setup().get()
                .findViewById(R.id.xavengerProgre);
        // The chapter grid fills asynchronously, so it is awaited before its first cell is tapped.
        Host.await(() -> chapters.getChildCount() > 0, 5000);
        chapters.performItemClick(chapters.getChildAt(0), 0, chapters.getItemIdAtPosition(0));
        // The tap only starts an intent; the next started intent is built into a real activity
        // here, and open waits until its verse rows exist.
        reader = open(shadowOf(app).getNextStartedActivity());
        list = reader.findViewById(android.R.id.list);
    }

    @After
    public void dayMode() {
        // The default night mode is process-wide and outlives each activity, so it is set back to
        // unspecified after every test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @Test
    public void tapMarksVerseInEachSheetColourAndTapAgainUnmarks() throws Exception {
        // Collects each swatch's stored code; HashSet.add returns false on a repeat, which fails
        // the assertion below.
        Set<String> codes = new HashSet<>();
        for (int swatch : SWATCHES) {
            View colour = sheet(0).findViewById(swatch);
            // The swatch's own background colour is the colour the marked row is expected to take.
            int value = ((ColorDrawable) colour.getBackground()).getColor();
            colour.performClick();
            // The row repaints only after the mark is stored, so waiting on its colour comes
            // before reading the mark column.
            Host.await(() -> background(0) == value, 3000);
            String code = Host.sql("SELECT mark FROM versiculos WHERE _id = 1");
            // every colour has its own code, from 2 on
            assertTrue(code, Integer.parseInt(code) > 1 && codes.add(code));
            Host.awaitSnackbar(reader, "Verse highlighted");

            // The next snackbar is looked for only once this one is gone, so the message found
            // belongs to the unmark.
            Host.awaitSnackbarGone(reader);
            // A plain tap on a marked verse clears the mark instead of opening the sheet, as the
            // expected mark of "0" shows.
            tap(0);
            Host.await(() -> "0".equals(Host.sql("SELECT mark FROM versiculos WHERE _id = 1")), 3000);
            Host.awaitSnackbar(reader, "Highlight removed");
            Host.await(() -> background(0) != value, 3000);
            Host.awaitSnackbarGone(reader);
        }
        assertEquals(10, codes.size());

        // a colour toggled again on a coloured verse clears it
        BibleDatabase database = BibleDatabase.getInstance(app);
        // Called directly on verse 1: the first call with code 6 returns true and sets it, and the
        // second call with the same code returns false and leaves mark at 0.
        assertTrue(database.toggleMark("1", 6));
        assertFalse(database.toggleMark("1", 6));
        assertEquals("0", Host.sql("SELECT mark FROM versiculos WHERE _id = 1"));
    }

    @Test
    public void sheetFavouritesCopiesSharesAndOpensTheImage() throws Exception {
        // Each action opens its own sheet through sheet(2), which waits for a dialog newer than
        // the last one.
        sheet(2).findViewById(R.id.scountInsul).performClick();
        Host.awaitSnackbar(reader, "Added to favorites");
        assertEquals("1", Host.sql("SELECT bis FROM versiculos WHERE _id = 3"));
        Host.awaitSnackbarGone(reader);
        // Adding and removing use different ids (scountInsul, then txt_favorites), and both flip
        // bis on the same verse.
        sheet(2).findViewById(R.id.txt_favorites).performClick();
        Host.awaitSnackbar(reader, "Removed from favorites");
        assertEquals("0", Host.sql("SELECT bis FROM versiculos WHERE _id = 3"));

        sheet(2).findViewById(R.id.jesptLette).performClick();
        assertEquals(LIGHT, Host.clipboard(app));

        // Sharing goes through a chooser; assertShared unwraps the ACTION_SEND inside it.
        sheet(2).findViewById(R.id.gtrulyNwtjg).performClick();
        assertShared(shadowOf(app).getNextStartedActivity(), "Genesis 1:3");

        sheet(2).findViewById(R.id.pprevaiKpbie).performClick();
        assertImage(shadowOf(app).getNextStartedActivity(), 3);
    }

    @Test
    public void longPressActsOnThePressedVerse() throws Exception {
        // Picking copycom on verse 1 puts a commentary sentence on the clipboard, not the verse
        // text.
        Host.pick(list.getChildAt(0), R.id.copycom);
        assertEquals("The opening verse names God as the maker of all that exists, before any other event is told.",
                Host.clipboard(app));
        Host.pick(list.getChildAt(2), R.id.copy);
        assertTrue(Host.clipboard(app).startsWith("\"" + LIGHT + "\" Genesis 1:3"));
        // Verse 2's menu has no copycom item, unlike verse 1's.
        assertNull(Host.item(Host.longPress(list.getChildAt(1)), R.id.copycom));
        Host.pick(list.getChildAt(2), R.id.share);
        assertShared(shadowOf(app).getNextStartedActivity(), "Genesis 1:3");
        Host.pick(list.getChildAt(2), R.id.share_as_img);
        assertImage(shadowOf(app).getNextStartedActivity(), 3);
        Host.pick(list.getChildAt(2), R.id.face);
        assertFacebook(shadowOf(app).getNextStartedActivity(), "Genesis 1:3");
        Host.pick(list.getChildAt(2), R.id.listen);
        // Speech waits for the engine's init callback, so SUCCESS is fired by hand before the
        // verse is expected among the spoken text.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(tts).getSpokenTextList().contains(LIGHT));

        Host.pick(list.getChildAt(2), R.id.fav);
        assertEquals("1", Host.sql("SELECT bis FROM versiculos WHERE _id = 3"));
        // Once the verse is a favourite, the same menu item's title switches to the removal
        // wording.
        assertEquals("Remove from favorites", Host.item(Host.longPress(list.getChildAt(2)), R.id.fav).getTitle().toString());

        // The WhatsApp item is absent until a package for it is installed; after that, the send
        // intent names that package directly.
        assertNull(Host.item(Host.longPress(list.getChildAt(2)), R.id.whats));
        Host.installWhatsApp(app);
        Host.pick(list.getChildAt(2), R.id.whats);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:3"));
    }

    @Test
    public void longPressMarkReadsThePressedRow() throws Exception {
        // Marks verse 1 yellow so that the next two menus show opposite titles for the mark item.
        View yellow = sheet(0).findViewById(R.id.yellow);
        yellow.performClick();
        Host.await(() -> background(0) == ((ColorDrawable) yellow.getBackground()).getColor(), 3000);
        assertEquals("Remove highlight", Host.item(Host.longPress(list.getChildAt(0)), R.id.mark).getTitle());
        assertEquals("Highlight", Host.item(Host.longPress(list.getChildAt(1)), R.id.mark).getTitle());

        // favourite verse 2, then long-press it at once: the reload lands while the menu shows and
        // redraws the rows, which leaves the cursor on another row (verse 1, marked)
        CursorAdapter verses = (CursorAdapter) list.getAdapter();
        // The cursor shown now, kept so the wait can detect the reload that favouriting triggers.
        Cursor shown = verses.getCursor();
        Host.pick(list.getChildAt(1), R.id.fav);
        // The menu is opened on verse 2 before the reload lands, and the wait then lets the new
        // cursor arrive and layout settle while the menu is still up.
        AlertDialog menu = Host.longPress(list.getChildAt(1));
        Host.await(() -> verses.getCursor() != shown && !list.isLayoutRequested(), 3000);
        // Mark has to act on verse 2, the pressed row, even though the cursor now sits on verse 1.
        // Verse 2 is unmarked, so a colour sheet distinct from the menu opens, and green stores a
        // nonzero mark on _id 2. Reading verse 1 instead would have offered to remove a highlight.
        Host.choose(menu, R.id.mark);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotEquals(menu, sheet);
        sheet.findViewById(R.id.green).performClick();
        assertNotEquals("0", Host.sql("SELECT mark FROM versiculos WHERE _id = 2"));

        Host.awaitSnackbarGone(reader);
        // Verse 1 is still yellow, so mark from its menu removes the highlight.
        Host.pick(list.getChildAt(0), R.id.mark);
        Host.awaitSnackbar(reader, "Highlight removed");
        assertEquals("0", Host.sql("SELECT mark FROM versiculos WHERE _id = 1"));
    }

    @Test
    public void favouritesListTheFavouredVersesAndOpenTheReaderAtOne() throws Exception {
        // Favourites the verses at positions 2 and 4, which have _ids 3 and 5.
        Host.pick(list.getChildAt(2), R.id.fav);
        Host.pick(list.getChildAt(4), R.id.fav);
        // a title header, then exactly the verses whose bis is set
        ListView rows = favourites(3);
        // The item ids are the verse _ids, so rows 1 and 2 hold verses 3 and 5.
        assertEquals(3, rows.getItemIdAtPosition(1));
        assertEquals(5, rows.getItemIdAtPosition(2));

        // Tapping the first verse row starts the reader with book, chapter, verse and the extras
        // checked below.
        rows.getChildAt(1).performClick();
        Intent verse = shadowOf(app).getNextStartedActivity();
        assertEquals(1, verse.getIntExtra("Book", 0));
        assertEquals(1, verse.getIntExtra("Chap", 0));
        assertEquals(3, verse.getIntExtra("Ver", 0));
        assertEquals(3, verse.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", verse.getStringExtra("BookName"));
        // Building the reader from this intent and waiting for its rows shows that these extras
        // are enough to load it.
        open(verse);
    }

    @Test
    public void favouritesActOnTheirRowsAndForgetADeletedNote() throws Exception {
        // With verses 1 and 2 favourited, the list is the header plus two rows, and row 1 is verse
        // 1.
        Host.pick(list.getChildAt(0), R.id.fav);
        Host.pick(list.getChildAt(1), R.id.fav);
        ListView rows = favourites(3);
        Host.pick(rows.getChildAt(1), R.id.share);
        assertShared(shadowOf(app).getNextStartedActivity(), "Genesis 1:1");
        // "mark" on an unmarked row opens the shared sheet, whose taps reach this screen
        Host.pick(rows.getChildAt(1), R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.gtrulyNwtjg).performClick();
        assertShared(shadowOf(app).getNextStartedActivity(), "Genesis 1:1");

        // a note written here is stored at once and shown from the next reload on
        Host.pick(rows.getChildAt(1), R.id.note);
        Host.answerNote("Beginning", DialogInterface.BUTTON_POSITIVE);
        // The note reaches notas at once, before any reload of the list.
        Host.await(() -> "Beginning".equals(Host.sql("SELECT text FROM notas WHERE book_number = 10 AND verse = 1")), 3000);
        // Marking green reloads the list, and the wait on the row colour confirms the redraw that
        // now carries the note.
        Host.pick(rows.getChildAt(1), R.id.mark);
        View green = ShadowDialog.getLatestDialog().findViewById(R.id.green);
        green.performClick();
        int value = ((ColorDrawable) green.getBackground()).getColor();
        Host.await(() -> ((ColorDrawable) rows.getChildAt(1).getBackground()).getColor() == value, 3000);
        // Item 7777 on the redrawn row puts the stored note text on the clipboard.
        Host.pick(rows.getChildAt(1), 7777);
        assertEquals("Beginning", Host.clipboard(app));

        // the note deleted here, the row drawn again keeps no hidden note to copy
        Host.pick(rows.getChildAt(1), R.id.note);
        // The neutral button with no text deletes the note and leaves notas with no text to read.
        Host.answerNote(null, DialogInterface.BUTTON_NEUTRAL);
        Host.await(() -> Host.sql("SELECT text FROM notas") == null, 3000);
        // Mark on the green row removes the highlight and redraws it; after that redraw, the menu
        // must lack item 7777.
        Host.pick(rows.getChildAt(1), R.id.mark);
        Host.await(() -> ((ColorDrawable) rows.getChildAt(1).getBackground()).getColor() != value, 3000);
        assertNull(Host.item(Host.longPress(rows.getChildAt(1)), 7777));
        // Unfavouriting verse 1 leaves the header plus verse 2.
        Host.pick(rows.getChildAt(1), R.id.fav);
        Host.await(() -> rows.getCount() == 2, 3000);
    }

    /**
     * Builds the reader from a started intent and waits up to 5 s for verse rows. It is used both
     * before every test and to check that a favourite's intent opens.
     */
    private Activity open(Intent intent) throws Exception {
        Activity reader = Robolectric.buildActivity(BzrfwLeprous.class, intent).setup().get();
        ListView verses = reader.findViewById(android.R.id.list);
        Host.await(() -> verses.getChildCount() > 0, 5000);
        return reader;
    }

    private static void assertShared(Intent chooser, String reference) {
        // The chooser wraps the real send intent, which carries a fixed subject and text that
        // contains the reference.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("A verse from the Bible", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(reference));
    }

    /** The Facebook SDK's ShareDialog opens its FacebookActivity with the verse as the quote. */
    private static void assertFacebook(Intent dialog, String reference) {
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        String quote = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params")
                .getString("quote");
        assertTrue(quote, quote.contains(reference));
    }

    /**
     * The image screen receives book name, book id, chapter and verse as separate extras.
     */
    private static void assertImage(Intent image, int verse) {
        assertEquals(ChoiceSpread.class.getName(), image.getComponent().getClassName());
        assertEquals("Genesis", image.getStringExtra("b_name"));
        assertEquals(1, image.getIntExtra("b_id", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));
        assertEquals(verse, image.getIntExtra("v_number", 0));
    }

    /**
     * Picks the favourites item in the reader's menu, builds the screen it starts, and waits up to
     * 5 s for count rows, header included.
     */
    private ListView favourites(int count) throws Exception {
        shadowOf(reader).clickMenuItem(R.id.favorites);
        Activity favourites = Robolectric.buildActivity(PeopleAccepte.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ListView rows = favourites.findViewById(R.id.flivingGatekee);
        Host.await(() -> rows.getCount() == count, 5000);
        return rows;
    }

    private void tap(int position) {
        // Passes the row's view, position and id as a real tap would. Positions count visible
        // children, so they match verse positions only while the list is scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private Dialog sheet(int position) throws Exception {
        // Keeps the latest dialog from before the tap so the wait can tell the new sheet from an
        // older one; otherwise a sheet left over from an earlier action could be returned.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(position);
        Host.await(() -> ShadowDialog.getLatestDialog() != before, 2000);
        return ShadowDialog.getLatestDialog();
    }

    private int background(int position) {
        // Casts the row background to ColorDrawable, which also holds for unmarked rows, since the
        // first test reads it again after unmarking.
        return ((ColorDrawable) list.getChildAt(position).getBackground()).getColor();
    }
}
