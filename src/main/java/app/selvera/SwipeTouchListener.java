/*
 * Feeds every touch event to a GestureDetector whose listener sorts each fling by its dominant
 * axis and calls one of four swipe hooks. The hooks do nothing here; a subclass overrides the ones
 * it needs. A fling counts only when both its distance and its speed along that axis pass the
 * thresholds.
 */
package app.selvera;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into swipe callbacks. Touches are passed on, so taps and scrolling
 * still reach the view.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Both thresholds compare raw values: distance in pixels and velocity in pixels per second,
     * with no density scaling.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            // The larger displacement picks the axis and a tie goes to the vertical branch.
            // Example: dx 150, dy -40 with velocityX 300 gives onSwipeRight.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // A horizontal fling that misses either threshold returns false without trying the
                // vertical test.
                if (Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                if (diffY > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
                return true;
            }
            return false;
        }
    }
}
