/*
 * Base list adapter whose count and items come straight from the given list; each item's position
 * serves as its id, and subclasses supply the views.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mItems;

    public ItemAdapter(Context context, List<T> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
