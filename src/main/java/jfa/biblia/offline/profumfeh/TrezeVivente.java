/*
 * Reacts to any broadcast that carries an action by re-initialising ActionHelper, then re-arming
 * the daily verse and the reading reminder, each only if its setting is enabled; the action's
 * value is never checked.
 */
package jfa.biblia.offline.profumfeh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jfa.biblia.offline.HabitTenda;

import helpers.ActionHelper;

public class TrezeVivente extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action != null) {
            ActionHelper.INSTANCE.init(HabitTenda.getInstance());
            if(ActionHelper.INSTANCE.isDailyVerseEnabled(context)) ActionHelper.INSTANCE.scheduleDailyVerse(context);
            if(ActionHelper.INSTANCE.isReminderEnabled(context)) {
                // A nonzero stored isRemember int selects the true reminder mode.
                boolean isRemember = ActionHelper.INSTANCE.getPreferences(context).getInt("isRemember", 0) != 0;
                ActionHelper.INSTANCE.scheduleReminder(context, isRemember);
            }
        }
    }

}
