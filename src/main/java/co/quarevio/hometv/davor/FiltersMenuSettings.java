/*
 * A filters menu for the settings screen that turns off the parent's attach and init work and
 * builds its own option buttons. Callers add options with addFilterOption and may register one
 * toggle view with setToggleSelector. Clicking that toggle runs onSelected and then its own
 * listener list, which forces the toggle on and selects every selector. Options are tagged with
 * their genre id, and the toggle uses -1 as its genre.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.FiltersMenu;

import java.util.ArrayList;

public class FiltersMenuSettings extends FiltersMenu {

    public FiltersMenuSettings(Context context) {
        super(context);
    }

    public FiltersMenuSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiltersMenuSettings(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        // intentionally empty: skips the parent's behaviour
    }

    @Override
    protected void init() {
        // intentionally empty: skips the parent's setup
    }

    /**
     * Registers the view in the parent's selector map under its view id and routes its clicks to
     * onSelected.
     */
    public void setToggleSelector(final View toggleSelector) {
        mSelectors.put(toggleSelector.getId(), toggleSelector);
        mToggleSelector = toggleSelector;
        mToggleSelector.setTag(R.id.genre_id, -1);
        mToggleSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FiltersMenuSettings.this.onSelected(v, v.getId());
            }
        });

        // Gives the toggle a fresh listener list so the listener added below is the only one
        // stored under its id.
        mOnClickListeners.put(mToggleSelector.getId(), new ArrayList<OnClickListener>()); // create a separate collection of click listeners for the toggle

        addOnSelectorClickListener(mToggleSelector.getId(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                FiltersMenuSettings.this.setSelectionState(v, true); // for this toggle we want to force a On state
                FiltersMenuSettings.this.selectAllSelectors(true);
            }
        });

    }

    /**
     * Only clears the click listener; the map entries made by setToggleSelector stay in place.
     */
    public void removeToggleSelector(View view) {
        view.setOnClickListener(null);
    }

    /**
     * Returns the generated view id, which callers use as the key for this option.
     */
    @Override
    public int addFilterOption(String strLabel, String imageUrl, boolean checked, int genreId) {

        IndicatorButtonSettings indicatorButton = new IndicatorButtonSettings(mContext, R.drawable.epg_indicator_settings, R.drawable.selectable_text_filter_settings, strLabel, imageUrl);
        indicatorButton.setId(Utilities.generateViewId());
        // The plain tag holds "button" or "button selected"; the genre id lives in a separate
        // keyed tag slot.
        indicatorButton.setTag("button" + (checked ? " selected" : ""));
        indicatorButton.setTag(R.id.genre_id, genreId);

        addView(indicatorButton);
        // Layout params exist only after addView, so the height is set to fill the parent after
        // adding the button and then a new layout is requested.
        indicatorButton.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        indicatorButton.requestLayout();

        return indicatorButton.getId();
    }
}
