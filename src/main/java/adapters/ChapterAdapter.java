/*
 * Extends SimpleCursorAdapter's column-to-view binding with a cached handle. Each newly inflated
 * chapter cell gets a holder that points at its chapter-number TextView, so code reusing the cell
 * can read the view from the tag instead of searching the hierarchy.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import jfa.biblia.offline.R;

/**
 * Chapter grid of one book. Each cell carries a ChapterViewHolder as its tag.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    public ChapterAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // super inflates the layout, and bindView still fills the from/to columns on every bind;
        // the holder is only created here, once per new cell.
        View view = super.newView(context, cursor, parent);
        ChapterViewHolder holder = new ChapterViewHolder();
        holder.chapterText = view.findViewById(R.id.chapter_number);
        view.setTag(holder);
        return view;
    }

    public static class ChapterViewHolder {
        public TextView chapterText;
    }
}
