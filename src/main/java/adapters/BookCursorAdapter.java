/*
 * Binds the book grid through plain SimpleCursorAdapter: each cursor column named in from is
 * written to the view id at the same index of to, with no per-row extra work.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * Book grid of the home screen: binds the book name column to the cell's TextView.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

    public BookCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    public static class ViewHolder {
    }
}
