/*
 * Shows one bottom sheet at a time for a verse note. show reads the verse row through
 * VerseRepository, fills the sheet, and wires the delete, cancel and save buttons. Save and delete
 * write through the repository, dismiss the sheet, and then start the screen chosen by source so
 * that screen reloads. The single dialog field is shared by every entry point, and each show first
 * closes the previous sheet. open and openNote only delegate to show, and release and
 * notifyChanged only delegate to close.
 */
package notes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import helpers.VerseRepository;
import jfa.biblia.offline.R;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;
import jfa.biblia.offline.desfarasabed.FizerCandel;
import jfa.biblia.offline.desfarasabed.PosteriPerant;
import jfa.biblia.offline.desfarasabed.RevelaCairam;

/**
 * Note editor of a verse: a bottom sheet to write, edit or delete the user note. After a save or
 * a delete the calling screen is brought back with the int extra "aautoriArrepe" 1 (saved) or
 * 2 (deleted). source: 0 reader, 1 favourites, 2 notes, 3 marked verses.
 */
public final class NoteEditor {

    public static final NoteEditor INSTANCE = new NoteEditor();

    public static final int SAVED = 1;
    public static final int DELETED = 2;

    /**
     * The sheet now showing, or null. close sets it back to null, so a second close does nothing.
     */
    private BottomSheetDialog dialog;

    private NoteEditor() {
    }

    public void show(final Context context, final int verseId, final int source) {
        // Dismisses a sheet still open from an earlier call, so only one editor ever shows.
        close();
        final VerseRepository repository = VerseRepository.getInstance(context);
        // These empty defaults remain when the cursor is null or has no row. The sheet then opens
        // blank, with the delete button hidden.
        String reference = "", text = "", note = "";
        Cursor cursor = repository.getVerseById(verseId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Builds book, chapter and verse as one reference: libro "John", capitulo "3" and
                // numero "16" give "John 3:16".
                reference = cursor.getString(cursor.getColumnIndexOrThrow("libro")) + " "
                        + cursor.getString(cursor.getColumnIndexOrThrow("capitulo")) + ":"
                        + cursor.getString(cursor.getColumnIndexOrThrow("numero"));
                text = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                String stored = cursor.getString(cursor.getColumnIndexOrThrow("notas"));
                // Shown as the lists show it: the text before the first "|".
                if (stored != null) note = stored.split("\\|")[0];
            }
            cursor.close();
        }
        // Decides both whether delete is offered and whether saving an emptied field removes a
        // note.
        final boolean hasNote = note.length() > 0;

        View view = LayoutInflater.from(context).inflate(R.layout.ui_note_sheet, null);
        ((TextView) view.findViewById(R.id.ui_note_reference)).setText(reference);
        ((TextView) view.findViewById(R.id.ui_note_verse)).setText(text == null ? "" : Html.fromHtml(text));
        final EditText input = view.findViewById(R.id.ui_note_input);
        input.setText(note);
        // Puts the cursor after the existing text, so typing appends to it.
        input.setSelection(input.getText().length());
        View delete = view.findViewById(R.id.ui_note_delete);
        delete.setVisibility(hasNote ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> {
            repository.deleteNote(verseId);
            // The sheet is dismissed and its reference cleared before the calling screen is
            // started again.
            close();
            bringBack(context, source, DELETED);
        });
        view.findViewById(R.id.ui_note_cancel).setOnClickListener(v -> close());
        view.findViewById(R.id.ui_note_save).setOnClickListener(v -> {
            // The text is trimmed, so a note of only spaces counts as empty.
            String value = input.getText().toString().trim();
            close();
            // Three outcomes: non-empty text saves and returns SAVED. Empty text over an existing
            // note deletes it and returns DELETED. Empty text with no prior note just closes the
            // sheet, with no navigation.
            if (value.length() > 0) {
                repository.saveNote(verseId, value);
                bringBack(context, source, SAVED);
            } else if (hasNote) {
                // Saving an emptied note removes it.
                repository.deleteNote(verseId);
                bringBack(context, source, DELETED);
            }
        });

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input and buttons
            // stay visible above it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        dialog.show();
    }

    public void open(Context context, int verseId, int source) {
        show(context, verseId, source);
    }

    public void openNote(Context context, int verseId, int source) {
        show(context, verseId, source);
    }

    /** Returns to the screen that opened the editor, which reloads its list. */
    private void bringBack(Context context, int source, int result) {
        // Maps source to a screen: 1 is RevelaCairam, 2 is FizerCandel, 3 is PosteriPerant, and
        // any other value, 0 included, is EmbriaSerao.
        Class<?> screen = source == 1 ? RevelaCairam.class : source == 2 ? FizerCandel.class
                : source == 3 ? PosteriPerant.class : EmbriaSerao.class;
        Intent intent = new Intent(context, screen);
        // Extras are copied only when the editor was opened from an instance of that same screen.
        // From any other context the intent carries only the result.
        if (screen.isInstance(context)) {
            // The screen keeps its own extras (book, chapter, verse...) on the new intent.
            Bundle extras = ((Activity) context).getIntent().getExtras();
            if (extras != null) intent.putExtras(extras);
        }
        // Put after the copied extras, so it replaces any result value left over from an earlier
        // save.
        intent.putExtra("aautoriArrepe", result);
        if (source == 1 || source == 3) {
            // Favourites and marked verses have no onNewIntent: CLEAR_TOP alone builds them again,
            // so their list shows the change.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance and hands it this intent
            // instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Starting an activity from a context that is not an activity needs NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void release() {
        close();
    }

    /**
     * Only closes the sheet; nothing is refreshed here.
     */
    public void notifyChanged() {
        close();
    }
}
