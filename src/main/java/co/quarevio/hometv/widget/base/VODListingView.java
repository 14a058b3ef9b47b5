/*
 * Shows one VOD listing as a horizontal strip backed by a caller-supplied VODListingAdapter, with
 * a title and a dropdown for switching between the listing's alternatives. setListing gives the
 * adapter the listing and its current alternative, restores the saved scroll position and wires
 * the dropdown. Choosing an alternative updates the adapter, the label and the listing together.
 * saveData records the first visible position for the next setListing, and a touch hook keeps
 * enclosing ListViews from taking drags meant for the dropdown.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.adapter.VODListingAdapter;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.iVODListing;

import org.lucasr.twowayview.TwoWayView;

public class VODListingView extends FrameLayout implements iVODListing {

    // Main view
    TwoWayView listView;
    VODListingAdapter listingAdapter;
    TextView name;

    // Alternative selectable list
    TextView alternative;
    View bottomArrow;
    ListView alternativesList;

    // Data
    VODListing listing;

    /**
     * The adapter must be assigned before init, because init attaches it to the strip.
     */
    public VODListingView(Context context, VODListingAdapter adapter) {
        super(context);
        this.listingAdapter = adapter;
        init();
    }


    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.vod_listing, this);
        listView = (TwoWayView) findViewById(R.id.twoWayView);
        name = (TextView) findViewById(R.id.listingName);
        alternative = (TextView) findViewById(R.id.alternativeName);
        alternativesList = (ListView) findViewById(R.id.alternativesList);
        bottomArrow = findViewById(R.id.vod_bottom_arrow);
        // The adapter is attached once here, so later setListing calls only change its data.
        listView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
        listView.setAdapter(listingAdapter);
        if (getContext() instanceof HRTHomeActivity)
            if (findViewById(R.id.vod_header) != null)
                findViewById(R.id.vod_header).setVisibility(View.GONE);

        makeMyScrollSmart();
    }

    @Override
    public void setListing(final VODListing listing, OnClickListener listener, boolean isSearch) {
        this.listing=listing;
        listingAdapter.setListing(listing);
        listingAdapter.setAlternative(listing.getShowingAlternative());
        listingAdapter.addOnItemClickListener(listener);
        // Restores the position that saveData stored, which is the first visible item.
        listView.setSelection(listing.getSelection());
        if(isSearch) {
            String listingName = L10N.getTarget("vod/lbl_search_results_a","Rezultati pretrage iz ") + listing.getName();
            if(!TextUtils.isEmpty(VODActivity.searchTerm)) {
                listingName += L10N.getTarget("vod/lbl_search_results_b"," za: ");
                listingName += VODActivity.searchTerm;
            }
            name.setText(listingName);
        }
        else
            name.setText(listing.getName());
        alternative.setText(listing.getShowingAlternative());
        // Exactly one alternative hides the label, dropdown and arrow; any other count, including
        // zero, shows them.
        if(listing.getAlternatives().size() == 1) {
            alternative.setVisibility(GONE);
            alternativesList.setVisibility(GONE);
            bottomArrow.setVisibility(GONE);
        } else {
            alternative.setVisibility(VISIBLE);
            alternativesList.setVisibility(VISIBLE);
            bottomArrow.setVisibility(VISIBLE);
        }
        // Rows come from getAlternativesNames(), while the click handler below looks up
        // getAlternatives() by the same position, so both lists must be in the same order.
        final ArrayAdapter nameList = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, listing.getAlternativesNames());
        alternativesList.setAdapter(nameList);
        // Tapping the label opens the dropdown; only picking an entry closes it.
        alternative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alternativesList.setVisibility(VISIBLE);
            }
        });
        alternativesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = listing.getAlternatives().get(position).getName();
                listingAdapter.setAlternative(name);
                alternative.setText(name);
                alternativesList.setVisibility(GONE);
                // Storing the choice on the listing makes the next setListing open with this
                // alternative.
                listing.setShowingAlternative(name);
            }
        });

    }

    @Override
    public void saveData() {
        if(listing == null)
            return;
        // Saves the first visible index, not a focused item, and setListing passes it back to
        // setSelection.
        listing.setSelection(listView.getFirstVisiblePosition());
    }
    /**
     * A touch down on the alternatives list stops ListView ancestors from intercepting, and up or
     * cancel removes that block, so a drag inside the dropdown scrolls the dropdown and not the
     * outer list.
     */
    private void makeMyScrollSmart()
    {
        alternativesList.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() ==  MotionEvent.ACTION_DOWN)
                    requestDisallowParentInterceptTouchEvent(v, true);
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    requestDisallowParentInterceptTouchEvent(v, false);
                // Returning false leaves the event to the list's own handling, so its scrolling
                // and item clicks still work.
                return false;
            }
        });
    }
    private void requestDisallowParentInterceptTouchEvent(View view, Boolean disallow) {
        // Climbs until the parent is null or not a View, which is the top of the view hierarchy;
        // only ListView ancestors are asked.
        while (view.getParent() != null && view.getParent() instanceof View) {
            if (view.getParent() instanceof ListView) {
                view.getParent().requestDisallowInterceptTouchEvent(disallow);
            }
            view = (View) view.getParent();
        }

    }

}
