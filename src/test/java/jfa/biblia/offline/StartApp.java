/*
 * Prints a walk-through of the app's launch instead of asserting. start follows the chain of
 * started activities from the launcher intent. show saves a PNG of each screen and prints its
 * class, title and visible texts, which collect gathers depth first. NATIVE graphics mode and the
 * fixed 360x640 dp xhdpi qualifiers make the pictures real renders of one size.
 */
package jfa.biblia.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: `mvn -B test -Dtest=StartApp`. Resolves the manifest's launcher intent, starts it as a
 * launcher would, follows each activity it starts (the intro pages on a first run, then home), and prints
 * each screen's class, title and visible texts; pictures go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        int screen = 0;
        // hops caps the chain at 10 activities, so a screen that keeps starting another cannot
        // loop forever. The loop also ends when nothing was started or the started intent has no
        // explicit component.
        for (int hops = 0; intent != null && intent.getComponent() != null && hops < 10; hops++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = controller.get();
            // A screen with R.id.button is paged through; a screen without it is shown once.
            View button = activity.findViewById(R.id.button);
            // the intro: Next through its pages until Finish opens the next screen
            for (int page = 0; button != null && page < 10 && shadowOf(activity).peekNextStartedActivity() == null; page++) {
                show(activity, ++screen);
                button.performClick();
                // Idling through a second of looper time lets the pager's scroll and delayed posts
                // finish before the next picture.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            if (button == null) show(activity, ++screen);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (intent != null) System.out.println("== Then: " + intent);
    }

    private static void show(Activity activity, int n) throws Exception {
        List<String> texts = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        File dir = new File("target/screens");
        dir.mkdirs();
        // createBitmap rejects a zero width or height, so a decor view that was never measured
        // still gets a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Names take the form "<screen number>-<simple class name>.png", e.g.
        // "1-IntroActivity.png", so several pages of one activity stay distinct and ordered.
        File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        collect(decor, texts); // after drawing, which settles the scroll of pagers
        System.out.println("== Screen " + n + ": " + activity.getClass().getName() + "  title: " + activity.getTitle());
        System.out.println("   " + String.join(" | ", texts));
        System.out.println("   picture: " + file);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view, or one with no on-screen rectangle, is skipped along with its whole
        // subtree, so only text a user could see is printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become spaces so each screen's texts print on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
