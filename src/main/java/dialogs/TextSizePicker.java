package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import talvebex.bible.gainshomer.AppHelper;

/**
 * Text size choice 0..9, read by the screens as the scale "1.N"; a pick stores it in "fontSize"
 * and rebuilds the calling screen.
 */
public class TextSizePicker {

    public static final TextSizePicker instance = new TextSizePicker();

    private AlertDialog dialog;

    private TextSizePicker() {
    }

    /**
     * The verse and chapter arguments are those of the calling screen, which keeps its own intent
     * when it is rebuilt.
     */
    public void show(final Context context, int verse, int bookId, int chapter, int chapterCount, String bookName, int daily) {
        String[] sizes = new String[10];
        for (int i = 0; i < sizes.length; i++) {
            // Index i is labelled 100 + 10·i percent, matching the scale "1.i": index 3 shows
            // "130%" and gives 1.3.
            sizes[i] = (100 + i * 10) + "%";
        }
        // The stored index is preselected; with nothing stored, 100% is.
        int current = AppHelper.INSTANCE.getPreferences(context).getInt("fontSize", 0);

        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(sizes, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The index is stored, not the percent, e.g. "150%" stores 5.
                        AppHelper.INSTANCE.getPreferences(context).edit().putInt("fontSize", which).apply();
                        d.dismiss();
                        ((Activity) context).recreate();
                    }
                })
                .show();
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
