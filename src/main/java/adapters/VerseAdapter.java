/*
 * Reuses VerseCursorAdapter's row setup but tags each row with its own holder type, for lists that
 * show a verse with its book, chapter and number. Code reading the tag must cast it to
 * VerseAdapter.ViewHolder, not to the base class holder.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jfa.biblia.offline.R;

/**
 * Verse rows of the favourites, notes and marked lists: the verse with its book, chapter and
 * number. listType is 0 favourites, 1 marked, 2 notes.
 */
public class VerseAdapter extends VerseCursorAdapter {

    /**
     * Public and final: set once per adapter and readable by whoever holds the adapter.
     */
    public final int listType;

    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int listType) {
        super(context, layout, c, from, to, flags);
        this.listType = listType;
    }

    @Override
    protected Object createHolder(View row) {
        ViewHolder holder = new ViewHolder();
        // Chained assignment: both fields refer to the same TextView, as do the other paired
        // fields below, so text set through either name lands in the same view.
        holder.text = holder.textView = row.findViewById(R.id.iantesPesco);
        holder.numberView = row.findViewById(R.id.eabatiaPobre);
        holder.chapterView = row.findViewById(R.id.ipnqhzMajesta);
        holder.bookName = holder.bookView = row.findViewById(R.id.ui_book);
        holder.commentView = holder.commentaryView = row.findViewById(R.id.ui_commentary);
        holder.referenceView = holder.noteTextView = row.findViewById(R.id.lprostitPisando);
        holder.optionsButton = holder.menuButton = row.findViewById(R.id.ui_menu);
        // findViewById returns null for an id the row layout lacks, so any holder field may be
        // null for a layout without that view.
        holder.shareButton = row.findViewById(R.id.ui_share);
        return holder;
    }

    /**
     * The screens name the same views differently; each group below is one view.
     * "numero" (verse number): numberView. "capitulo" (shown as "N:"): chapterView. Commentary:
     * commentaryView, commentView. User note: noteTextView, referenceView.
     */
    public static class ViewHolder {
        public TextView text, textView;
        public TextView numberView;
        public TextView chapterView;
        public TextView bookView, bookName;
        public TextView commentaryView, commentView;
        public TextView noteTextView, referenceView;
        public ImageView menuButton, optionsButton, shareButton;
    }
}
