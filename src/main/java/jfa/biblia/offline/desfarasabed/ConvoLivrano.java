package jfa.biblia.offline.desfarasabed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Locale;

import jfa.biblia.offline.AfagarAltur;
import jfa.biblia.offline.BaseActivity;
import jfa.biblia.offline.activities.IntroActivity;

/**
 * The launcher, and the entry of notification and toolbar taps (extra "Action"). On a first run it
 * opens the intro with the current permission states; otherwise it stores the action as
 * "ExtraData", which the home screen routes on resume, and opens home as "Splash". It shows nothing.
 * The intro is done once helper.finishScreen(ctx, "IntroActivity") sets "introDone" in the prefs.
 */
public class ConvoLivrano extends BaseActivity {

    // Makers whose ROMs stop background apps unless autostart is allowed in their own settings.
    private static final String[] CHINESE_MAKERS = {"huawei", "honor", "oppo", "vivo", "realme",
            "oneplus", "meizu", "letv", "leeco", "zte", "nubia", "lenovo", "coolpad", "asus"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent next;
        if (!prefs.getBoolean("introDone", false)) {
            String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            boolean xiaomi = maker.equals("xiaomi") || maker.equals("redmi") || maker.equals("poco");
            next = new Intent(this, IntroActivity.class);
            next.putExtra("Perm_Location", granted(Manifest.permission.ACCESS_COARSE_LOCATION));
            next.putExtra("Perm_State", granted(Manifest.permission.READ_PHONE_STATE));
            next.putExtra("Perm_Overlay", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this));
            // The vendors' autostart switches cannot be read, so those pages show on their devices.
            next.putExtra("Perm_Chinese", false);
            next.putExtra("Perm_Xiaomi", false);
            next.putExtra("Is_Chinese", Arrays.asList(CHINESE_MAKERS).contains(maker));
            next.putExtra("Is_Xiaomi", xiaomi);
        } else {
            String action = getIntent().getStringExtra("Action");
            if (action != null) prefs.edit().putString("ExtraData", action).apply();
            next = new Intent(this, AfagarAltur.class);
            next.putExtra("aautoriArrepe", "Splash");
        }
        startActivity(next);
        finish();
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
