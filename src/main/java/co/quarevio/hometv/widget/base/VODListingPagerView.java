/*
 * Shows one VOD listing as swipeable pages, one VODItemPagerView per video, under a title and an
 * "n / total" page counter. setListing stores the listing and click listener, which the inner
 * Adapter reads when it builds pages. It also sets the header text and restores the saved page.
 * saveData writes the current page back to the listing so the next setListing can return to it.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.iVODListing;
import co.quarevio.hometv.widget.CirclePageIndicator;

public class VODListingPagerView extends FrameLayout implements iVODListing {

    /**
     * The inner Adapter reads this on every page request, so setListing must set it before the
     * pager asks for pages.
     */
    VODListing listing;
    private View.OnClickListener listener;
    Adapter adapter;
    ListView alternativesList;
    CirclePageIndicator indicator;
    ViewPager pager;
    TextView name, alternative;
    private TextView slideNumber;
    View bottomArrow;

    public VODListingPagerView(Context context) {
        super(context);
        init();
    }

    public VODListingPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODListingPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.vod_listing_pager, this);
        slideNumber = (TextView) findViewById(R.id.slideNumber);
        pager = (ViewPager) findViewById(R.id.pager);
        name = (TextView) findViewById(R.id.listingName);
        bottomArrow = findViewById(R.id.vod_bottom_arrow);
        alternative = (TextView) findViewById(R.id.alternativeName);
        alternativesList = (ListView) findViewById(R.id.alternativesList);
        // The listing header is hidden when the host is the home screen activity; the null check
        // lets layouts without that view pass.
        if (getContext() instanceof HRTHomeActivity)
            if (findViewById(R.id.vod_header) != null)
                findViewById(R.id.vod_header).setVisibility(View.GONE);
    }

    @Override
    public void setListing(final VODListing listing, final OnClickListener listener, boolean isSearch) {
        this.listing = listing;
        this.listener = listener;
        if (isSearch) {
            // L10N supplies the localized wording, with the second argument as the fallback;
            // VODActivity's search term is appended only when it is non-empty.
            String listingName = L10N.getTarget("vod/lbl_search_results_a", "Rezultati pretrage iz ") + listing.getName();
            if (!TextUtils.isEmpty(VODActivity.searchTerm)) {
                listingName += L10N.getTarget("vod/lbl_search_results_b", " za: ");
                listingName += VODActivity.searchTerm;
            }
            name.setText(listingName);
        } else
            name.setText(listing.getName());
        // Exactly one alternative hides the alternative label, list and arrow; any other count,
        // including zero, shows them.
        if(listing.getAlternatives().size() == 1) {
            alternative.setVisibility(GONE);
            alternativesList.setVisibility(GONE);
            bottomArrow.setVisibility(GONE);
        } else {
            alternative.setVisibility(VISIBLE);
            alternativesList.setVisibility(VISIBLE);
            bottomArrow.setVisibility(VISIBLE);
        }
        // One adapter is kept for the view's lifetime and refreshed, and setAdapter is called
        // again so the pager rebuilds its pages for the new listing.
        if (adapter == null)
            adapter = new Adapter();
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);
        // The count is captured once here and the page listener below reuses it, so it reflects
        // the listing as it was at this call.
        final int count = adapter.getCount();
        slideNumber.setText("1 / " + count);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page index 2 of 5 shows "3 / 5".
                slideNumber.setText(position + 1 + " / " + count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selection 0 is already the first page and the label already reads "1 / N"; otherwise the
        // saved page is restored and the label updated, so selection 4 shows "5 / N".
        if (listing.getSelection() == 0)
            return;
        pager.setCurrentItem(listing.getSelection());
        slideNumber.setText(listing.getSelection() + 1 + " / " + count);
    }

    @Override
    public void saveData() {
        if (listing == null)
            return;
        // Stores the current page index for setListing to restore later.
        listing.setSelection(pager.getCurrentItem());
    }

    /**
     * Builds a new VODItemPagerView for each page and removes it on destroy; the view itself is
     * the page key, so isViewFromObject compares by identity.
     */
    class Adapter extends PagerAdapter {


        @Override
        public int getCount() {
            return listing.getVideos(listing.getShowingAlternative()).size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            VODItemPagerView view = new VODItemPagerView(getContext());
            view.setVODItem(listing.getVideos().get(position));
            container.addView(view);
            // Every page shares the listener passed to setListing.
            view.setOnClickListener(listener);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
