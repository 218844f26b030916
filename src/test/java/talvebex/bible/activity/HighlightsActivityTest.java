/*
 * Marks Genesis 1 verses in the reader with colour swatches, then opens HighlightsActivity from
 * the reader's menu. It checks the list's rows, their row actions and the versiculos columns those
 * actions change. mark() taps a verse, picks a swatch in the sheet and waits until the reader row
 * shows that colour. highlights() opens the list and waits for an exact row count; that count also
 * covers the row at position 0, ahead of the marked verses. Colours are compared as ColorDrawable
 * ints, so each background involved must be a ColorDrawable.
 */
package talvebex.bible.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import talvebex.bible.Host;
import talvebex.bible.R;
import talvebex.bible.kqxffuthx.BzrfwLeprous;

/** The verses marked in the reader, listed in their colours, with the verse actions of this list. */
@RunWith(RobolectricTestRunner.class)
public class HighlightsActivityTest {

    private Application app;
    /**
     * A plain activity is enough here, because no intent is delivered back to the reader.
     */
    private Activity reader;
    private ListView verses;

    @Before
    public void openGenesis1() throws Exception {
        app = Host.installWithDatabase();
        reader = Robolectric.buildActivity(BzrfwLeprous.class, Host.genesis1(app)).setup().get();
        verses = reader.findViewById(android.R.id.list);
        Host.await(() -> verses.getChildCount() > 0, 5000);
    }

    @After
    public void dayMode() {
        // The default night mode is static, so it is reset between tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @Test
    public void highlightsListTheMarkedVersesInTheirColoursAndOpenTheReader() throws Exception {
        int yellow = mark(0, R.id.yellow);
        int violet = mark(2, R.id.violet);
        // Two marked verses plus the row at position 0 give 3.
        ListView rows = highlights(3);
        // Item ids are the verses' ids: 1 and 3 for the two marked verses, matching _id in
        // versiculos.
        assertEquals(1, rows.getItemIdAtPosition(1));
        assertEquals(3, rows.getItemIdAtPosition(2));
        assertEquals(yellow, background(rows.getChildAt(1)));
        assertEquals(violet, background(rows.getChildAt(2)));

        // Row 2 is the violet verse 3, so the reader opens on 1:1:3 with the book name attached.
        rows.getChildAt(2).performClick();
        Intent verse = shadowOf(app).getNextStartedActivity();
        assertEquals(BzrfwLeprous.class.getName(), verse.getComponent().getClassName());
        assertEquals(1, verse.getIntExtra("Book", 0));
        assertEquals(1, verse.getIntExtra("Chap", 0));
        assertEquals(3, verse.getIntExtra("Ver", 0));
        assertEquals("Genesis", verse.getStringExtra("BookName"));
    }

    @Test
    public void favouriteTogglesBisAndUnmarkDropsTheVerse() throws Exception {
        mark(0, R.id.blue);
        ListView rows = highlights(2);
        // The same view is checked after later reloads. The assertions below rely on the list
        // keeping this row view.
        TextView note = rows.getChildAt(1).findViewById(R.id.kchildBabyl);
        // a note written here shows from the reload that the favourite's toggle starts
        Host.pick(rows.getChildAt(1), R.id.note);
        Host.answerNote("Beginning", DialogInterface.BUTTON_POSITIVE);
        Host.pick(rows.getChildAt(1), R.id.fav);
        // The fav action writes the bis column straight away.
        assertEquals("1", Host.sql("SELECT bis FROM versiculos WHERE _id = 1"));
        // The long-press menu switches the favourite item's title once bis is set.
        assertEquals("Remove from favorites", Host.item(Host.longPress(rows.getChildAt(1)), R.id.fav).getTitle());
        Host.await(() -> note.isShown(), 3000);
        // Item 7777 copies the note, which is present now.
        Host.pick(rows.getChildAt(1), 7777);
        assertEquals("Beginning", Host.clipboard(app));

        // the note deleted, the row drawn again keeps no hidden note to copy
        Host.pick(rows.getChildAt(1), R.id.note);
        // BUTTON_NEUTRAL deletes the note; the second fav pick then clears bis and reloads the
        // rows.
        Host.answerNote(null, DialogInterface.BUTTON_NEUTRAL);
        Host.pick(rows.getChildAt(1), R.id.fav);
        assertEquals("0", Host.sql("SELECT bis FROM versiculos WHERE _id = 1"));
        Host.await(() -> !note.isShown(), 3000);
        // With no note, the long-press menu no longer offers item 7777 at all.
        assertNull(Host.item(Host.longPress(rows.getChildAt(1)), 7777));

        Host.pick(rows.getChildAt(1), R.id.copycom);
        assertEquals("The opening verse names God as the maker of all that exists, before any other event is told.",
                Host.clipboard(app));
        // WhatsApp is made installed so the share action has a package to target.
        Host.installWhatsApp(app);
        Host.pick(rows.getChildAt(1), R.id.whats);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Intent.ACTION_SEND, send.getAction());

        // The mark action on an already marked row clears the mark, and the row leaves the list.
        Host.pick(rows.getChildAt(1), R.id.mark);
        assertEquals("0", Host.sql("SELECT mark FROM versiculos WHERE _id = 1"));
        Host.await(() -> rows.getCount() == 1, 3000);
    }

    /** Taps the reader's verse row, picks the colour in the sheet and returns that colour once the row shows it. */
    private int mark(int position, int swatch) throws Exception {
        // performItemClick passes the same view, position and id that a real tap gives the list's
        // listener.
        verses.performItemClick(verses.getChildAt(position), position, verses.getItemIdAtPosition(position));
        View colour = ShadowDialog.getLatestDialog().findViewById(swatch);
        colour.performClick();
        // The swatch's own background is the colour the row is expected to take.
        int value = background(colour);
        Host.await(() -> background(verses.getChildAt(position)) == value, 3000);
        return value;
    }

    private ListView highlights(int count) throws Exception {
        // The menu click only records the start, so the list is built from the recorded intent.
        shadowOf(reader).clickMenuItem(R.id.highlighted);
        Activity list = Robolectric.buildActivity(HighlightsActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ListView rows = list.findViewById(R.id.flivingGatekee);
        Host.await(() -> rows.getCount() == count, 5000);
        return rows;
    }

    private static int background(View view) {
        // A background that is not a ColorDrawable fails here with a ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
