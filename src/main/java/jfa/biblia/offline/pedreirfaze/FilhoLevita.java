/*
 * A text view that paints a translucent black box behind each laid-out line and then draws the
 * text on top, keeping it readable over any background.
 */
package jfa.biblia.offline.pedreirfaze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FilhoLevita extends AppCompatTextView {

    public FilhoLevita(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {

        Layout layout = getLayout();

        if (layout != null) {
            int lineCount = layout.getLineCount();

            Rect r = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAlpha(200);

            for (int x = 0; x < lineCount; x++) {
                r.top = getLayout().getLineTop(x);
                r.left = (int) (getLayout().getLineLeft(x) - 10);
                r.right = (int) getLayout().getLineRight(x) + 10;
                // Subtracts the extra line spacing from every line except the last, leaving a gap
                // between the boxes of adjacent lines.
                r.bottom = (int) (getLayout().getLineBottom(x) - (x + 1 == lineCount ? 0.0F : getLayout().getSpacingAdd()));

                canvas.drawRect(r, paint);
            }
        }

        // Runs after the boxes so the text is painted over them; alpha 200 of 255 leaves them
        // partly see-through.
        super.draw(canvas);
    }

}
