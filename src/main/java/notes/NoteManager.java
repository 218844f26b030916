/*
 * Looks up a verse by id, loads any note stored for its book, chapter and verse number, and shows
 * an edit dialog titled with the reference. Save writes the edited text and Delete removes the
 * note by the id the database returns; both then hand off to notifySource. The context must be an
 * Activity, since notifySource reads its intent. The shared instance keeps the latest dialog for
 * release.
 */
package notes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.selvera.BibleDatabase;
import talvebex.bible.activities.NotesActivity;
import talvebex.bible.kqxffuthx.BzrfwLeprous;

/**
 * Note editor for one verse. Saving or deleting tells the reader (source 0) or the notes list
 * (source 2) through the "From" extra: 1 saved, 2 deleted; other sources only store the change.
 */
public class NoteManager {

    public static final NoteManager instance = new NoteManager();

    private AlertDialog dialog;

    private NoteManager() {
    }

    public void openNote(final Context context, int verseId, final int source) {
        final BibleDatabase bible = BibleDatabase.getInstance(context);

        // Chapter, verse number and libro are read into ints before the cursor is closed, and
        // every later lookup uses only those ints.
        Cursor verse = bible.getVerseById(verseId);
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int number = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        int libro = verse.getInt(verse.getColumnIndexOrThrow("libro"));
        verse.close();

        // Notes are keyed by the book number from getBookNumber, while libro itself still names
        // the book in the title.
        final int book = bible.getBookNumber(libro);
        String note = bible.getNote(book, chapter, number);

        final EditText input = new EditText(context);
        // Only the text before the first '|' goes into the editor; a note with no '|' appears
        // whole.
        if (note != null) {
            // getNote returns "text|date|_id".
            input.setText(note.split("\\|")[0]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(bible.getBookNameById(libro) + " " + chapter + ":" + number)
                .setView(input)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Save stores whatever the field holds, even an empty string.
                        bible.saveNote(book, chapter, number, input.getText().toString());
                        notifySource(context, source, 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        // Whether Delete appears is decided once, by whether a note existed when the dialog
        // opened.
        if (note != null) {
            builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // The note id is looked up at click time from the same book, chapter and verse
                    // number.
                    bible.deleteNote(bible.getNoteId(book, chapter, number));
                    notifySource(context, source, 2);
                }
            });
        }

        dialog = builder.show();
    }

    /**
     * Brings the calling screen back with its own extras and the "From" extra, so it reloads and
     * confirms, and a rebuild from this intent shows the same content.
     */
    private void notifySource(Context context, int source, int from) {
        // Example: a delete from source 2 starts NotesActivity with From 2, while a save from
        // source 0 starts the reader with From 1.
        Class<?> target;
        if (source == 0) {
            target = BzrfwLeprous.class;
        } else if (source == 2) {
            target = NotesActivity.class;
        } else {
            return;
        }

        Intent intent = new Intent(context, target);
        // The caller's extras go in first and From after, so this From replaces any From already
        // in the caller's intent.
        intent.putExtras(((Activity) context).getIntent());
        // With SINGLE_TOP, a target already on top of its task gets this intent through
        // onNewIntent instead of a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("From", from);
        context.startActivity(intent);
    }

    public void release() {
        // Does nothing when no dialog is held; the reference is cleared after dismissing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
