/*
 * Adapts the MyListItem rows from Item to list views, drawing only the channel logo in each row.
 * Sizes come from SetupElements once in the constructor: each row gets the element height, and the
 * logo gets reduced vertical padding and a fixed 10 dp side padding. Rows before a set offset from
 * the top are made fully transparent. refreshItems swaps the backing list, and getCount and
 * getItem read that list instead of the one given to the ArrayAdapter parent.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.widget.base.LockView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class MyListAdapter extends ArrayAdapter {
    private ArrayList mItems;
    private Context mContext;
    private LayoutInflater vi;

    private int elementHeight;
    private int imagePadding;
    private int leftPadding;
    private int fromTop;

    private RelativeLayout.LayoutParams imageParams, fullWidthParams;
    private AbsListView.LayoutParams listParams;

    public MyListAdapter(Context context, ArrayList items) {
        super(context, 0, items);
        mContext = context;
        mItems = items;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SetupElements elements = new SetupElements(mContext);

        elementHeight = elements.getElementHeight();
        // Scales the image padding down, so a padding of 15 becomes 10.
        imagePadding = (int) ((elements.getImagePadding() / 1.5));
        leftPadding = (int) UnitConverter.withContext(getContext()).dp2px(10f);
        fromTop = elements.getNumberFromTop();

        // These params objects are built once and passed to every row that is bound.
        imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, elementHeight);
        fullWidthParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, elementHeight);
        listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, elementHeight);
    }

    /**
     * Only the reference is replaced, so later changes to newItems show up after the next notify.
     */
    public void refreshItems(ArrayList newItems) {
        mItems = newItems;
        getCount();
        notifyDataSetChanged();
        getCount();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position out of range or an element that is not a MyListItem leaves currentItem null,
        // and the view is returned without binding.
        MyListItem currentItem = null;
        try {
            currentItem = (MyListItem) mItems.get(position);
        } catch (Exception e) {
        }

        // Recycled views are reused; a new row is inflated without a parent.
        if (convertView == null)
            convertView = vi.inflate(R.layout.item, null);
        if (currentItem != null) {
            String icon = currentItem.icon;

            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
            View channelBack = convertView.findViewById(R.id.channel_back);
            LockView lockView = (LockView) convertView.findViewById(R.id.lockView);


            channelBack.setLayoutParams(fullWidthParams);

            imageView.setLayoutParams(imageParams);
            UrlImageViewHelper.setUrlDrawable(imageView, icon);
            imageView.setPadding(leftPadding, imagePadding, leftPadding, imagePadding);


            // Tags the row with its position so other code can map the view back to its index.
            convertView.setTag(position);

            // Rows before fromTop-1 are hidden but keep their space, so with fromTop 3 positions 0
            // and 1 are transparent.
            if (position < fromTop-1)
                convertView.setAlpha(0.0f);
            else
                convertView.setAlpha(1.0f);


        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void setNotifyOnChange(boolean notifyOnChange) {
        super.setNotifyOnChange(notifyOnChange);
    }

    public ArrayList getItems() {
        return mItems;
    }
}
