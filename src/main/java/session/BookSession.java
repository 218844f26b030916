/*
 * Shows a single-choice dialog of all books with the given book checked. Names come from the
 * database by id, from 1 to getBookCount(). A pick dismisses the dialog, starts the chapter grid
 * with the 1-based book id and its name, and finishes the caller, so the context must be an
 * Activity. close dismisses whatever dialog is held.
 */
package session;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.selvera.BibleDatabase;
import talvebex.bible.kqxffuthx.ExaminePrecept;

/**
 * Book list; a pick opens the chapter grid of that book in place of the caller.
 */
public class BookSession {

    public static final BookSession INSTANCE = new BookSession();

    private AlertDialog dialog;

    private BookSession() {
    }

    public void open(final Context context, Integer bookId) {
        BibleDatabase bible = BibleDatabase.getInstance(context);
        // libros._id runs 1..count in canonical order.
        final String[] books = new String[bible.getBookCount()];
        // Row i holds the book whose id is i + 1.
        for (int i = 0; i < books.length; i++) {
            books[i] = bible.getBookNameById(i + 1);
        }

        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(books, bookId - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        Intent intent = new Intent(context, ExaminePrecept.class);
                        // which + 1 turns the row back into the book id, and books[which] passes
                        // the same name the row showed.
                        intent.putExtra("Book", which + 1);
                        intent.putExtra("BookName", books[which]);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
