/*
 * Exercises the note editor from the Genesis 1 reader (BzrfwLeprous) and from NotesActivity. The
 * editor answers by starting its screen again. write() captures that intent and the test hands it
 * back with newIntent, which is the route a single-top activity takes. Results are checked both on
 * screen (snackbars, rows, clipboard) and in the notas table through Host.sql. The teardown resets
 * AppCompat's default night mode, which is process-wide static state and would otherwise carry
 * into the next test.
 */
package talvebex.bible.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import talvebex.bible.Host;
import talvebex.bible.R;
import talvebex.bible.kqxffuthx.BzrfwLeprous;

/** Notes written with the note editor (notes.NoteManager) in the reader and in the notes list. */
@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

    private Application app;
    /**
     * This is kept as a controller rather than an activity so that newIntent can deliver the
     * editor's answer to the same reader instance.
     */
    private ActivityController<BzrfwLeprous> reader;
    private ListView verses;

    @Before
    public void openGenesis1() throws Exception {
        app = Host.installWithDatabase();
        reader = Robolectric.buildActivity(BzrfwLeprous.class, Host.genesis1(app)).setup();
        verses = reader.get().findViewById(android.R.id.list);
        // Rows exist only once the list is laid out. The tests call getChildAt(0) and
        // getChildAt(2) and need those to be non-null.
        Host.await(() -> verses.getChildCount() > 0, 5000);
    }

    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @Test
    public void noteSavedInTheReaderIsListedWithItsDateAndOpensTheReader() throws Exception {
        Host.pick(verses.getChildAt(0), R.id.note);
        // The returned intent is delivered to the running reader, as a single-top relaunch would
        // deliver it.
        reader.newIntent(write("Creation", DialogInterface.BUTTON_POSITIVE, BzrfwLeprous.class));
        Host.awaitSnackbar(reader.get(), "Note saved");
        // a device rebuilds the screen (text size, night mode, rotation) from its current intent
        ListView rebuilt = Robolectric.buildActivity(BzrfwLeprous.class, reader.get().getIntent()).setup().get()
                .findViewById(android.R.id.list);
        // Five rows, the same verse count the provider returns for book 1, chapter 1.
        Host.await(() -> rebuilt.getCount() == 5, 5000);
        TextView note = verses.getChildAt(0).findViewById(R.id.kchildBabyl);
        // Both conditions are needed, because the note view can hold the text while still hidden.
        Host.await(() -> "Creation".contentEquals(note.getText()) && note.isShown(), 3000);
        // Item 7777 is the action whose pick puts the verse's note on the clipboard, as the next
        // line checks.
        Host.pick(verses.getChildAt(0), 7777);
        assertEquals("Creation", Host.clipboard(app));

        ListView rows = notes().get().findViewById(R.id.flivingGatekee);
        // The note row sits at position 1. The count of 2 also includes the row at position 0.
        Host.await(() -> rows.getCount() == 2, 5000);
        View row = rows.getChildAt(1);
        assertEquals("Genesis", ((TextView) row.findViewById(R.id.row_book)).getText().toString());
        assertEquals("\"Creation\"", ((TextView) row.findViewById(R.id.kchildBabyl)).getText().toString());
        // Only the parentheses are fixed, so the check does not depend on the clock.
        assertTrue(((TextView) row.findViewById(R.id.note_date)).getText().toString().matches("\\(.+\\)"));
        row.performClick();
        Intent verse = shadowOf(app).getNextStartedActivity();
        assertEquals(BzrfwLeprous.class.getName(), verse.getComponent().getClassName());
        assertEquals(1, verse.getIntExtra("Book", 0));
        assertEquals(1, verse.getIntExtra("Chap", 0));
        assertEquals(1, verse.getIntExtra("Ver", 0));
    }

    @Test
    public void editorUpdatesOrDeletesTheOneNoteAndTheListConfirms() throws Exception {
        // Position 2 is verse 3. The SQL below finds its note under book_number 10, chapter 1,
        // verse 3.
        Host.pick(verses.getChildAt(2), R.id.note);
        // a verse without a note offers no Delete
        assertEquals(View.GONE, editor().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // The returned intent is dropped because the reader is not used again in this test.
        write("First", DialogInterface.BUTTON_POSITIVE, BzrfwLeprous.class);
        ActivityController<NotesActivity> notes = notes();
        ListView rows = notes.get().findViewById(R.id.flivingGatekee);
        Host.await(() -> rows.getCount() == 2, 5000);

        Host.pick(rows.getChildAt(1), R.id.note);
        // Opening the editor on an existing note pre-fills the field with its text.
        assertEquals("First", Host.noteField(editor()).getText().toString());
        // Edited from the list, the editor brings back NotesActivity rather than the reader.
        Intent back = write("Second", DialogInterface.BUTTON_POSITIVE, NotesActivity.class);
        // Still one row, so saving over an existing note replaces it instead of adding a second
        // one.
        assertEquals("1", Host.sql("SELECT count(*) FROM notas"));
        assertEquals("Second", Host.sql("SELECT text FROM notas WHERE book_number = 10 AND chapter = 1 AND verse = 3"));
        notes.newIntent(back);
        Host.awaitSnackbar(notes.get(), "Note saved");
        TextView note = rows.getChildAt(1).findViewById(R.id.kchildBabyl);
        Host.await(() -> "\"Second\"".contentEquals(note.getText()), 3000);
        // Lets the "Note saved" snackbar leave before the delete shows its own.
        Host.awaitSnackbarGone(notes.get());

        // "mark" on an unmarked row opens the shared sheet; its note button opens the editor for this list
        Host.pick(rows.getChildAt(1), R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.kencouThan).performClick();
        // A null text types nothing. BUTTON_NEUTRAL is Delete, so write() expects From 2.
        notes.newIntent(write(null, DialogInterface.BUTTON_NEUTRAL, NotesActivity.class));
        // Host.sql yields null once the table has no row left.
        assertNull(Host.sql("SELECT text FROM notas"));
        Host.awaitSnackbar(notes.get(), "Note deleted");
        // Only the row at position 0 is left.
        Host.await(() -> rows.getCount() == 1, 3000);
    }

    /**
     * The editor is whichever dialog was shown last.
     */
    private static AlertDialog editor() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the text (if any) in the note editor, presses Save or Delete and returns the intent that brings the screen back. */
    private Intent write(String text, int button, Class<?> screen) throws Exception {
        Host.answerNote(text, button);
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null, 3000);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), back.getComponent().getClassName());
        // SINGLE_TOP makes the running screen receive the intent through onNewIntent instead of
        // being stacked as a new instance.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // Save reports From 1. Every other button is expected to report 2.
        assertEquals(button == DialogInterface.BUTTON_POSITIVE ? 1 : 2, back.getIntExtra("From", 0));
        return back;
    }

    private ActivityController<NotesActivity> notes() {
        // The menu click only records the start, so NotesActivity is built from the recorded
        // intent.
        shadowOf(reader.get()).clickMenuItem(R.id.notes);
        return Robolectric.buildActivity(NotesActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }
}
