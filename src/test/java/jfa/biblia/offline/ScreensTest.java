/*
 * Smoke-checks the whole UI under Robolectric. One test starts every activity the package manager
 * lists for this package, each with a bare intent. The other inflates each notification layout
 * through RemoteViews, the path a notification host uses. Both tests share only the application
 * context held in the field.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest starts with no extras and shows its views; each notification layout inflates. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyManifestActivityStarts() throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // At least 12 entries are required, so an empty or shrunken activity list cannot let the
        // loop pass without checking anything.
        assertTrue(activities.length >= 12);
        for (ActivityInfo info : activities) {
            // asSubclass throws for a listed component that is not an Activity, so every entry
            // must be one.
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Any of three outcomes counts as started: the activity finished itself, it put a view
            // into the content frame, or it started another activity. The class name is the
            // failure message.
            assertTrue(info.name, activity.isFinishing() || content.getChildCount() > 0
                    || shadowOf(activity).getNextStartedActivity() != null);
        }
    }

    @Test
    public void notificationLayoutsInflate() {
        int[] toolbar = {R.layout.balsam_inter, R.layout.propria_preocup, R.layout.reina_desenfr};
        int[] buttons = {R.id.oseparoDetenha, R.id.pmilagroVspx, R.id.umonteseSaudavo, R.id.ksonheiAcampar,
                R.id.ndespediTemos, R.id.vafetosAvanc};
        for (int layout : toolbar) {
            // apply inflates the layout as a notification would, so a view type RemoteViews
            // refuses fails here.
            View v = new RemoteViews(app.getPackageName(), layout).apply(app, new FrameLayout(app));
            for (int id : buttons) assertNotNull(v.findViewById(id));
        }
        // The setters are replayed on apply, so a verse layout fails if one of these ids is
        // missing or has the wrong view type.
        int[] verse = {R.layout.decorri_geracao, R.layout.respon_enverg, R.layout.correta_cessara, R.layout.princ_congre};
        for (int layout : verse) {
            RemoteViews rv = new RemoteViews(app.getPackageName(), layout);
            rv.setTextViewText(R.id.nfossemQuint, "text");
            rv.setTextViewText(R.id.zsabemosAbiez, "John 3:16");
            rv.setImageViewBitmap(R.id.cespalhBendit, android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
            assertNotNull(rv.apply(app, new FrameLayout(app)).findViewById(R.id.zsabemosAbiez));
        }
    }
}
