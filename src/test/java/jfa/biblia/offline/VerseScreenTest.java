/*
 * Tests the verse screen DesprezDissel with no extras, in Daily mode and in Random mode, and its
 * two share buttons. open builds the screen and drains the main looper, and text reads a TextView.
 * assertOpensReference clicks a view, checks the EmbriaSerao intent against the shown reference,
 * and returns the book id for a database lookup or a file name. addShareTarget registers a package
 * that accepts image/jpeg sends, and sharedIntent unwraps the chooser the screen starts. Started
 * activities are popped in order, so the reader's start must be consumed before sharedIntent can
 * see the chooser.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import helpers.VerseRepository;
import jfa.biblia.offline.desfarasabed.DesprezDissel;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;

/** The random / daily verse screen, and sharing the verse as an image. */
@RunWith(RobolectricTestRunner.class)
public class VerseScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DesprezDissel open(Intent intent) {
        DesprezDissel activity = Robolectric.buildActivity(DesprezDissel.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The reader the tap starts, checked against the shown reference "Book C:V"; returns the book id. */
    private static int assertOpensReference(DesprezDissel activity, int viewId, String reference) {
        activity.findViewById(viewId).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmbriaSerao.class.getName(), reader.getComponent().getClassName());
        // The reference is rebuilt from the extras as "BookName Chap:Ver": "John", 3 and 16 give
        // "John 3:16", which must equal the text shown.
        assertEquals(reference, reader.getStringExtra("BookName") + " " + reader.getIntExtra("Chap", 0)
                + ":" + reader.getIntExtra("Ver", 0));
        // Every reader intent this helper checks carries Daily as 1, including in Random and
        // no-extras mode.
        assertEquals(1, reader.getIntExtra("Daily", 0));
        int book = reader.getIntExtra("Book", 0);
        // Genesis, Psalms, Matthew and John hold the shipped text.
        int chapters = book == 1 ? 50 : book == 19 ? 150 : book == 40 ? 28 : book == 43 ? 21 : -1;
        assertEquals(chapters, reader.getIntExtra("ChapQuant", 0));
        return book;
    }

