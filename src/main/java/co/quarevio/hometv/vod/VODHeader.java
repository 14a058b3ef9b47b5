/*
 * Horizontal, scrollbar-free strip listing one parent's child categories, starting with those
 * whose parent ID is 0. setParentCategory swaps in another parent's children and relayouts. Each
 * list is built once per call, so later changes to VODData.categories appear only on the next
 * swap.
 */
package co.quarevio.hometv.vod;

import android.content.Context;

import co.quarevio.hometv.adapter.VODCategoriesAdapter;

import org.lucasr.twowayview.TwoWayView;

public class VODHeader extends TwoWayView {
    private VODCategoriesAdapter adapter;

    public VODHeader(Context context) {
        super(context);
        init();
    }

    private void init() {
        adapter = new VODCategoriesAdapter(getContext(), VODData.getCategoriesByParentID(0));
        setAdapter(adapter);
        setOrientation(TwoWayView.Orientation.HORIZONTAL);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setSelector(android.R.color.transparent);
    }

    public void setParentCategory(int id) {
        adapter.setCategories(VODData.getCategoriesByParentID(id));
        this.requestLayout();
    }

    public boolean hasElements() {
        if (adapter == null)
            return false;

        return adapter.getCount() > 0;
    }
}
