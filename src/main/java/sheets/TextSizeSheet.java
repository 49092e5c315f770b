/*
 * Shows ten "A" options of growing size in one row of a bottom sheet and marks the stored choice.
 * A tap writes the option's index to "fontSize", closes the sheet and calls reopen. reopen starts
 * a fresh reader intent that carries the reader's old extras plus the given position. It then
 * finishes the calling activity without animation, so the reader is built again at the new size.
 */
package sheets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import helpers.ActionHelper;
import jfa.biblia.offline.R;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;

/**
 * Text size of the reader: fontSize n (0..9) gives the font scale 1.n. A pick stores it and
 * reopens the reader at the same chapter and verse, since the reader reads it in onCreate.
 */
public final class TextSizeSheet {

    public static final TextSizeSheet INSTANCE = new TextSizeSheet();
    /**
     * Option indices run from 0 to 9. A stored value outside that range marks no option.
     */
    private static final int SIZES = 10;

    private BottomSheetDialog dialog;

    private TextSizeSheet() {
    }

    public void show(final Context context, final int verse, final int book, final int chapter,
                     final int chapterCount, final String bookName, final int daily) {
        close();
        final SharedPreferences prefs = ActionHelper.INSTANCE.getPreferences(context);
        // The default comes from the string resource sumbreirEntreta, parsed with
        // Integer.parseInt, which throws NumberFormatException on a non-numeric value.
        int current = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.sumbreirEntreta)));
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad * 2);
        TextView title = new TextView(context);
        title.setText(R.string.ui_text_size);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, pad);
        content.addView(title);

        LinearLayout row = new LinearLayout(context);
        // Bottom gravity lines the letters up along the bottom edge, so their growing heights read
        // as a scale.
        row.setGravity(Gravity.BOTTOM);
        for (int i = 0; i < SIZES; i++) {
            // Copied into a final local because the lambda cannot capture the changing loop
            // counter.
            final int size = i;
            TextView option = new TextView(context);
            option.setText("A");
            option.setGravity(Gravity.CENTER);
            // Size grows 2sp per step: option 0 is 14sp and option 9 is 32sp.
            option.setTextSize(14 + 2 * i);
            option.setPadding(0, pad / 2, 0, pad / 2);
            if (i == current) {
                option.setTypeface(null, Typeface.BOLD);
                option.setTextColor(ContextCompat.getColor(context, R.color.gfdcbtAgripa));
            }
            option.setOnClickListener(v -> {
                prefs.edit().putInt("fontSize", size).apply();
                close();
                reopen(context, verse, book, chapter, chapterCount, bookName, daily);
            });
            // Zero width with weight 1 splits the row into ten equal cells.
            row.addView(option, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(row);

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(content);
        dialog.show();
    }

    private void reopen(Context context, int verse, int book, int chapter, int chapterCount, String bookName, int daily) {
        Intent intent = new Intent(context, EmbriaSerao.class);
        // The old extras are copied first, so the six puts below replace the old Book, Chap, Ver,
        // ChapQuant, BookName and Daily values.
        if (context instanceof Activity && ((Activity) context).getIntent().getExtras() != null) {
            // Keeps the other extras of the reader, such as its origin.
            intent.putExtras(((Activity) context).getIntent().getExtras());
        }
        intent.putExtra("Book", book);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        context.startActivity(intent);
        // finish followed by overridePendingTransition(0, 0) swaps the current screen for the new
        // reader with no visible transition. A context that is not an activity has nothing to
        // finish.
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
