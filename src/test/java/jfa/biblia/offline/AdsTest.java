/*
 * Robolectric tests that open the reader (EmbriaSerao) and the verse screen (DesprezDissel) and
 * inspect their ad views. The open helper builds each activity through its full setup and drains
 * the main looper, so posted ad callbacks have run before the asserts. One test turns on both ad
 * flags in HabitTenda and expects the web banner on both screens. The other stores isPurchased and
 * expects no banner.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jfa.biblia.offline.desfarasabed.DesprezDissel;
import jfa.biblia.offline.desfarasabed.EmbriaSerao;

/** Ads on the reader and the verse screen over the no-fill stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = new Intent(app, type).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 50).putExtra("BookName", "Genesis");
        // The verse screen gets an intent with no extras; only the reader is given Genesis 1 of
        // 50.
        if (type == DesprezDissel.class) intent = new Intent(app, type);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void assertWebBanner(Activity activity) {
        WebView banner = activity.findViewById(R.id.utemorFerro);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The expected URL is the string resource ptriboNoemi followed by a fixed relative path.
        assertEquals(app.getString(R.string.ptriboNoemi) + "a/jfa.biblia.offline.banner.html",
                shadowOf(banner).getLastLoadedUrl());
    }

    // 21: every network reports no fill, so both screens end at the web banner
    @Test
    public void fallbackChainEndsAtWebBanner() {
        HabitTenda.admobEnabled = HabitTenda.facebookEnabled = true;
        assertWebBanner(open(EmbriaSerao.class));
        assertWebBanner(open(DesprezDissel.class));
    }

    // 21: purchased: the reader's ad container is gone and neither screen loads a banner
    @Test
    public void noAdsWhenPurchased() {
        // commit, not apply, writes the flag synchronously before either activity is created and
        // reads it.
        app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("isPurchased", true).commit();
        EmbriaSerao reader = open(EmbriaSerao.class);
        assertEquals(View.GONE, reader.findViewById(R.id.atramaGideoni).getVisibility());
        assertNull(shadowOf((WebView) reader.findViewById(R.id.utemorFerro)).getLastLoadedUrl());
        DesprezDissel verse = open(DesprezDissel.class);
        assertNotEquals(View.VISIBLE, verse.findViewById(R.id.utemorFerro).getVisibility());
        // usujeiIyav must hold no child views, so no ad view was ever added to it.
        assertEquals(0, ((ViewGroup) verse.findViewById(R.id.usujeiIyav)).getChildCount());
    }
}
