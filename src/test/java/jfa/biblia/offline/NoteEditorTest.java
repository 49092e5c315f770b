/*
 * Robolectric tests drive the NoteEditor singleton's sheet from the favourites, marked and notes
 * lists and from the reader, and check what it stores in VerseRepository. Opening goes through the
 * list's R.id.note context item, via the choose helper from ListsTest, or through
 * NoteEditor.INSTANCE.show. The sheet is then fetched with ShadowDialog.getLatestDialog. On save
 * or delete the editor starts the calling screen again with NoteEditor.SAVED or NoteEditor.DELETED
 * under "aautoriArrepe". Tests hand that intent back through ActivityController.newIntent and wait
 * for the reloaded list or the message.
 */
package jfa.biblia.offline;

import static jfa.biblia.offline.ListsTest.choose;
import static jfa.biblia.offline.ListsTest.await;
import static jfa.biblia.offline.ListsTest.count;
import static jfa.biblia.offline.ListsTest.open;
import static jfa.biblia.offline.ListsTest.row;
import static jfa.biblia.offline.ListsTest.shown;
import static jfa.biblia.offline.ListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import helpers.VerseRepository;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;
import jfa.biblia.offline.desfarasabed.FizerCandel;
import jfa.biblia.offline.desfarasabed.PosteriPerant;
import jfa.biblia.offline.desfarasabed.RevelaCairam;
import notes.NoteEditor;

