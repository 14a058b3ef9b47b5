/*
 * A frame that inflates the category layout and shows a category's thumbnail. UrlImageViewHelper
 * fetches the image from the category's URL into the categoryImage view, and the result of that
 * call is handed to Utilities.addPictureTask. The category itself is only stored.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODCategory;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class VODCategoryView extends FrameLayout {

	private ImageView thumbnail;
	private VODCategory category;
	
	public VODCategoryView(Context context) {
		super(context);
		init();
	}
	
	public VODCategoryView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public VODCategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.vod_category_view, this, true);
		thumbnail = (ImageView) findViewById(R.id.categoryImage);
	}
	
	public void setVODCategory(VODCategory category){
		this.category = category;
		// Skipped when the layout holds no categoryImage view. category must be non-null, since
		// its thumbnail is read without a check.
		if(this.thumbnail != null){
			Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(thumbnail, category.getThumbnail(), 0, 1728000000L), true);
		}
	}
}