    // 14: no extras: a stored verse over a background; a tap on it opens its chapter
    @Test
    public void randomVerseFromTheDataOpensItsChapter() {
        DesprezDissel activity = open(new Intent(app, DesprezDissel.class));
        String reference = text(activity, R.id.zsabemosAbiez);
        assertTrue(activity.findViewById(R.id.cespalhBendit).getBackground() != null);
        // Splitting on spaces and colons leaves chapter and verse as the last two parts, even for
        // book names with spaces. For example, "1 John 3:16" gives ["1", "John", "3", "16"]:
        // chapter 3, verse 16.
        String[] parts = reference.split("[ :]");
        int book = assertOpensReference(activity, R.id.yutensSobrec, reference);
        String stored = null;
        // The chapter's rows are scanned for the verse number. If several rows match, the last one
        // wins; if none does, stored stays null and the check below fails.
        try (Cursor c = VerseRepository.getInstance(app).getVerses(book, Integer.parseInt(parts[parts.length - 2]))) {
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndexOrThrow("numero")) == Integer.parseInt(parts[parts.length - 1])) {
                    stored = c.getString(c.getColumnIndexOrThrow("texto"));
                }
            }
        }
        // The verse is shown wrapped in double quotes.
        assertEquals("\"" + stored + "\"", text(activity, R.id.yutensSobrec));
    }

    // 14: the daily extras show that verse; new background keeps it; the reference opens its chapter
    @Test
    public void dailyVerseShowsTheGivenVerse() {
        // dailyOpened is static, so it may still hold a value set earlier in the same JVM.
        // Clearing it first lets the assertion below prove that this start set it.
        HabitTenda.dailyOpened = false;
        DesprezDissel activity = open(new Intent(app, DesprezDissel.class).putExtra("aautoriArrepe", "Daily")
                .putExtra("v_text", "For God so loved the world").putExtra("b_name", "John")
                .putExtra("v_number", 16).putExtra("c_number", 3).putExtra("b_id", 43)
                .putExtra("ChapQuant", 21).putExtra("imgBg", 2));
        assertEquals("\"For God so loved the world\"", text(activity, R.id.yutensSobrec));
        assertEquals("John 3:16", text(activity, R.id.zsabemosAbiez));
        assertEquals(app.getString(R.string.ydgkyiCulpad), text(activity, R.id.pquintoPerma));
        assertTrue(HabitTenda.dailyOpened);

        // After the pquintoPerma click, qapasceCabelo changes only the background: the drawable's
        // constant state differs while the reference stays John 3:16.
        activity.findViewById(R.id.pquintoPerma).performClick();
        Drawable first = activity.findViewById(R.id.cespalhBendit).getBackground();
        activity.findViewById(R.id.qapasceCabelo).performClick();
        assertNotSame(first.getConstantState(), activity.findViewById(R.id.cespalhBendit).getBackground().getConstantState());
        assertEquals("John 3:16", text(activity, R.id.zsabemosAbiez));

        activity.findViewById(R.id.zsabemosAbiez).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmbriaSerao.class.getName(), reader.getComponent().getClassName());
        // The reader gets the Daily extras unchanged (b_id 43, c_number 3, v_number 16, ChapQuant
        // 21) and keeps the "Daily" tag.
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(16, reader.getIntExtra("Ver", 0));
        assertEquals(21, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Daily", reader.getStringExtra("aautoriArrepe"));
    }

    // 14: "new verse" in random mode shows another verse over a new background, both kept when the
    // screen is recreated (rotation), and a tap opens that one's chapter (its book's count)
    @Test
    public void newVerseOpensItsOwnChapter() {
        ActivityController<DesprezDissel> controller = Robolectric.buildActivity(DesprezDissel.class,
                new Intent(app, DesprezDissel.class).putExtra("aautoriArrepe", "Random")).setup();
        DesprezDissel activity = controller.get();
        String first = text(activity, R.id.zsabemosAbiez);
        // The book is everything before the last space, so "1 John 3:16" gives "1 John".
        String book = first.substring(0, first.lastIndexOf(' '));
        // Verses are random, so new verse is pressed until one from another book shows, at most 60
        // times. After that the only check is that the reference differs from the first.
        for (int i = 0; i < 60 && text(activity, R.id.zsabemosAbiez).startsWith(book + " "); i++) {
            activity.findViewById(R.id.qapasceCabelo).performClick();
        }
        String reference = text(activity, R.id.zsabemosAbiez);
        assertNotEquals(first, reference);
        Drawable.ConstantState background = activity.findViewById(R.id.cespalhBendit).getBackground().getConstantState();
        // recreate destroys and rebuilds the activity as a configuration change does. The same
        // reference and the very same drawable constant state must come back, not a new random
        // pick.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reference, text(activity, R.id.zsabemosAbiez));
        assertSame(background, activity.findViewById(R.id.cespalhBendit).getBackground().getConstantState());
        assertOpensReference(activity, R.id.yutensSobrec, reference);
    }

    /**
     * The package is installed with an activity named "<package>.Share" and an ACTION_SEND filter
     * with the default category and image/jpeg, so resolving an image send finds it.
     */
    private void addShareTarget(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName target = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/jpeg");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    private static Intent sharedIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The screen sends through a chooser, and the actual send intent is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    // 12: the WhatsApp button renders the screen as a JPEG and sends it through the FileProvider
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareAsImageSendsAReadableJpeg() throws Exception {
        addShareTarget("com.whatsapp");
        DesprezDissel activity = open(new Intent(app, DesprezDissel.class));
        activity.findViewById(R.id.qapasceCabelo).performClick(); // a new verse, saved under its own key
        String reference = text(activity, R.id.zsabemosAbiez);
        String[] parts = reference.split("[ :]");
        // This pops the reader start, so sharedIntent below sees the chooser.
        int book = assertOpensReference(activity, R.id.yutensSobrec, reference);
        activity.findViewById(R.id.cgtokeAdversi).performClick();
        Intent send = sharedIntent(activity);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(text(activity, R.id.zsabemosAbiez)));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI from the app's FileProvider authority.
        assertEquals("content://jfa.biblia.offline.helper.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        String name;
        // A query with no projection returns the OpenableColumns size and display name for the
        // shared file.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0);
            name = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
        }
        // The name is the package, an underscore, then book, chapter and verse run together: book
        // 43 at 3:16 gives "jfa.biblia.offline_43316.jpg".
        assertEquals("jfa.biblia.offline_" + book + parts[parts.length - 2] + parts[parts.length - 1] + ".jpg", name);
        // The file the provider serves (read directly: closing a provider stream trips Robolectric on JDK 17).
        try (InputStream in = new FileInputStream(new File(app.getCacheDir(), "helper_share/" + name))) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a JPEG and not merely
            // non-empty.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    // 12: with no app that takes the image (Facebook not installed either) the verse goes as plain text
    @Test
    public void shareWithoutATargetAppFallsBackToText() {
        DesprezDissel activity = open(new Intent(app, DesprezDissel.class));
        // With no installed package accepting the image, the send falls back to an untargeted
        // text/plain intent with no stream.
        activity.findViewById(R.id.nesquiEstrela).performClick();
        Intent send = sharedIntent(activity);
        assertNull(send.getPackage());
        assertEquals("text/plain", send.getType());
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(text(activity, R.id.zsabemosAbiez)));
    }
}
