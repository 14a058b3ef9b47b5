/*
 * Flattens sections into one list in which each section takes a header row followed by its items,
 * so a section of n items spans n + 1 positions. Subclasses give the counts, items and views for
 * each section. locate maps a flat position back to a section and an index within it, with -1 for
 * the header, and the flat item, id, view and header lookups all go through it. Headers and items
 * use separate view types, so a recycled view is only handed back for the same kind of row.
 */
package co.quarevio.hometv.widget.pinnedheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++)
            count += getCountForSection(section) + 1;
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] place = locate(position);
        return place[1] < 0 ? null : getItem(place[0], place[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] place = locate(position);
        return place[1] < 0 ? -1 : getItemId(place[0], place[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        return place[1] < 0 ? getSectionHeaderView(place[0], convertView, parent)
                : getItemView(place[0], place[1], convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public boolean isSectionHeader(int position) {
        return locate(position)[1] < 0;
    }

    public int getSectionForPosition(int position) {
        return locate(position)[0];
    }

    /**
     * @return the section of a list position and the position in that section, -1 for the section header
     */
    private int[] locate(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // The header sits at start and the items at start+1 to end-1. With sections of 2 and 3
            // items, position 4 passes section 0 (end 3), then meets end 7 and gives {1, 0}.
            int end = start + getCountForSection(section) + 1;
            if (position < end)
                return new int[] {section, position - start - 1};
            start = end;
        }
        // A position past the end, or any position when there are no sections, gives the last
        // section index and Integer.MAX_VALUE, which reads as an item.
        return new int[] {getSectionCount() - 1, Integer.MAX_VALUE};
    }
}
