package jfa.biblia.offline.pedreirfaze;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import helpers.ActionHelper;
import jfa.biblia.offline.R;

/**
 * Settings screen over R.xml.pref (default preferences): daily verse and reading reminder with
 * their times, toolbar notification, audio (language, voice, speed, pitch) and the permission
 * states. Changes re-arm the alarms and start or stop the toolbar service.
 */
public class MentinDesemb extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.res_settings);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        private static final String[] PERMISSIONS = {"pref_perm_location", "pref_perm_state", "pref_perm_overlay"};
        private TextToSpeech tts;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref, rootKey);
            // Same conditions as the intro pages: location when "find" is 1, phone state and
            // overlay when "state" is 1.
            SharedPreferences store = ActionHelper.INSTANCE.getPreferences(requireContext());
            boolean find = store.getInt("find", Integer.parseInt(getString(R.string.default_find))) == 1;
            boolean state = store.getInt("state", Integer.parseInt(getString(R.string.default_state))) == 1;
            findPreference("pref_perm_location").setVisible(find);
            findPreference("pref_perm_state").setVisible(state);
            findPreference("pref_perm_overlay").setVisible(state && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
            for (String key : PERMISSIONS) {
                findPreference(key).setOnPreferenceChangeListener((preference, value) -> {
                    request(preference.getKey(), (Boolean) value);
                    // The switch shows the real state, set again in onResume and after the request.
                    return false;
                });
            }
            loadVoices();
        }

        @Override
        public void onResume() {
            super.onResume();
            syncPermissions();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onDestroy() {
            if (tts != null) tts.shutdown();
            tts = null;
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Context ctx = requireContext().getApplicationContext();
            if ("pref_daily_verse".equals(key) || "verTime".equals(key)
                    || "pref_reminder".equals(key) || "remTime".equals(key)) {
                ActionHelper helper = ActionHelper.INSTANCE;
                helper.scheduleDailyVerse(ctx);
                helper.scheduleReminder(ctx, helper.getPreferences(ctx).getInt("isRemember", 0) != 0);
            } else if ("pref_toolbar".equals(key)) {
                Intent service = new Intent(ctx, OuvidTrombet.class);
                if (sharedPreferences.getBoolean(key, false)) {
                    ContextCompat.startForegroundService(ctx, service);
                } else {
                    ctx.stopService(service);
                }
            } else if ("pref_audio_lang".equals(key)) {
                // A voice of the former language no longer fits.
                ((ListPreference) findPreference("pref_audio_voices")).setValue("");
                loadVoices();
            }
        }

        @Override
        public void onDisplayPreferenceDialog(@NonNull Preference preference) {
            if (!"verTime".equals(preference.getKey()) && !"remTime".equals(preference.getKey())) {
                super.onDisplayPreferenceDialog(preference);
                return;
            }
            // The times are "HH:mm" strings, picked with a clock rather than typed.
            final EditTextPreference time = (EditTextPreference) preference;
            int hour = 8, minute = 0;
            try {
                String[] parts = time.getText().split(":");
                hour = Integer.parseInt(parts[0]);
                minute = Integer.parseInt(parts[1]);
            } catch (Exception ignored) {
            }
            new TimePickerDialog(requireContext(), (picker, h, m) ->
                    time.setText(String.format(Locale.US, "%02d:%02d", h, m)),
                    hour, minute, DateFormat.is24HourFormat(requireContext())).show();
        }

        @SuppressWarnings("deprecation")
        private void request(String key, boolean on) {
            String pkg = requireContext().getPackageName();
            if (on && "pref_perm_location".equals(key)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else if (on && "pref_perm_state".equals(key)) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
            } else if (on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + pkg)));
            } else {
                // A permission is taken back on the system page of the app.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg)));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            syncPermissions();
        }

        /** Writes the real permission states, as the home screen does on every start. */
        private void syncPermissions() {
            Context ctx = requireContext();
            ((SwitchPreferenceCompat) findPreference("pref_perm_location")).setChecked(
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            ((SwitchPreferenceCompat) findPreference("pref_perm_state")).setChecked(
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            ((SwitchPreferenceCompat) findPreference("pref_perm_overlay")).setChecked(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(ctx));
        }

        /**
         * Fills the voice list with the engine's voices for the chosen language, stored in the
         * form the reader parses: name;lang_COUNTRY;quality;latency;network;[features].
         */
        private void loadVoices() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
            if (tts != null) {
                fillVoices();
                return;
            }
            tts = new TextToSpeech(requireContext().getApplicationContext(), status -> {
                if (status == TextToSpeech.SUCCESS && isAdded()) fillVoices();
            }, "com.google.android.tts");
        }

        private void fillVoices() {
            ListPreference voices = findPreference("pref_audio_voices");
            ListPreference lang = findPreference("pref_audio_lang");
            if (voices == null || lang == null || tts == null) return;
            List<CharSequence> names = new ArrayList<>(), values = new ArrayList<>();
            names.add(getString(R.string.ui_voice_default));
            values.add("");
            try {
                for (Voice voice : tts.getVoices()) {
                    Locale locale = voice.getLocale();
                    if (!locale.getLanguage().equals(new Locale(String.valueOf(lang.getValue())).getLanguage())
                            || TextUtils.isEmpty(locale.getCountry())) continue;
                    names.add(voice.getName());
                    values.add(voice.getName() + ";" + locale.getLanguage() + "_" + locale.getCountry() + ";"
                            + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired()
                            + ";[" + TextUtils.join(",", voice.getFeatures()) + "]");
                }
            } catch (Exception ignored) {
                // No engine or no voices: only the default entry.
            }
            voices.setEntries(names.toArray(new CharSequence[0]));
            voices.setEntryValues(values.toArray(new CharSequence[0]));
        }
    }
}
