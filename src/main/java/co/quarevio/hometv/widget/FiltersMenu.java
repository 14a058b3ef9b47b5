/*
 * Shows a row of selectable genre buttons on top of MultipleSelectorMenu, plus an extra "all"
 * toggle button that init() adds before any genre. Each button is an IndicatorButton. Its
 * generated view id is returned to callers and used as its key, and its genre id is kept as a view
 * tag. Selection state lives both in each view's selected flag and in mSelectedSelectors, and
 * setSelectionState keeps the two in step. After each genre selection, and again on attach, the
 * toggle is turned on only when every other button is selected, while clicking the toggle selects
 * or clears everything.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.IndicatorButton;
import co.quarevio.hometv.widget.base.MultipleSelectorMenu;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of selectable list of epg genres and it's set/unset operations.
 */
public class FiltersMenu extends MultipleSelectorMenu {
    private static final String TAG = "FiltersMenu";

    /**
     * Plain data for one button; genreID is stored on the button under R.id.genre_id, and the
     * toggle uses -1 with no icon URL.
     */
    public static class Option {
        public String name;
        public String iconUrl;
        public boolean selected = false;
        public int genreID;

        public Option(String name, String url, int id) {
            this.name = name;
            this.iconUrl = url;
            this.genreID = id;
        }

        public Option(String name, String url, boolean selected, int id) {
            this.name = name;
            this.iconUrl = url;
            this.selected = selected;
            this.genreID = id;
        }
    }

    protected Context mContext;
    /**
     * The "all" button, set in init() and left out of the selected count.
     */
    protected View mToggleSelector;

    public FiltersMenu(final Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FiltersMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FiltersMenu(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /** Adds the "all" toggle selector as the first option. */
    protected void init() {
        // add toggle selector
        int id = addFilterOption(new Option(L10N.getTarget("epg/lbl_all", "Sve"), null, true, -1));
        // Looks the toggle up by the id addFilterOption returned, so the count checks and the
        // click listener compare against this same view.
        mToggleSelector = mSelectors.get(id);
    }

    /**
     * Changes the view's selected flag and mSelectedSelectors together, so counts read from the
     * collection match what is drawn.
     */
    protected void setSelectionState(final View view, final boolean select) {
        view.setSelected(select);

        if (select) {
            mSelectedSelectors.add(view);
        } else {
            mSelectedSelectors.remove(view);
        }
    }

    /**
     * Counts selected buttons other than the toggle, so the result can be compared with
     * mSelectors.size() - 1.
     */
    protected int getSelectedSelectorsCount() {
        int count = mSelectedSelectors.size();
        // check if toggle selector is selected to decrease selection count
        if (mSelectedSelectors.contains(mToggleSelector)) {
            --count;
        }

        return count;
    }

    //  <editor-fold desc="Selection methods">
    /** Updates the toggle selector's state after selecting a new option. */
    protected void handleSelect(final int id) {
        // do nothing if toggle selector is selected
        if (mToggleSelector != null && id != mToggleSelector.getId()) {
            // Example: with five genre buttons plus the toggle, size() is 6 and selectorCount is
            // 5; the toggle turns on only when all five are selected, and off as soon as one is
            // not.
            int selectorCount = mSelectors.size() - 1;
            if (getSelectedSelectorsCount() == selectorCount) {
                setSelectionState(mToggleSelector, true);
            } else {
                setSelectionState(mToggleSelector, false);
            }
        }
    }
    //  </editor-fold>

    //  <editor-fold desc="Overriden methods">
    @Override
    protected boolean select(final int id) {
        // The base selection runs first so that handleSelect already counts the newly selected
        // button.
        final boolean status = super.select(id);
        handleSelect(id);

        return status;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered on attach, after init() has created the toggle; the listener reads the
        // toggle's state at click time and applies it to every button, the toggle included.
        addOnSelectorClickListener(mToggleSelector.getId(), new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (!button.isSelected()) {
                    deselectAllSelectors();
                } else {
                    selectAllSelectors();
                }
            }
        });
        // subtract 1 to get correct menu item count (without toggle button)
        int selectorCount = mSelectors.size() - 1;
        // Syncs the toggle once with the options present now, since options added after init() can
        // leave its initial selected state out of date.
        if (getSelectedSelectorsCount() == selectorCount) {
            setSelectionState(mToggleSelector, true);
        } else {
            setSelectionState(mToggleSelector, false);
        }
    }
    //  </editor-fold>

    public void deselectAllSelectors() {
        selectAllSelectors(false);
    }

    public void selectAllSelectors() {
        selectAllSelectors(true);
    }

    /**
     * Calls setSelectionState directly rather than select(), so handleSelect does not run for each
     * button.
     */
    protected void selectAllSelectors(boolean select) {
        Iterator itr = mSelectors.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry pair = (Map.Entry) itr.next();
            setSelectionState((View) pair.getValue(), select);
        }
    }

    public int addFilterOption(String title, String url, boolean isSelected, int id) {
        int indicatorDrawableId = R.drawable.epg_indicator,
            buttonDrawableId = R.drawable.selectable_text_filters;
        IndicatorButton genreButton = new IndicatorButton(mContext, indicatorDrawableId, buttonDrawableId, title, url);
        // This generated id is what the method returns and what callers later use to find the
        // button.
        genreButton.setId(Utilities.generateViewId());
        genreButton.setSelected(isSelected);
        genreButton.setTag("button" + (isSelected ? " selected" : ""));
        // The genre id goes under a keyed tag, separate from the plain string tag set just above.
        genreButton.setTag(R.id.genre_id, id);
        // Added before getLayoutParams() is read, since the following lines cast and modify those
        // params.
        addView(genreButton);

        // Each button gets a 12dp right margin converted to pixels and fills the menu's height;
        // requestLayout then applies the changed params.
        int margin = Utilities.getUnitConverter(mContext).dp2px(12);
        ((ViewGroup.MarginLayoutParams) genreButton.getLayoutParams()).rightMargin = margin;
        genreButton.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        genreButton.requestLayout();

        return genreButton.getId();
    }

    public int addFilterOption(Option option) {
        return addFilterOption(option.name, option.iconUrl, option.selected, option.genreID);
    }

    /**
     * Adds each option in list order; an Option's selected flag is set on the view directly and
     * does not go through select().
     */
    public void addFilterOptions(List<Option> options) {
        for (Option option : options) {
            addFilterOption(option);
        }
    }
}
