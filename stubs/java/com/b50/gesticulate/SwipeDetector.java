// Stands in for b50 gesticulate's SwipeDetector: tells the direction of a fling from its two touch events
// and its velocity, when it is long and fast enough to be a swipe.
package com.b50.gesticulate;

import android.view.MotionEvent;

public class SwipeDetector {
    private static final float MIN_DISTANCE = 120;
    private static final float MIN_VELOCITY = 200;

    private final float mDeltaX;
    private final float mDeltaY;
    private final float mVelocityX;
    private final float mVelocityY;

    public SwipeDetector(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mDeltaX = e2.getX() - e1.getX();
        mDeltaY = e2.getY() - e1.getY();
        mVelocityX = velocityX;
        mVelocityY = velocityY;
    }

    private boolean isHorizontal() {
        return Math.abs(mDeltaX) > Math.abs(mDeltaY) && Math.abs(mDeltaX) > MIN_DISTANCE
                && Math.abs(mVelocityX) > MIN_VELOCITY;
    }

    private boolean isVertical() {
        return Math.abs(mDeltaY) >= Math.abs(mDeltaX) && Math.abs(mDeltaY) > MIN_DISTANCE
                && Math.abs(mVelocityY) > MIN_VELOCITY;
    }

    public boolean isRightSwipe() {
        return isHorizontal() && mDeltaX > 0;
    }

    public boolean isLeftSwipe() {
        return isHorizontal() && mDeltaX < 0;
    }

    public boolean isUpSwipe() {
        return isVertical() && mDeltaY < 0;
    }

    public boolean isDownSwipe() {
        return isVertical() && mDeltaY > 0;
    }
}
