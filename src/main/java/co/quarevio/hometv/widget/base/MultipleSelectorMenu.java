/*
 * Lets several selectors be selected at once, on top of the inherited SelectorMenu. The selector
 * views are looked up by id in the inherited mSelectors. select() toggles one view: it flips the
 * view's selected state and adds it to or removes it from mSelectedSelectors, so the list and the
 * views' states stay in step. The performSelect overloads feed ids into select() one by one. As a
 * result, passing an id that is already selected deselects it.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import co.quarevio.hometv.utilities.UniqueList;

import java.util.ArrayList;
import java.util.List;

public class MultipleSelectorMenu extends SelectorMenu {

    // ###################### static constants ######################

    private static final String TAG = "MultipleSelectorMenu";

    // ########## selectors
    protected List<View> mSelectedSelectors = new UniqueList<>();

    // ###################### constructors ######################

    public MultipleSelectorMenu(Context context) {
        super(context);
    }

    public MultipleSelectorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleSelectorMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ###################### interface methods ######################

    public void performSelect(View[] selectors) {
        // Each view is resolved through its id. A view whose id is not registered is ignored, and
        // a view that is already selected is toggled off.
        for (int i = 0; i < selectors.length; i++) {
            select(selectors[i].getId());
        }
    }

    public void performSelect(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            select(ids[i]);
        }
    }

    public List<View> getSelectedSelectors() {
        // Returns the field itself, not a copy, so outside changes bypass the views' selected
        // states.
        return mSelectedSelectors;
    }

    public Integer[] getSelectedSelectorsIds() {
        // Ids come out in the list's iteration order, and an empty selection gives an empty array.
        List<Integer> selectedListIds = new ArrayList<>();
        for (View view: mSelectedSelectors) {
            selectedListIds.add(view.getId());
        }
        return selectedListIds.toArray(new Integer[0]);
    }

    //###################### protected methods ######################

    @Override
    protected boolean select(int id) {
        // An unknown id returns false and changes nothing.
        if (null == mSelectors.get(id)) {
            return false;
        }

        // selecting an already selected selector toggles it off
        if (mSelectedSelectors.contains(mSelectors.get(id))) {
            mSelectors.get(id).setSelected(false);
            mSelectedSelectors.remove(mSelectors.get(id));
            Log.d(TAG, "Deselected selector: id = " + id + " [" + mSelectors.get(id) + "]");
            return true;
        }

        mSelectors.get(id).setSelected(true);
        mSelectedSelectors.add(mSelectors.get(id));
        Log.d(TAG, "Selected selector: id = " + id + " [" + mSelectors.get(id) + "]");
        return true;
    }

}
