/*
 * Routes touches on a TextView's text to its link spans and leaves every other touch to the
 * enclosing view. A press on a link selects the link's text, a release on it calls the link's
 * onClick, and any touch off a link clears that selection and returns false.
 */
package helpers;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for text with links inside a list row: a touch on a link opens it, any other
 * touch is left to the row (item click, long-press for the context menu).
 */
public class ClickableMovementMethod extends BaseMovementMethod {

    /**
     * One shared instance serves every TextView, since the class keeps no per-widget state.
     */
    private static ClickableMovementMethod sInstance;

    public static ClickableMovementMethod getInstance() {
        if (sInstance == null) sInstance = new ClickableMovementMethod();
        return sInstance;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // setMovementMethod makes the TextView clickable, which would swallow every touch of the
        // row. Run again on each setText, so it undoes that.
        widget.setFocusable(false);
        widget.setClickable(false);
        widget.setLongClickable(false);
        Selection.removeSelection(text);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        // Move and cancel events fall through to return false, so the row still sees them.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            Layout layout = widget.getLayout();
            if (layout == null) return false;
            // Maps the touch into layout coordinates: subtract the padding and add the scroll
            // offset.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // getOffsetForHorizontal snaps to the nearest character, so without this bound a tap
            // past a short line's end would open a link that ends the line.
            if (links.length > 0 && x <= layout.getLineRight(line)) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            }
            // A down or up off any link clears a highlight left by an earlier press.
            Selection.removeSelection(buffer);
        }
        return false;
    }
}
