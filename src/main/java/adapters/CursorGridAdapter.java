/*
 * Binds cursor columns into grid cells through SimpleCursorAdapter, and tags each freshly inflated
 * cell with a holder, so later code can reach the cell's text view from the tag without searching
 * the cell again.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Cursor adapter for grid cells. Each new cell gets a ViewHolder tag holding its first bound
 * TextView.
 */
public class CursorGridAdapter extends SimpleCursorAdapter {

    public CursorGridAdapter(Context ctx, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(ctx, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context ctx, Cursor c, ViewGroup parent) {
        View view = super.newView(ctx, c, parent);

        ViewHolder viewHolder = new ViewHolder();
        // mTo[0] is the first view id given in the to array; if the cell layout lacks that id,
        // findViewById returns null and the holder keeps null.
        viewHolder.textView = view.findViewById(mTo[0]);
        view.setTag(viewHolder);

        return view;
    }

    public static class ViewHolder {
        public TextView textView;
    }

    public interface Listener {
    }
}
