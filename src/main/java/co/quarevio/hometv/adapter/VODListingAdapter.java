/*
 * Lays out the videos of one VOD listing as rows of cells whose shape depends on the listing type.
 * Single types put one video per row, DOUBLE_SMALL puts two per row, and DOUBLE_WITH_HEADER gives
 * the first video a fat row of its own and pairs the rest. getView maps a row position to one or
 * two video indexes and passes them to a VODCellView.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.widget.base.VODCellView;

public class VODListingAdapter extends BaseAdapter {
	private final Context mContext;
	private VODListing mListing;
	private String alternativeName = null;
	/**
	 * The listener is handed to each cell only when it is created, so it must be set before the
	 * first cells are made.
	 */
	private View.OnClickListener listener;
	
	public VODListingAdapter(Context c, VODListing l) {
		mContext = c;
		mListing = l;
	}
	
	public void setListing(VODListing l) {
		mListing = l;
		notifyDataSetChanged();
	}

	public void setAlternative(String name) {
		alternativeName = name;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(mListing.getType() == VODListing.Type.SINGLE_FAT || mListing.getType() == VODListing.Type.SINGLE_NARROW) return mListing.getVideos().size();
		// the header row holds one video, the rows after it two each
		if(mListing.getType() == VODListing.Type.DOUBLE_WITH_HEADER) return Math.min(mListing.getVideos().size(), mListing.getVideos().size()/2 + 1);
		// Pairs round up, so 5 videos make 3 rows.
		return (int)(Math.ceil((float)mListing.getVideos().size()/(float)2));
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VODCellView view = (VODCellView)convertView;
		if(view == null) {
			view = new VODCellView(mContext, mListing.getType(), listener);
		}
		
		// Row 2, for example, maps to indexes 4 and 5 before clamping to the last valid index.
		int position1 = position*2;
		int position2 = (position*2)+1;
		
		position1 = Math.min(position1, mListing.getVideos().size()-1);
		position2 = Math.min(position2, mListing.getVideos().size()-1);
		
		switch(mListing.getType()) {
			case DOUBLE_SMALL:
				view.setType(VODCellView.Type.DOUBLE);
				view.setVODItems(mListing.getVideos(alternativeName).get(position1), mListing.getVideos(alternativeName).get(position2), mListing.getType());
				break;
			case DOUBLE_WITH_HEADER:
				if(position == 0) {
					view.setType(VODCellView.Type.FAT);
					view.setVODItems(mListing.getVideos(alternativeName).get(0), null, mListing.getType());
				} else {
					// With 5 videos, row 2 clamps both indexes to 4; this branch moves them to 4
					// and 5, and the minus one below reads videos 3 and 4, while row 1 reads
					// videos 1 and 2.
					if(position1 == position2 && position2 < mListing.getVideos().size()) {
						position1 = Math.min(position*2, mListing.getVideos().size());
						position2 = mListing.getVideos().size();
					}
					view.setType(VODCellView.Type.DOUBLE);
					view.setVODItems(mListing.getVideos(alternativeName).get(position1-1), mListing.getVideos(alternativeName).get(position2-1), mListing.getType());
				}
				break;
			case SINGLE_NARROW:
				view.setType(VODCellView.Type.NARROW);
				view.setVODItems(mListing.getVideos(alternativeName).get(position), null, mListing.getType());
				break;
			case SINGLE_FAT:
				view.setType(VODCellView.Type.FAT);
				view.setVODItems(mListing.getVideos(alternativeName).get(position), null, mListing.getType());
				break;
			default:
				break;
		}
		return view;
	}

	public void addOnItemClickListener(View.OnClickListener l) {
		listener = l;
	}
	
}
