package helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The app's analytics: screens and events are written to the Android log (tag "Tracker").
 * BaseActivity's tracker field, and the services and receivers through INSTANCE.
 */
public class Tracker {

    public static final Tracker INSTANCE = new Tracker();

    private static final String TAG = "Tracker";

    public void trackScreen(Activity activity, String screen) {
        Log.i(TAG, "Screen: " + screen);
    }

    public void trackEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "Event: " + category + " / " + action + " / " + label);
    }

    // Same event as trackEvent, under the name the services use.
    public void logEvent(Context context, String category, String action, String label) {
        trackEvent(context, category, action, label);
    }
}
