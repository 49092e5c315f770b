/*
 * Handles toolbar button taps on a background worker thread. It reads the intent's action, logs
 * it, stores it in preferences under "ExtraData", and starts the matching screen in a new task.
 * When the lock is enabled and not yet unlocked, every action goes to ConvoLivrano instead, with
 * the action passed as an extra. An action matching no case starts nothing.
 */
package jfa.biblia.offline.pedreirfaze;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import jfa.biblia.offline.AfagarAltur;
import jfa.biblia.offline.desfarasabed.ConvoLivrano;
import jfa.biblia.offline.desfarasabed.DesprezDissel;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;
import jfa.biblia.offline.desfarasabed.FizerCandel;
import jfa.biblia.offline.desfarasabed.RevelaCairam;

import helpers.ActionHelper;
import helpers.Tracker;

public class SordiLinhag extends IntentService {

    private final Tracker analytics = Tracker.INSTANCE;
    private final ActionHelper helper = ActionHelper.INSTANCE;

    public SordiLinhag() {
        // The name passed to IntentService is used for its worker thread.
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Context context = getApplicationContext();
        String action = null;
        if (intent != null) {
            action = intent.getAction();

            analytics.logEvent(context, "Toolbar", "Action", action);
        }

        // Runs even when there is no intent; putString with a null value removes the "ExtraData"
        // entry.
        helper.getPreferences(context).edit().putString("ExtraData", action).apply();

        if (action != null) {

            Intent activityIntent = null;

            // The lock check comes before the switch, so no screen is reachable from the toolbar
            // while the app is locked.
            if (!helper.isUnlocked(context) && helper.isLockEnabled(context)) {
                activityIntent = new Intent(context, ConvoLivrano.class);
                activityIntent.putExtra("Action", action);
            } else {
                switch (action) {
                    case "Random":
                        activityIntent = new Intent(context, DesprezDissel.class);
                        break;

                    // None of OuvidTrombet's buttons sends "Remember".
                    case "Remember":
                        activityIntent = new Intent(context, EmbriaSerao.class);
                        break;

                    case "Bible":
                        activityIntent = new Intent(context, AfagarAltur.class);
                        break;

                    case "Daily":
                        activityIntent = new Intent(context, DesprezDissel.class);

                        // The list is positional: 0 chapter count, 1 verse text, 2 book id, 3 book
                        // name, 4 verse number, 5 chapter number, 7 background image. If the list
                        // is empty, DesprezDissel opens with no verse extras.
                        ArrayList<String> list = helper.getStringList(context, "dailyVerse");

                        if (list.size() > 0) {

                            int chapQuant = Integer.parseInt(list.get(0));
                            String vText = list.get(1);
                            int bId = Integer.parseInt(list.get(2));
                            String bName = list.get(3);
                            int vNum = Integer.parseInt(list.get(4));
                            int cNum = Integer.parseInt(list.get(5));
                            int imgBg = Integer.parseInt(list.get(7));


                            activityIntent.putExtra("ChapQuant", chapQuant);
                            activityIntent.putExtra("v_text", vText);
                            activityIntent.putExtra("b_name", bName);
                            activityIntent.putExtra("v_number", vNum);
                            activityIntent.putExtra("c_number", cNum);
                            activityIntent.putExtra("b_id", bId);
                            activityIntent.putExtra("imgBg", imgBg);
                            // Tags the launch with the value "Daily".
                            activityIntent.putExtra("aautoriArrepe", "Daily");
                        }
                        break;

                    case "Notes":
                        activityIntent = new Intent(context, FizerCandel.class);
                        break;

                    case "Favorites":
                        activityIntent = new Intent(context, RevelaCairam.class);
                        break;

                    case "Settings":
                        activityIntent = new Intent(context, MentinDesemb.class);
                        break;
                }
            }

            if (activityIntent != null) {
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses
                // an existing instance of the target by removing the activities above it.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(activityIntent);
            }
        }
    }
}
