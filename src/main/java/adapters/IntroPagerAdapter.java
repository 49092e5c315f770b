/*
 * Drives the onboarding pager. The caller's list of page types decides which pages appear and in
 * what order, and each position becomes a PageFragment that reads its type back from its
 * arguments. A page shows the title and text at its type's index. Permission and settings pages
 * also show a button that requests a runtime permission or opens a settings screen. When the page
 * is resumed or a permission answer arrives, the button is checked again, and a granted page turns
 * it into a disabled "granted" label.
 */
package adapters;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import jfa.biblia.offline.R;

/**
 * Pages of the intro: 0 welcome, 1 location permission, 2 phone-state permission, 3 draw over
 * other apps, 4 autostart on Chinese ROMs, 5 Xiaomi autostart, 6 done.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Owned by the caller: positions index into it and its size is the page count, so changing it
     * requires notifyDataSetChanged on the pager.
     */
    private final List<Integer> pageTypes;

    public IntroPagerAdapter(FragmentManager fm, int behavior, List<Integer> pageTypes) {
        super(fm, behavior);
        this.pageTypes = pageTypes;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment on every call; FragmentStatePagerAdapter calls this only when it
        // has no saved fragment for the position.
        return PageFragment.newInstance(pageTypes.get(position));
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }

    public static class PageFragment extends Fragment {

        private static final String TYPE = "type";
        private int type;
        private Button action;

        /**
         * The type travels in the arguments Bundle, which survives the system destroying and
         * recreating the fragment; a value set through a constructor would be lost.
         */
        public static PageFragment newInstance(int type) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt(TYPE, type);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Missing arguments fall back to the welcome page. The type also indexes both string
            // arrays below, so each array needs more entries than the highest type used.
            type = getArguments() != null ? getArguments().getInt(TYPE) : 0;
            View view = inflater.inflate(R.layout.ui_intro_page, container, false);
            ((TextView) view.findViewById(R.id.ui_intro_title)).setText(getResources().getStringArray(R.array.ui_intro_titles)[type]);
            ((TextView) view.findViewById(R.id.ui_intro_text)).setText(getResources().getStringArray(R.array.ui_intro_texts)[type]);
            action = view.findViewById(R.id.ui_intro_action);
            // Welcome (0) and done (6) have nothing to grant. Types 1 and 2 request permissions
            // and get "allow"; types 3 to 5 open a settings screen and get "open".
            if (type == 0 || type == 6) {
                action.setVisibility(View.GONE);
            } else {
                action.setText(type <= 2 ? R.string.ui_intro_allow : R.string.ui_intro_open);
                action.setOnClickListener(v -> act());
            }
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on return from the system permission dialog or a settings page, so a grant made
            // there shows at once. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible
            // page is resumed.
            refresh();
        }

        /** Back from the permission dialog or the settings page: a granted page says so. */
        private void refresh() {
            // action is null until onCreateView has run. The check can only mark a page as
            // granted; it never re-enables the button.
            if (action != null && isGranted()) {
                action.setText(R.string.ui_intro_granted);
                action.setEnabled(false);
            }
        }

        private boolean isGranted() {
            Context ctx = requireContext();
            if (type == 1) return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (type == 2) return ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            // Before API 23 drawing over other apps needed no runtime grant, so that page counts
            // as granted there.
            if (type == 3) return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ctx);
            // Autostart pages (4, 5) cannot be checked, so their button stays active.
            return false;
        }

        @SuppressWarnings("deprecation")
        private void act() {
            String pkg = requireContext().getPackageName();
            if (type == 1) {
                // The request code equals the page type. onRequestPermissionsResult ignores it and
                // simply checks again.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else if (type == 2) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
            } else if (type == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The package: Uri opens the settings screen on this app's own entry instead of
                // the full list.
                open(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + pkg)));
            } else if (type == 4) {
                // The autostart manager of the ROM, where one of these exists.
                if (!open(component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"))
                        && !open(component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"))
                        && !open(component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"))
                        && !open(component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"))) {
                    // Reached only when none of the four pages above could be started. Each open
                    // stops the chain at the first page that starts, so later pages are tried only
                    // when earlier ones are absent.
                    open(appDetails(pkg));
                }
            } else if (type == 5) {
                // Tries the vendor activity first, then the vendor action carrying this package
                // name as an extra, and finally the app details page.
                if (!open(component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))
                        && !open(new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", pkg))) {
                    open(appDetails(pkg));
                }
            } else {
                // Also reached by page 3 below API 23, where the overlay branch above is skipped.
                open(appDetails(pkg));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Ignores the request code and results and reads the permission state again, so a
            // denial leaves the button unchanged.
            refresh();
        }

        private static Intent component(String pkg, String cls) {
            // An explicit component intent. If that package or activity is absent, startActivity
            // throws ActivityNotFoundException, which open turns into false.
            return new Intent().setComponent(new ComponentName(pkg, cls));
        }

        private static Intent appDetails(String pkg) {
            return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        }

        /** false when no activity answers the intent (a vendor page missing on this ROM). */
        private boolean open(Intent intent) {
            try {
                // SecurityException covers an activity that exists but is not exported to other
                // apps.
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException | SecurityException e) {
                return false;
            }
        }
    }
}
