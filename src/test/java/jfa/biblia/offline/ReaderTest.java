package jfa.biblia.offline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jfa.biblia.offline.desfarasabed.EmbriaSerao;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private static EmbriaSerao open(int book, int chap, int count, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmbriaSerao.class)
                .putExtra("Book", book).putExtra("Chap", chap).putExtra("ChapQuant", count).putExtra("BookName", name);
        EmbriaSerao a = Robolectric.buildActivity(EmbriaSerao.class, intent).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return a;
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getName() + " id=" + v.getId() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "") + " cd=" + v.getContentDescription());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() throws Exception {
        EmbriaSerao a = open(1, 1, 50, "Genesis");
        ListView list = a.findViewById(android.R.id.list);
        System.out.println("count " + list.getCount() + " children " + list.getChildCount());
        Menu m = shadowOf(a).getOptionsMenu();
        System.out.println("menu " + m);
        dump(a.getWindow().getDecorView(), "");
        View row = list.getChildAt(0);
        System.out.println("long " + row.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("dialog " + ShadowDialog.getLatestDialog());
    }
}
