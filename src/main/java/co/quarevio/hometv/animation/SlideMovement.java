/*
 * Names the four sides a view can slide from and creates SlideAnimation instances for a view.
 */
package co.quarevio.hometv.animation;

import android.view.View;

public class SlideMovement {

    public enum Side {
        LEFT, RIGHT, TOP, BOTTOM;

        /**
         * @param value the drawerSide attribute value (left=0, right=1, top=2, bottom=3)
         */
        public static Side from(int value) {
            // Any number outside 0..3 falls back to LEFT, e.g. 7 gives LEFT.
            for (Side side : values()) {
                if (side.toInt() == value) {
                    return side;
                }
            }
            return LEFT;
        }

        public int toInt() {
            // Uses the declaration order, so reordering the constants changes the attribute
            // mapping.
            return ordinal();
        }
    }

    public static SlideAnimation create(View view, Side side, long durationMs) {
        return new SlideAnimation(view, side, durationMs);
    }
}