/** The note editor (add, edit, delete) and the notes list. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    private VerseRepository repo;

    @Before
    public void setUp() {
        repo = VerseRepository.getInstance(RuntimeEnvironment.getApplication());
        // Closing first means no sheet left open by an earlier test is counted as this test's
        // latest dialog.
        NoteEditor.INSTANCE.close(); // the editor is a process-wide singleton
    }

    @Test
    public void noteAddedFromFavouritesIsSavedAndListedWithItsDate() {
        repo.toggleFavorite("65");
        RevelaCairam fav = open(RevelaCairam.class, 2);
        assertTrue(choose(fav, R.id.note, 1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's content view is the parent for the text helper, so the reference label is
        // read as the user sees it.
        assertEquals("John 3:16", text(sheet.findViewById(android.R.id.content), R.id.ui_note_reference));
        // With no note on the verse, delete is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.ui_note_delete).getVisibility());
        ((EditText) sheet.findViewById(R.id.ui_note_input)).setText("God's love");
        sheet.findViewById(R.id.ui_note_save).performClick();

        assertFalse(sheet.isShowing());
        // Saving starts the same list screen again, carrying the SAVED code.
        Intent back = shadowOf(fav).getNextStartedActivity();
        assertEquals(RevelaCairam.class.getName(), back.getComponent().getClassName());
        assertEquals(NoteEditor.SAVED, back.getIntExtra("aautoriArrepe", 0));
        assertEquals("God's love", repo.getNote(43, 3, 16));

        FizerCandel notes = open(FizerCandel.class, 2);
        View row = row(notes, 1);
        assertEquals("John 3: 16", text(row, R.id.ui_book) + " " + text(row, R.id.ipnqhzMajesta) + " " + text(row, R.id.eabatiaPobre));
        // The notes list shows the note in double quotes.
        assertEquals("\"God's love\"", text(row, R.id.lprostitPisando));
        // The date is shown as a four-digit year, month and day, then hours and minutes.
        assertTrue(text(row, R.id.zetiopiIgrej).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void editAndDeleteOnNotesListReloadItWithAMessage() {
        repo.saveNote(65, "Old");
        // The controller is kept so the editor's returned intent can be delivered to this same
        // instance.
        ActivityController<FizerCandel> c = Robolectric.buildActivity(FizerCandel.class).setup();
        FizerCandel a = c.get();
        await(() -> count(a) == 2);

        Dialog sheet = edit(a);
        EditText input = sheet.findViewById(R.id.ui_note_input);
        assertEquals("Old", input.getText().toString());
        input.setText("New");
        sheet.findViewById(R.id.ui_note_save).performClick();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(FizerCandel.class.getName(), back.getComponent().getClassName());
        assertEquals(NoteEditor.SAVED, back.getIntExtra("aautoriArrepe", 0));
        // Single-top means the running list gets the intent through onNewIntent; c.newIntent below
        // performs that delivery, since the started intent is only recorded here.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        c.newIntent(back);
        await(() -> text(row(a, 1), R.id.lprostitPisando).equals("\"New\""));
        // A second of looper time lets the message shown after the reload appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(a).contains("Note saved"));

        sheet = edit(a);
        // An existing note makes the delete button visible.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.ui_note_delete).getVisibility());
        sheet.findViewById(R.id.ui_note_delete).performClick();
        back = shadowOf(a).getNextStartedActivity();
        assertEquals(NoteEditor.DELETED, back.getIntExtra("aautoriArrepe", 0));
        assertNull(repo.getNote(43, 3, 16));
        c.newIntent(back);
        await(() -> count(a) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(a).contains("Note deleted"));
    }

    @Test
    public void emptySaveDeletesCancelKeepsAndNoNoteSavesNothing() {
        repo.setMark("65", 2);
        repo.saveNote(65, "Keep|ref");
        PosteriPerant a = open(PosteriPerant.class, 2);

        Dialog sheet = edit(a); // from the marked list (source 3)
        // The stored "Keep|ref" is shown only up to the '|'.
        assertEquals("Keep", ((EditText) sheet.findViewById(R.id.ui_note_input)).getText().toString());
        sheet.findViewById(R.id.ui_note_cancel).performClick();
        assertFalse(sheet.isShowing());
        // Cancel starts no screen and leaves the stored note, suffix included, unchanged.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Keep|ref", repo.getNote(43, 3, 16));

        sheet = edit(a);
        ((EditText) sheet.findViewById(R.id.ui_note_input)).setText("  ");
        sheet.findViewById(R.id.ui_note_save).performClick();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(PosteriPerant.class.getName(), back.getComponent().getClassName());
        assertEquals(NoteEditor.DELETED, back.getIntExtra("aautoriArrepe", 0));
        assertNull(repo.getNote(43, 3, 16));

        sheet = edit(a);
        // With the note gone, the sheet opens without delete; saving the empty input then starts
        // nothing and stores nothing.
        assertEquals(View.GONE, sheet.findViewById(R.id.ui_note_delete).getVisibility());
        sheet.findViewById(R.id.ui_note_save).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(repo.getNote(43, 3, 16));
    }

    @Test
    public void noteSavedFromReaderBringsTheReaderBackAtItsChapter() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EmbriaSerao.class)
                .putExtra("Book", 43).putExtra("Chap", 3).putExtra("Ver", 16).putExtra("ChapQuant", 21)
                .putExtra("BookName", "John").putExtra("aautoriArrepe", "Main");
        // Opens the reader at John 3:16 as if from the main screen.
        ActivityController<EmbriaSerao> c = Robolectric.buildActivity(EmbriaSerao.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        EmbriaSerao reader = c.get();
        // Clears what the reader started while opening, so the next started intent read below is
        // the editor's.
        shadowOf(reader).clearNextStartedActivities();

        NoteEditor.INSTANCE.show(reader, 65, 0); // as the reader's note view and menu item open it
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.ui_note_input)).setText("Read");
        sheet.findViewById(R.id.ui_note_save).performClick();
        Intent back = shadowOf(reader).getNextStartedActivity();
        assertEquals(EmbriaSerao.class.getName(), back.getComponent().getClassName());
        // The returned intent reopens the reader at book 43, chapter 3.
        assertEquals(43, back.getIntExtra("Book", 0));
        assertEquals(3, back.getIntExtra("Chap", 0));
        assertEquals(NoteEditor.SAVED, back.getIntExtra("aautoriArrepe", 0));
        c.newIntent(back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(reader).contains("Note saved"));
    }

    /** Opens the note editor from the list's context item R.id.note on the first row. */
    private static Dialog edit(Activity a) {
        assertTrue(choose(a, R.id.note, 1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }
}
