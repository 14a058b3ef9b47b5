/*
 * One cell of a TwoWayView listing, holding a main VOD item and an optional bottom one, both wired
 * to the click listener passed in. setType picks the cell width and whether the bottom slot shows.
 * setVODItems fills the slots and tags each item view with its item, so the shared listener can
 * tell which one was clicked.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;

import org.lucasr.twowayview.TwoWayView;

public class VODCellView extends FrameLayout {

	public enum Type {
		FAT, NARROW, DOUBLE;
	}

	private VODItemView bottomVod;
	private VODItemView mainVod;

	private final android.view.View.OnClickListener listener;

	private TwoWayView.LayoutParams fatParams, narrowParams;

	private Type type;

	public VODCellView(Context context, VODListing.Type type,
			android.view.View.OnClickListener onClickListener) {
		super(context);
		// Assigned before init, because init attaches it to both item views.
		this.listener = onClickListener;
		init(type);
	}

	private void init(VODListing.Type type) {
		LayoutInflater.from(getContext()).inflate(R.layout.vod_cell, this, true);

		bottomVod = (VODItemView) findViewById(R.id.bottom_vod_item);
		mainVod = (VODItemView) findViewById(R.id.main_vod_item);

		bottomVod.setOnClickListener(listener);
		mainVod.setOnClickListener(listener);

		// The widths come from VODData; both layouts fill the parent's height.
		narrowParams = new TwoWayView.LayoutParams(VODData.getNarrowItemWidth(getContext()), TwoWayView.LayoutParams.MATCH_PARENT);
		fatParams = new TwoWayView.LayoutParams(VODData.getFatItemWidth(getContext()), TwoWayView.LayoutParams.MATCH_PARENT);

	}

	/**
	 * NARROW and FAT hide the bottom item and differ only in width; DOUBLE shows it at the narrow
	 * width.
	 */
	public void setType(Type type) {
		this.type = type;

		switch (type) {
		case NARROW:
			bottomVod.setVisibility(View.GONE);
			setLayoutParams(narrowParams);
			break;
		case FAT:
			bottomVod.setVisibility(View.GONE);
			setLayoutParams(fatParams);
			break;
		case DOUBLE:
			bottomVod.setVisibility(View.VISIBLE);
			setLayoutParams(narrowParams);
			break;
		}
	}

	/**
	 * @param mainItem
	 * @param bottomItem
	 *            maybe this CAN be null if only one vod exists
	 * @param type
	 */
	public void setVODItems(VODVideoItem mainItem, VODVideoItem bottomItem,
			VODListing.Type type) {
		// Call setType first: this.type is passed to each item view and stays null until then.
		if (mainItem != null && mainVod != null) {
			mainVod.setVODItem(mainItem, type);
			mainVod.setTag(mainItem);
			mainVod.setCellType(this.type);
		}

		if (bottomItem != null && bottomVod != null) {
			bottomVod.setVODItem(bottomItem, type);
			bottomVod.setTag(bottomItem);
			bottomVod.setCellType(this.type);
		}

		// When both arguments are the same reference, the bottom slot is hidden as INVISIBLE so it
		// still takes space; two null items also count as equal.
		if (mainItem == bottomItem) {
			if (bottomVod != null) {
				bottomVod.setVisibility(View.INVISIBLE);
			}
		}
	}
}
