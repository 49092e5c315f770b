package helpers;

import android.content.Context;

/**
 * Horizontal form of SwipeTouchListener: a fling to the left is "next", to the right "previous".
 */
public class SwipeListener extends SwipeTouchListener {

    public SwipeListener(Context context) {
        super(context);
    }

    @Override
    public void onSwipeLeft() {
        onSwipeNext();
    }

    @Override
    public void onSwipeRight() {
        onSwipePrevious();
    }

    public void onSwipeNext() {
    }

    public void onSwipePrevious() {
    }
}
