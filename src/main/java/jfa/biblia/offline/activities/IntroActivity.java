/*
 * Runs a paged introduction whose pages depend on which permissions the launching screen reports
 * as granted and on the "find" and "state" preferences. onCreate builds a list of page type codes,
 * always starting with 0 and ending with 6, and hands it to IntroPagerAdapter behind a ViewPager
 * linked to tab dots. The button moves to the next page, and the page listener switches its label
 * to the finish text on the last page. Pressing it while it shows that text on the last page ends
 * the intro through the helper.
 */
package jfa.biblia.offline.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jfa.biblia.offline.BaseActivity;
import jfa.biblia.offline.R;

import adapters.IntroPagerAdapter;

public class IntroActivity extends BaseActivity {

    private int findMode, stateMode, pageCount, fontSize;
    private ViewPager pager;
    private Button nextButton;
    private boolean hasLocationPerm, hasStatePerm, hasOverlayPerm, hasChinesePerm, hasXiaomiPerm;
    /**
     * Default to false, and stay false when the launching intent carries no extras.
     */
    private boolean isChinese = false, isXiaomi = false;

    private List<Integer> pageTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_intro);

        helper.setupWindow(context, getWindow());

        if (tracker != null) {
            tracker.trackScreen(this, "Intro");
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The permission and device flags are read only from a non-empty bundle; in every
            // other case all of them stay false.
            if (!extras.isEmpty()) {
                hasLocationPerm = extras.getBoolean("Perm_Location");
                hasStatePerm = extras.getBoolean("Perm_State");
                hasOverlayPerm = extras.getBoolean("Perm_Overlay");
                hasChinesePerm = extras.getBoolean("Perm_Chinese");
                hasXiaomiPerm = extras.getBoolean("Perm_Xiaomi");
                isChinese = extras.getBoolean("Is_Chinese");
                isXiaomi = extras.getBoolean("Is_Xiaomi");
            }
        }

        if (prefs != null) {
            // Both defaults are numbers stored as string resources; a value of 1 switches on the
            // matching permission pages below.
            findMode = prefs.getInt("find", Integer.parseInt(getString(R.string.default_find)));
            stateMode = prefs.getInt("state", Integer.parseInt(getString(R.string.default_state)));
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));
        }

        // Always show this page
        pageTypes.add(0);

        // Show this page only if location setting is enabled and permission not granted
        if (!hasLocationPerm && findMode == 1) {
            pageTypes.add(1);
        }

        // Pages 2 and 3 both depend on stateMode. For example, with no permissions granted,
        // findMode 1, stateMode 1 and neither device flag set, the list becomes 0, 1, 2, 3, 6.
        if (!hasStatePerm && stateMode == 1) {
            pageTypes.add(2);
        }

        if (!hasOverlayPerm && stateMode == 1) {
            pageTypes.add(3);
        }

        if (isChinese && !hasChinesePerm) {
            pageTypes.add(4);
        }

        if (isXiaomi && !hasXiaomiPerm) {
            pageTypes.add(5);
        }

        // Last page to show
        pageTypes.add(6);

        pager = findViewById(R.id.intro_pager);

        TabLayout tabLayout = findViewById(R.id.tabs);

        nextButton = findViewById(R.id.button);

        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pageTypes);

        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        // The page count is taken from the adapter and drives both the finish check and the button
        // label.
        pageCount = adapter.getCount();

        // Button to change the page when onClick. onClick on
        // Last page will call finish method
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing needs both the finish label and the last page, so a label left over
                // from another page cannot end the intro early.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.intro_finish)) && pager.getCurrentItem() + 1 == pageCount) {

                    helper.finishScreen(context, "IntroActivity");

                }

                // On the last page this asks for an index past the end, which ViewPager keeps
                // within its page range.
                if (pager.getCurrentItem() < pageCount) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        // On each page change, the last page changes
        // the text of the button to Finish
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

                // The label switches back to next when the user swipes away from the last page.
                if (position == pageCount - 1) {
                    nextButton.setText(R.string.intro_finish);
                } else {
                    nextButton.setText(R.string.intro_next);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same text-built scale as elsewhere: fontSize 3 gives "1.3f" and a scale of 1.3.
        String scale = "1." + fontSize + "f";

        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scale));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
