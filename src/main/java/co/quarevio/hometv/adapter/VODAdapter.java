/*
 * Lists VOD listings as rows, showing a listing of type PAGER in a pager view and any other type
 * in a listing view that wraps its own VODListingAdapter. Row heights come from VODData: pager
 * height for PAGER, poster height for SINGLE_NARROW and thumbnail height for the rest. Only the
 * two-argument constructor reads whether the holder is a search, and the row count can be capped
 * by maxCount.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODType;
import co.quarevio.hometv.vod.iVODHolder;
import co.quarevio.hometv.vod.iVODListing;
import co.quarevio.hometv.widget.base.VODListingPagerView;
import co.quarevio.hometv.widget.base.VODListingView;

import java.util.ArrayList;

public class VODAdapter extends BaseAdapter {
	private final Context mContext;
	private ArrayList<VODListing> listings = new ArrayList<VODListing>();
	private View.OnClickListener listener;
	/**
	 * getCount returns the smaller of this cap and the listing count; with 10 listings and a cap
	 * of 3 only 3 rows show.
	 */
	private int maxCount = Integer.MAX_VALUE;
	private boolean isSearch = false;
	
	public VODAdapter(Context c) {
		mContext = c;
	}
	
	public VODAdapter(Context c, iVODHolder holder) {
		mContext = c;
		if(holder!=null) {
			listings = holder.getVOD().getListings();
			isSearch = (holder.getType() == VODType.SEARCH);
		}
	}
	
	public VODAdapter(Context c, iVODHolder holder, int max) {
		mContext = c;
		if(holder != null) {
			listings = holder.getVOD().getListings();
		}
		maxCount = max;
	}
	
	@Override
	public int getCount() {
		if(listings == null) return 0;
		return Math.min(listings.size(), maxCount);
	}

	@Override
	public VODListing getItem(int position) {
		if(listings == null) return null;
		return listings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getItem(position).getType() == VODListing.Type.PAGER) {
			// A recycled view of the other class cannot show this type, so a new one replaces it.
			if(convertView == null || convertView instanceof VODListingView) {
				convertView = new VODListingPagerView(mContext);
			}
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, VODData.getPagerHeight(mContext)));
		} else {
			if(convertView == null || convertView instanceof VODListingPagerView) {
				// The inner adapter is made only when the view is created; recycled listing views
				// get their new listing through setListing below.
				convertView = new VODListingView(mContext, new VODListingAdapter(mContext, getItem(position)));
			}
			int height = VODData.getThumbItemHeight(mContext);
			if(getItem(position).getType() == VODListing.Type.SINGLE_NARROW) {
				height = VODData.getPosterItemHeight(mContext);
			}
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		}
		iVODListing listing = (iVODListing)convertView;
		// saveData is called while the view still holds its previous listing, before setListing
		// rebinds it.
		listing.saveData();
		listing.setListing(getItem(position), listener, isSearch);
		return convertView;
	}

	/**
	 * The listener is passed to each row on every bind, so it can be set at any time before rows
	 * are drawn.
	 */
	public void addOnItemClickListener(View.OnClickListener l) {
		listener = l;
	}
}
