/*
 * Renders one EPG programme row, or the first-programme card, inflated from XML. Each row has a
 * time, title, genre icon, lock overlay and a sliding arrow that marks selection. A tap toggles
 * the programme's details in its ChannelColumn. The selected row and its programme are kept in
 * static StaticsHelper fields, so selecting one row deselects the previous one. Tapping the lock
 * asks for a PIN and, on success, refreshes the EPG activity. setChannel must be called and the
 * programme stored under R.id.attached_item before any tap.
 */
package co.quarevio.hometv.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.adapter.StaticsHelper;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ProgrammeRow extends RelativeLayout {
    private Context mContext;
    private TextField mTimeLabel;
    private TextField mTitle;
    private ImageView mGenreIcon;
    private ImageView mArrowIndicator;
    private LockView mLock;
    private ChannelColumn mChannel;

    private static final int ARROW_INDICATOR_ANIMATION_DURATION = 250;
    /**
     * Shared by all rows and read once from the first row attached to a window; 0 means it has not
     * been read yet.
     */
    private static int sArrowIndicatorWidth;
    private boolean mSelected = false;


    /**
     * Most recent arrow animation, or null before the first animated select.
     */
    private ValueAnimator va;
    /**
     * True for the first-programme layout, which keeps its background when selected.
     */
    private boolean mIsFirst = false;

    /**
     * ProgrammeList clears this for programmes that have not started; while it is false, taps do
     * nothing.
     */
    public boolean showDetails = true;

    public ProgrammeRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ProgrammeRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * A null listener is swapped for the empty one, so the row stays clickable and performClick
     * still runs.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(null != l ? l : emptyListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
        setOnClickListener(emptyListener);

        // Only the first-programme layout contains the cover image, which is how the row tells its
        // kind.
        if (findViewById(R.id.channel_current_programme_cover_image) != null) {
            mIsFirst = true;
        } else {
            mIsFirst = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The arrow starts pushed right by its own width, the unselected position that select
        // returns to.
        if (0 == sArrowIndicatorWidth) {
            sArrowIndicatorWidth = mArrowIndicator.getLayoutParams().width;
        }
        mArrowIndicator.setTranslationX(sArrowIndicatorWidth);
    }

    private void init() {
        mTimeLabel = (TextField) findViewById(R.id.epg_upcoming_programme_row_time);
        mTitle = (TextField) findViewById(R.id.epg_upcomming_programme_row_title);
        mGenreIcon = (ImageView) findViewById(R.id.epg_upcoming_programme_row_icon);
        mArrowIndicator = (ImageView) findViewById(R.id.epg_upcoming_programme_row_arrow);

        mArrowIndicator.bringToFront();

        mLock = (LockView) findViewById(R.id.lockView);
        mLock.setOnClickListener(listener);
    }

    /**
     * Jumps the arrow to its target without animation.
     */
    private void setArrowIndicator() {
        float startValue = mArrowIndicator.getTranslationX();
        int targetValue = mSelected ? 0 : sArrowIndicatorWidth;

        // Ending a running animation first keeps its last update from moving the arrow after the
        // jump.
        if (null != va) {
            va.end();
        }
        mArrowIndicator.setTranslationX(targetValue);
    }

    /**
     * Animates from the current translation, so a change mid-animation carries on smoothly. For
     * example, unselecting a 40 px arrow at 0 runs from 0 to 40 over 250 ms.
     */
    private ValueAnimator animateArrowIndicator() {
        float currentValue = mArrowIndicator.getTranslationX();
        int targetValue = mSelected ? 0 : sArrowIndicatorWidth;

        va = ValueAnimator.ofFloat(currentValue, targetValue);
        va.setDuration(ARROW_INDICATOR_ANIMATION_DURATION);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Float value = (Float) animator.getAnimatedValue();
                mArrowIndicator.setTranslationX(value);
            }
        });

        va.start();

        return va;
    }

    /**
     * Applies the selected or normal colour to every label given.
     */
    private void setTextColor(TextField... labels) {
        Resources res = getResources();
        int color;
        if (mSelected) {
            color = res.getColor(R.color.epg_upcomming_programmes_selected);
        } else {
            color = res.getColor(R.color.epg_upcomming_programmes_normal);
        }

        for (TextField label : labels) {
            label.setTextColor(color);
        }
    }

    /**
     * Black when selected, the row colour otherwise.
     */
    private void setBgColor(View container) {
        Resources res = getResources();
        int color;

        if (mSelected) {
            color = res.getColor(R.color.black);
        } else {
            color = res.getColor(R.color.epg_programme_row_bg);
        }

        container.setBackgroundColor(color);
    }

    /**
     * Fills a plain row with the local HH:mm start, the title and the genre icon from logoUrl.
     */
    public void populate(long start, String title, String logoUrl) {
        mTimeLabel.setText(Utilities.getLocalTime(start, "HH:mm"));
        mTitle.setText(title);
        Log.d("ProgrammRow DEBUG", title);
        UrlImageViewHelper.setUrlDrawable(mGenreIcon, logoUrl);
    }

    public void setChannel(ChannelColumn channel) {
        mChannel = channel;
    }

    /**
     * Records the state; non-first rows recolour, and the arrow slides or jumps.
     */
    public void select(boolean select, boolean animated) {
        mSelected = select;
        if (!mIsFirst) {
            setBgColor(this);
        }
        if (animated) {
            animateArrowIndicator();
        } else {
            setArrowIndicator();
        }
    }

    @Override
    public boolean performClick() {

        // A first programme that has not started swallows the tap without showing details.
        if (!showDetails) {
            return true;
        }

        // The programme was stored under R.id.attached_item when the row was bound.
        ProgrammeItem item = (ProgrammeItem) getTag(R.id.attached_item);

        // Hidden programmes ignore taps.
        if (item.hide) {
            return true;
        }

        // Tapping the selected programme again, matched by id, closes its details and clears the
        // shared selection.
        if (StaticsHelper.activeProgramme != null && StaticsHelper.activeProgramme.id.equals(item.id)) {
            select(false, true);
            StaticsHelper.activeProgramme = null;
            StaticsHelper.usedView = null;
            mChannel.hideProgrammeDetails();
        } else {
            // The previous row loses its selection without animation before this one opens.
            if (StaticsHelper.usedView != null) {
                StaticsHelper.usedView.select(false, false);
            }

            // Detects the first-programme card by a ProgressBar as its first child, independently
            // of mIsFirst.
            boolean isFirst = (getChildAt(0) instanceof ProgressBar);

            mChannel.showProgrammeDetails(this, isFirst);


            select(true, true);
            StaticsHelper.activeProgramme = item;
            StaticsHelper.usedView = this;
        }

        // Runs the click listener, which is the empty one unless another was set.
        return super.performClick();

    }

    public void showlock() {
        mLock.showLock();
    }
    public void hideProgramm() {
        mLock.hideLock();
    }
    public void showProgramm() {
        mLock.showProgram();
    }
    /**
     * setIsOld(true) dims the row to alpha 0.7; false restores full opacity.
     */
    public void setIsOld(boolean old) {
        if (old) {
            setAlpha (0.7f);
        } else {
            setAlpha (1f);
        }
    }

    /**
     * Lock tap: asks for the PIN through the current activity. On success, that activity, which
     * must then be an EPGActivity, refreshes the EPG.
     */
    private static View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            App.getCurrentActivity().enterPin(5  , new BaseActivity.PopupCallback() {
                @Override
                public void onSuccess() {
                    ((EPGActivity) App.getCurrentActivity()).refreshEPGBottomsUP();
                }

                @Override
                public void onFailure() {

                }
            });
        }
    };
    private static final View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

}
