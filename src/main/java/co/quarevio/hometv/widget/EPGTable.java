/*
 * TwoWayView for the programme guide that tracks the focused ChannelColumn and the selected
 * ProgrammeRow. It moves its columns with a fixed-length smooth scroll.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.lucasr.twowayview.TwoWayView;

public class EPGTable extends TwoWayView {
    /**
     * Duration in milliseconds of each performScroll.
     */
    private static final int SCROLL_DURATION = 250;

    private ChannelColumn mFocusedChannel;
    private ProgrammeRow mSelectedProgramme;

    public EPGTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPGTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChannelColumn getFocusedChannel() {
        return mFocusedChannel;
    }

    public void setFocusedChannel(ChannelColumn channel) {
        mFocusedChannel = channel;
    }

    /** Remembers the selected row; a previously selected other row is deselected. */
    public void setSelectedProgramme(ProgrammeRow programme) {
        // Passing null forgets the row without deselecting it. Selecting the same row again leaves
        // it untouched.
        if (programme != null && mSelectedProgramme != null && mSelectedProgramme != programme) {
            mSelectedProgramme.select(false, false);
        }
        mSelectedProgramme = programme;
    }

    /** Moves the columns by dx pixels (negative: to the left). */
    public void performScroll(int dx) {
        // The sign is flipped before scrolling: dx = -100 becomes smoothScrollBy(100, 250).
        smoothScrollBy(-dx, SCROLL_DURATION);
    }
}
