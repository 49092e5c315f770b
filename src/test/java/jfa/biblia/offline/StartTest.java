/*
 * Checks the launch flow end to end: which activity the launcher intent resolves to, what the
 * splash starts and with which extras, how the intro's pages and button behave, and what home does
 * on its first start and when a stored action waits. start builds an activity through setup and
 * drains the main looper. next pops the next started activity and asserts its class. Steps share
 * state only through the BiblePreferences file and the queue of started intents, so the order of
 * steps inside each test matters.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import helpers.ActionHelper;
import jfa.biblia.offline.activities.IntroActivity;
import jfa.biblia.offline.desfarasabed.ConvoLivrano;
import jfa.biblia.offline.desfarasabed.RevelaCairam;

/** Start: launcher -> intro on a first run -> home; later starts go home and route a stored action. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This uses the app's own file name and mode, so values the screens write are read here, and
     * values put here are seen by the screens.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next start. If
     * nothing was started, this fails with a NullPointerException, not an assertion message.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunShowsIntroThenHome_laterStartsGoStraightHome() {
        assertEquals(ConvoLivrano.class.getName(), launcher().getComponent().getClassName());
        Activity splash = start(ConvoLivrano.class, launcher());
        Intent intro = next(splash, IntroActivity.class);
        assertTrue(splash.isFinishing());
        for (String key : new String[]{"Perm_Location", "Perm_State", "Perm_Overlay", "Perm_Chinese", "Perm_Xiaomi", "Is_Chinese", "Is_Xiaomi"})
            assertTrue(key, intro.hasExtra(key));
        // A fresh run passes Perm_Location as false.
        assertFalse(intro.getBooleanExtra("Perm_Location", true));

        IntroActivity introScreen = start(IntroActivity.class, intro);
        Button button = introScreen.findViewById(R.id.button);
        assertEquals("Next", button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Finish", button.getText().toString());
        // The first click only moves to the second page; peek confirms that nothing was started,
        // without consuming the queue.
        assertNull(shadowOf(introScreen).peekNextStartedActivity());
        button.performClick();
        // The click on Finish opens AfagarAltur with "IntroActivity" as its aautoriArrepe extra
        // and finishes the intro.
        assertEquals("IntroActivity", next(introScreen, AfagarAltur.class).getStringExtra("aautoriArrepe"));
        assertTrue(introScreen.isFinishing());

        // The intro has now finished within this test, so the launcher goes straight to
        // AfagarAltur tagged "Splash".
        Activity again = start(ConvoLivrano.class, launcher());
        assertEquals("Splash", next(again, AfagarAltur.class).getStringExtra("aautoriArrepe"));
    }

    @Test
    public void introPagesFollowMissingPermissionsAndDeviceFlags() {
        IntroActivity plain = start(IntroActivity.class, new Intent(app, IntroActivity.class));
        // With no extras and no stored flags, only two pages are built.
        assertEquals(2, ((TabLayout) plain.findViewById(R.id.tabs)).getTabCount());

        // find/state on: location, phone state and overlay pages unless granted; Xiaomi page on Xiaomi.
        prefs.edit().putInt("find", 1).putInt("state", 1).commit();
        Intent intent = new Intent(app, IntroActivity.class).putExtra("Perm_Location", true).putExtra("Is_Xiaomi", true);
        IntroActivity intro = start(IntroActivity.class, intent);
        // The stored flags and the extras add three pages to the plain two, giving five.
        assertEquals(5, ((TabLayout) intro.findViewById(R.id.tabs)).getTabCount());
        ViewPager pager = intro.findViewById(R.id.intro_pager);
        Button button = intro.findViewById(R.id.button);
        // Item 4 is the last of the five pages, where the button reads Finish. Back on item 1 it
        // reads Next, and a click only advances to item 2 without starting anything.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Finish", button.getText().toString());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Next", button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertNull(shadowOf(intro).peekNextStartedActivity());
    }

    @Test
    public void homeFromSplashCountsTheRunAndShowsTheStartDialogOnce() {
        start(AfagarAltur.class, new Intent(app, AfagarAltur.class).putExtra("aautoriArrepe", "Splash"));
        // Only a start tagged "Splash" counts: it raises numRun from 0 to 1 and shows the start
        // dialog. The untagged second start leaves the count at 1.
        assertEquals(1, prefs.getInt("numRun", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the latest dialog lets the null check below prove that the second start showed
        // none.
        ShadowDialog.reset();
        start(AfagarAltur.class, new Intent(app, AfagarAltur.class));
        assertEquals(1, prefs.getInt("numRun", 0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedActionIsRoutedByHomeOnResume() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // Calling finishScreen directly has the same effect as the intro's Finish. Its started
        // intent is popped here, so next() below sees the splash's start.
        ActionHelper.INSTANCE.finishScreen(app, "IntroActivity"); // the intro's Finish
        assertEquals("IntroActivity", shadowOf(app).getNextStartedActivity().getStringExtra("aautoriArrepe"));
        // The splash stores the Action extra in ExtraData, where home reads it on resume.
        Activity splash = start(ConvoLivrano.class, launcher().putExtra("Action", "Favorites"));
        assertEquals("Favorites", prefs.getString("ExtraData", ""));
        AfagarAltur home = start(AfagarAltur.class, next(splash, AfagarAltur.class));
        // Home opens RevelaCairam in a new task and then clears ExtraData to an empty string, so a
        // further home start opens nothing.
        Intent favorites = next(home, RevelaCairam.class);
        assertTrue((favorites.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("", prefs.getString("ExtraData", null));
        assertNull(shadowOf(start(AfagarAltur.class, new Intent(app, AfagarAltur.class))).getNextStartedActivity());
    }
}
