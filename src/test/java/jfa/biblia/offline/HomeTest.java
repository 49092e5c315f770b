/*
 * Robolectric tests of the home screen AfagarAltur. The helpers build it fully and drain the main
 * looper, and poll the book grid until its background loader reaches an expected count. They also
 * read a book title from a freshly built cell, build the options menu into a RoboMenu, and fake a
 * horizontal fling. The tests cover the three tabs and their "lastTab" memory, the remembered book
 * and its restored selection, and night-mode toggling with recreation. They also cover the menu
 * intents, the exit dialog, and the POST_NOTIFICATIONS request through the Home subclass, which
 * records the granted and denied lists.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import jfa.biblia.offline.activities.ChaptersActivity;

/** Home: the book grid and its tabs, night mode, menu actions and the exit dialog, the notification permission. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the book loader (background thread) to fill the grid with count books. */
    private static GridView grid(AfagarAltur home, int count) throws InterruptedException {
        GridView grid = home.findViewById(R.id.tnenhuHoloc);
        // Keeps waiting while the adapter is unset or holds a different count, for example still
        // 66 just after switching to the 39-book tab. After about three seconds the assertion
        // below fails.
        for (int i = 0; i < 300 && (grid.getAdapter() == null || grid.getCount() != count); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, grid.getCount());
        return grid;
    }

    private static String book(GridView grid, int position) {
        // Builds a new cell for the position and reads the text of its iabatidParedes view.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.iabatidParedes)).getText().toString();
    }

    private ActivityController<AfagarAltur> home() {
        ActivityController<AfagarAltur> controller = Robolectric.buildActivity(AfagarAltur.class).setup();
        idle();
        return controller;
    }

    /**
     * Static and package-private so ChaptersTest can reuse it. Calling onCreateOptionsMenu
     * directly yields the menu the activity would build in its current state.
     */
    static Menu menu(android.app.Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void fling(GridView grid, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // DOWN, one MOVE halfway, then UP, 10ms apart at y 200. From 300 to 20 is a leftward move
        // of 280px.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a list clicks once its pressed state has shown
    }

    @Test
    public void tabsShowAllOldAndNewBooks_byTapAndBySwipe() throws Exception {
        // Granted first, so the home screen makes no permission request during this test.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AfagarAltur home = home().get();
        GridView grid = grid(home, 66);
        assertEquals("Genesis", book(grid, 0));
        // sficaraRepou shows 39 books ending with Malachi, and hpjdxqEnvia shows 27 starting with
        // Matthew. The last tab chosen is saved under lastTab by its id name.
        home.findViewById(R.id.sficaraRepou).performClick();
        assertEquals("Malachi", book(grid(home, 39), 38));
        home.findViewById(R.id.hpjdxqEnvia).performClick();
        assertEquals("Matthew", book(grid(home, 27), 0));
        assertEquals("hpjdxqEnvia", prefs.getString("lastTab", null));

        // a fling to the left goes to the next tab (new -> all -> old), to the right back
        fling(grid, 300, 20);
        // Each grid call both waits for the new tab and checks it: 66 books for all, then 39 for
        // the next fling.
        grid(home, 66);
        fling(grid, 300, 20);
        grid(home, 39);
        assertEquals("sficaraRepou", prefs.getString("lastTab", null));
        fling(grid, 20, 300);
        grid(home, 66);
        fling(grid, 20, 300);
        grid(home, 27);
        // No started activity shows the touch sequence was taken as a swipe, not as a tap on a
        // book.
        assertNull("a swipe clicks no book", shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void lastTabAndBookAreRememberedAndRestored() throws Exception {
        AfagarAltur home = home().get();
        home.findViewById(R.id.hpjdxqEnvia).performClick();
        GridView grid = grid(home, 27);
        assertEquals("John", book(grid, 3));
        // Index 3 of the 27-book tab is John, book 43. The tap stores lastBook and opens the
        // chapters screen with origin "Main".
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, grid.getItemIdAtPosition(3));
        Intent chapters = shadowOf(home).getNextStartedActivity();
        assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(43, chapters.getIntExtra("Book", 0));
        assertEquals("John", chapters.getStringExtra("BookName"));
        assertEquals("Main", chapters.getStringExtra("aautoriArrepe"));
        assertEquals(43, prefs.getInt("lastBook", 0));

        // A second home screen in the same test reads back the stored tab and book.
        AfagarAltur again = home().get();
        TextView newTab = again.findViewById(R.id.hpjdxqEnvia);
        // The restored tab is drawn selected, with the rabstidoRibeir colour and a background,
        // while jtestifiJurar has no background.
        assertEquals(again.getResources().getColor(R.color.rabstidoRibeir), newTab.getCurrentTextColor());
        assertNotNull(newTab.getBackground());
        assertNull(((TextView) again.findViewById(R.id.jtestifiJurar)).getBackground());
        GridView restored = grid(again, 27);
        // The extra 600ms of looper time lets the selection of the remembered book, position 3,
        // take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(3, restored.getSelectedItemPosition());
    }

    @Test
    public void nightModeFromTheMenuFlipsAndRecreates() {
        ActivityController<AfagarAltur> controller = home();
        AfagarAltur home = controller.get();
        // The first toggle stores modType 2, switches AppCompat to night mode and recreates the
        // screen, so the controller then holds a different instance.
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night)));
        idle();
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertNotSame(home, controller.get());
        Menu menu = menu(controller.get());
        assertEquals("Day mode", menu.findItem(R.id.menu_night).getTitle().toString());

        // The second toggle stores modType 1 and sets AppCompat back to day mode.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        idle();
        assertEquals(1, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void menuActionsOpenStoreMailShareAndLinks() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AfagarAltur home = home().get();
        ShadowActivity shadow = shadowOf(home);
        Menu menu = menu(home);
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());

        // Rate us opens the market URI for the app's own package, and more opens the iyriusArvor
        // string.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rateus));
        assertEquals("market://details?id=jfa.biblia.offline", shadow.getNextStartedActivity().getDataString());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_more));
        assertEquals(home.getString(R.string.iyriusArvor), shadow.getNextStartedActivity().getDataString());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_feedback));
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does, so the mail
        // is read from there.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share also goes through a chooser. Its plain-text message must end with the app's store
        // page.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=jfa.biblia.offline"));

        // The store and video items open the URLs held in the helper_section_str and
        // helper_section_vid strings.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_store));
        assertEquals(home.getString(R.string.helper_section_str), shadow.getNextStartedActivity().getDataString());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_video));
        assertEquals(home.getString(R.string.helper_section_vid), shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void backShowsExitDialog_noStays_yesFinishes() {
        AfagarAltur home = home().get();
        // Clears the recorded dialogs, so getLatestDialog returns the exit dialog opened by back.
        ShadowDialog.reset();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        // "No" dismisses the dialog and keeps the screen open. "Yes" finishes the screen and
        // writes appRunning false.
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        assertFalse(prefs.getBoolean("appRunning", true));
    }

    /** Records the permission callbacks the home screen receives. */
    public static class Home extends AfagarAltur {
        /**
         * Both stay null until the matching callback arrives, so null means that callback never
         * ran.
         */
        List<String> granted, denied;

        @Override
        public void onPermissionsGranted(int code, List<String> list) {
            granted = list;
        }

        @Override
        public void onPermissionsDenied(int code, List<String> list) {
            denied = list;
        }
    }

    @Test
    public void notificationPermissionIsRequestedWhenMissing() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The request is code 20 with POST_NOTIFICATIONS first. A granted reply must reach
        // onPermissionsGranted with just that permission and leave denied null.
        assertEquals(20, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        home.onRequestPermissionsResult(20, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), home.granted);
        assertNull(home.denied);

        // after a refusal the rationale comes first, with the app's texts
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        Home again = Robolectric.buildActivity(Home.class).setup().get();
        // When a rationale is due, no request is made on start. A dialog with the mcoracFilis text
        // comes first, and its positive button then makes the request with code 20.
        assertNull(shadowOf(again).getLastRequestedPermission());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.mcoracFilis), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(20, shadowOf(again).getLastRequestedPermission().requestCode);

        // Once the permission is granted, a new home screen makes no request at all.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(home().get()).getLastRequestedPermission());
    }
}
