/*
 * Shows a dialog listing chapters 1 to chapterCount of one book. A pick stores the chapter as text
 * under "last" plus the book name, which AppHelper.getLastChapter reads back, then starts the
 * reader with the book id, chapter, chapter count and name, and finishes the caller, so the
 * context must be an Activity.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import talvebex.bible.gainshomer.AppHelper;
import talvebex.bible.kqxffuthx.BzrfwLeprous;

/**
 * Chapter list of one book; a pick opens the reader on that chapter in place of the caller.
 */
public class ChapterPicker {

    /**
     * The one shared instance holds only the dialog from the latest show; a second show replaces
     * that reference without dismissing the first dialog.
     */
    public static final ChapterPicker instance = new ChapterPicker();

    private AlertDialog dialog;

    private ChapterPicker() {
    }

    public void show(final Context context, final int bookId, final int chapterCount, final String bookName) {
        String[] chapters = new String[chapterCount];
        // Labels are 1-based, so index 0 shows "1"; a count of 0 gives an empty list.
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setItems(chapters, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is the 0-based row, so row 4 is chapter 5.
                        int chapter = which + 1;
                        AppHelper.INSTANCE.getPreferences(context).edit()
                                .putString("last" + bookName, String.valueOf(chapter)).apply();

                        Intent intent = new Intent(context, BzrfwLeprous.class);
                        intent.putExtra("Book", bookId);
                        intent.putExtra("Chap", chapter);
                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("BookName", bookName);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    /**
     * Does nothing when no dialog is held; after dismissing it clears the reference, so a second
     * call does nothing.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
