/*
 * Binds verse cursor rows through SimpleCursorAdapter, which fills the views named in the to
 * array, and caches each new row's views in a RowHolder tag so code that handles the rows reaches
 * them without looking them up again. Only newly inflated rows get a holder; a recycled row keeps
 * the one made at its creation. The listKind given at construction is kept for the list screens.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import talvebex.bible.R;

/**
 * Cursor adapter for verse rows. Each new row gets a RowHolder tag with the row's views; views
 * missing from the row layout stay null.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /** Set by the list screens: 0 favourites, 1 highlights, 2 notes; the reader gives none. */
    private final int listKind;

    public VerseCursorAdapter(Context ctx, int layout, Cursor c, String[] from, int[] to, int flags) {
        // A caller that gives no kind gets kind 0.
        this(ctx, layout, c, from, to, flags, 0);
    }

    public VerseCursorAdapter(Context ctx, int layout, Cursor c, String[] from, int[] to, int flags, int listKind) {
        super(ctx, layout, c, from, to, flags);
        this.listKind = listKind;
    }

    @Override
    public View newView(Context ctx, Cursor c, ViewGroup parent) {
        View view = super.newView(ctx, c, parent);

        RowHolder rowHolder = new RowHolder();
        rowHolder.verseText = view.findViewById(R.id.gtreadsAbomi);
        rowHolder.verseNumber = view.findViewById(R.id.ver_num);
        // Row layouts put the verse number under one of two ids; the second is tried only when the
        // first is absent, so a layout with both uses ver_num.
        if (rowHolder.verseNumber == null) {
            rowHolder.verseNumber = view.findViewById(R.id.wjonathPerfect);
        }
        rowHolder.chapterNumber = view.findViewById(R.id.ver_chap);
        rowHolder.bookName = view.findViewById(R.id.row_book);
        rowHolder.commentary = view.findViewById(R.id.row_commentary);
        rowHolder.notes = view.findViewById(R.id.kchildBabyl);
        rowHolder.subheadingText = view.findViewById(R.id.row_subheading);
        rowHolder.moreButton = view.findViewById(R.id.row_more);
        rowHolder.facebookButton = view.findViewById(R.id.row_share);
        // Tagging once per inflation means these lookups are not repeated when SimpleCursorAdapter
        // reuses the row for another cursor position.
        view.setTag(rowHolder);

        return view;
    }

    /**
     * The views of one verse row.
     */
    public static class RowHolder {
        public TextView verseText;
        public TextView verseNumber;
        public TextView chapterNumber;
        public TextView bookName;
        public TextView commentary;
        public TextView notes;
        public TextView subheadingText;
        public ImageView moreButton;
        public ImageView facebookButton;
    }
}
