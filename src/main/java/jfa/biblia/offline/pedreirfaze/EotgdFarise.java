package jfa.biblia.offline.pedreirfaze;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import jfa.biblia.offline.BaseActivity;
import helpers.Tracker;

/**
 * Started from the notification: applies the saved night mode, logs the open, then launches the
 * settings screen.
 */
@SuppressWarnings({"CanBeFinal", "unused"})
public class EotgdFarise extends BaseActivity {

    int modType;

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recall values saved before exiting the app
        modType = preferences.getInt("modType", 1);

        // Set nightmode
        AppCompatDelegate.setDefaultNightMode(modType);

        // Log on analytics
        Tracker analytics = Tracker.INSTANCE;
        analytics.logEvent(this, "Settings", "Open", "From notification");

        // Create a new Intent to open the settings
        Intent settingsIntent = new Intent(this, MentinDesemb.class);
        // Keeps the settings screen out of the back stack once left.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Open the Activity
        startActivity(settingsIntent);
        // The trampoline closes, so leaving settings does not return to an empty screen.
        finish();

    }

}
