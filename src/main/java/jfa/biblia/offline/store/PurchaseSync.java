/*
 * Keeps one process-wide instance that mirrors the purchase string stored under "purchaseInfo" and
 * logs one tracker event each time that string changes. Callers invoke update after the
 * subscription screen has written the string.
 */
package jfa.biblia.offline.store;

import android.content.Context;

import helpers.ActionHelper;
import helpers.Tracker;

/**
 * Records the purchase that the subscription screen has just stored ("purchaseInfo" in the
 * preference store): keeps it and logs the event. There is no server.
 */
public class PurchaseSync {

    private static PurchaseSync instance;

    /**
     * Last string recorded, held in memory only, so the first update in a new process logs again.
     */
    private String record;

    public static synchronized PurchaseSync getInstance() {
        if (instance == null) instance = new PurchaseSync();
        return instance;
    }

    public void update(Context context) {
        String stored = ActionHelper.INSTANCE.getPreferences(context).getString("purchaseInfo", null);
        // A missing entry or the same string as last time logs nothing, so repeated calls log once
        // per new purchase.
        if (stored == null || stored.equals(record)) return;
        record = stored;
        Tracker.INSTANCE.logEvent(context, "Subscription", "Sync", "Recorded");
    }
}
