/*
 * Covers the toolbar notification from both ends. OuvidTrombet posts it as a foreground
 * notification whose six buttons each send a service intent to SordiLinhag. SordiLinhag turns each
 * action into the matching screen and stores the action as ExtraData. The action strings must
 * match on both sides. The arrays pair buttons, actions and screens by index, so their orders must
 * stay aligned.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import helpers.ActionHelper;
import jfa.biblia.offline.desfarasabed.DesprezDissel;
import jfa.biblia.offline.desfarasabed.FizerCandel;
import jfa.biblia.offline.desfarasabed.RevelaCairam;
import jfa.biblia.offline.pedreirfaze.MentinDesemb;
import jfa.biblia.offline.pedreirfaze.OuvidTrombet;
import jfa.biblia.offline.pedreirfaze.SordiLinhag;

/** The toolbar notification, its six buttons and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences b = app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);

    @Test
    public void toolbarNotificationButtonsSendTheirActions() {
        // startCommand runs onStartCommand with flags 0 and start id 1, and the shadow then holds
        // the foreground notification.
        ServiceController<OuvidTrombet> service = Robolectric.buildService(OuvidTrombet.class, new Intent(app, OuvidTrombet.class)).create().startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("Bible", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AfagarAltur.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(ActionHelper.INSTANCE.isToolbarRunning(app));

        // Inflating the custom view with no parent gives real views. Their clicks fire the
        // PendingIntents, so each click queues one started service on the application.
        View bar = n.contentView.apply(app, null);
        int[] buttons = {R.id.oseparoDetenha, R.id.pmilagroVspx, R.id.umonteseSaudavo, R.id.ksonheiAcampar, R.id.ndespediTemos, R.id.vafetosAvanc};
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        for (int i = 0; i < buttons.length; i++) {
            bar.findViewById(buttons[i]).performClick();
            // Each click must queue exactly one start; the next iteration pops the next.
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(SordiLinhag.class.getName(), sent.getComponent().getClassName());
            assertEquals(actions[i], sent.getAction());
        }

        // the app swiped away from recents: the toolbar setting goes off
        service.get().onTaskRemoved(null);
        assertFalse(ActionHelper.INSTANCE.isToolbarEnabled(app));
        assertFalse(ActionHelper.INSTANCE.isToolbarRunning(app));
    }

    @Test
    public void toolbarActionsOpenTheirScreens() {
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        // Daily and Random both open DesprezDissel.
        Class<?>[] screens = {AfagarAltur.class, RevelaCairam.class, FizerCandel.class, DesprezDissel.class, DesprezDissel.class, MentinDesemb.class};
        for (int i = 0; i < actions.length; i++) {
            // handleIntent runs the intent service's work synchronously on the test thread.
            Robolectric.buildIntentService(SordiLinhag.class, new Intent(app, SordiLinhag.class).setAction(actions[i])).create().handleIntent();
            Intent screen = shadowOf(app).getNextStartedActivity();
            assertEquals(actions[i], screens[i].getName(), screen.getComponent().getClassName());
            // The action is left in ExtraData for the opened screen to read; b reads the same
            // BiblePreferences file the service writes.
            assertEquals(actions[i], b.getString("ExtraData", null));
        }
    }
}
