/*
 * Builds the chapter picker in code: a title over a five-column GridView inside a bottom sheet.
 * The last chapter read in the book is read once from preferences under "last" plus bookName, and
 * the adapter highlights it. A tap stores the new chapter under the same key, closes the sheet and
 * hands off to ActionHelper.openChapter. Only one sheet is kept in the dialog field, and show
 * closes any earlier one first.
 */
package sheets;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import helpers.ActionHelper;
import jfa.biblia.offline.R;

/**
 * Chapter picker of the reader: a bottom sheet with the chapters 1..count of the current book.
 * A pick opens that chapter in a new reader.
 */
public final class ChaptersSheet {

    public static final ChaptersSheet INSTANCE = new ChaptersSheet();

    private BottomSheetDialog dialog;

    private ChaptersSheet() {
    }

    public void show(final Context context, final int book, final int chapterCount, final String bookName) {
        close();
        final SharedPreferences prefs = ActionHelper.INSTANCE.getPreferences(context);
        // Stored as a string. Null means no chapter has been read yet, so no cell is highlighted.
        final String last = prefs.getString("last" + bookName, null);
        List<String> chapters = new ArrayList<>();
        // Labels run from "1" to chapterCount. A count of zero or less leaves the grid empty.
        for (int i = 1; i <= chapterCount; i++) chapters.add(String.valueOf(i));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 12dp converted to pixels, for example 36 at density 3.0. Half of it spaces the cells.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(bookName);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, pad);
        content.addView(title);

        final GridView grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setVerticalSpacing(pad / 2);
        grid.setHorizontalSpacing(pad / 2);
        // Lets the grid take part in nested scrolling, so the bottom sheet can coordinate its drag
        // with the grid's scrolling.
        ViewCompat.setNestedScrollingEnabled(grid, true);
        grid.setAdapter(new ArrayAdapter<String>(context, R.layout.item_chapter, R.id.chapter_number, chapters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = super.getView(position, convertView, parent);
                TextView tv = cell.findViewById(R.id.chapter_number);
                // The last chapter read in this book is shown as in the chapters screen.
                boolean current = String.valueOf(position + 1).equals(last);
                // Background and colour are set on every cell, highlighted or not, because a
                // recycled view would otherwise keep its previous styling.
                tv.setBackground(ContextCompat.getDrawable(context, current ? R.drawable.chapter_selected : R.drawable.chapter_normal));
                tv.setTextColor(ContextCompat.getColor(context, current ? android.R.color.white : R.color.chapter_text));
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            int chapter = position + 1;
            // The pick is written before the reader opens, so the next picker for this book marks
            // it.
            prefs.edit().putString("last" + bookName, String.valueOf(chapter)).apply();
            close();
            ActionHelper.INSTANCE.openChapter(context, bookName, chapter, book, 0, chapterCount, 0, "Chap");
        });
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(content);
        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
