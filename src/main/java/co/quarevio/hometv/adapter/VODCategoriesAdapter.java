/*
 * Shows VOD categories, each as a thumbnail image inflated from vod_category_view. The thumbnail
 * is loaded from the category's URL through UrlImageViewHelper, and the returned task is handed to
 * Utilities.addPictureTask. Categories can be swapped at run time through setCategories.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODCategory;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class VODCategoriesAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<VODCategory> categories;

	public VODCategoriesAdapter(Context c, ArrayList<VODCategory> list) {
		categories = list;
		mContext = c;
	}
	
	/**
	 * Notifies the list even for a null or empty list, and returns whether there is at least one
	 * category to show.
	 */
	public boolean setCategories(ArrayList<VODCategory> list) {
		categories = list;
		notifyDataSetChanged();
		if(list == null || list.size() == 0) {
			return false;
		}
		return true;
	}
	
	@Override
	public int getCount() {
		if(categories == null) return 0;
		return categories.size();
	}

	@Override
	public VODCategory getItem(int position) {
		if(categories == null) return null;
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		if(categories == null) return 0;
		// Uses the category's own id, so ids stay with categories when the list is replaced.
		return categories.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = (LinearLayout)convertView;
		if(layout == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			layout = (LinearLayout)inflater.inflate(R.layout.vod_category_view, null);
		}
		
		ImageView image = (ImageView)layout.findViewById(R.id.categoryImage);
		// cache the thumbnail for 20 days
		Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(image, getItem(position).getThumbnail(), 0, 1728000000L), true);
		
		return layout;
	}
	
}
