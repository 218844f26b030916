/*
 * Draws a translucent black rectangle behind each laid-out line of text, widened by 10 pixels on
 * both sides, then lets the TextView draw the text on top.
 */
package talvebex.bible.gainshomer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RebukedPlace extends AppCompatTextView {

    public RebukedPlace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {

        Layout layout = getLayout();
        if (layout != null) {
            int count = layout.getLineCount();
            Rect r = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // An alpha of 200 out of 255 leaves each box about 78% opaque.
            paint.setAlpha(200);

            // the line index advances inside the bottom computation
            for (int i = 0; i < count; ) {
                int top = getLayout().getLineTop(i);
                float left = getLayout().getLineLeft(i) - 10;
                int right = (int) getLayout().getLineRight(i) + 10;

                r.top = top;
                r.left = (int) left;
                r.right = right;
                // getLineBottom(i) reads the current line before ++i advances. Every line except
                // the last drops the added spacing, so with three lines, boxes 0 and 1 stop short
                // of the next line and box 2 reaches the bottom.
                r.bottom = (int) (getLayout().getLineBottom(i) - (++i == count ? 0 : getLayout().getSpacingAdd()));

                canvas.drawRect(r, paint);
            }
        }
        super.draw(canvas);
    }
}
