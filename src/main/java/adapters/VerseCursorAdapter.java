/*
 * Inflates verse rows through SimpleCursorAdapter and attaches a holder to each new row once,
 * through the overridable createHolder, so a subclass decides the tag's type. Column binding from
 * the from/to arrays still happens in bindView for every row.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import jfa.biblia.offline.R;

/**
 * Verse rows of a chapter. The row root (a LinearLayout) carries the row's holder as its tag.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        // newView runs only for fresh rows. Recycled rows keep the tag set here, so createHolder
        // is not called again for them.
        row.setTag(createHolder(row));
        return row;
    }

    /** The tag of a new row; VerseAdapter gives its own holder type. */
    protected Object createHolder(View row) {
        ViewHolder holder = new ViewHolder();
        // Any id missing from the row layout leaves its field null, so callers check a field
        // before using it.
        holder.text = row.findViewById(R.id.iantesPesco);
        holder.number = row.findViewById(R.id.mgileadPerante);
        holder.heading = row.findViewById(R.id.ui_heading);
        holder.commentary = row.findViewById(R.id.ui_commentary);
        holder.note = row.findViewById(R.id.lprostitPisando);
        holder.menuIcon = row.findViewById(R.id.ui_menu);
        holder.shareIcon = row.findViewById(R.id.ui_share);
        return holder;
    }

    public static class ViewHolder {
        public TextView text, number, commentary, note, heading;
        public ImageView menuIcon, shareIcon;
    }
}
