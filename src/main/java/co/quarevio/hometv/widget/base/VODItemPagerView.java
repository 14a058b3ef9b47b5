/*
 * A pager page for one VOD item. setVODItem loads the pager image, shows the program or a lock
 * depending on the parental state, and fills in the title, star rating and up to three actors. The
 * item is also set as the view's tag. Actor names are hidden when the page lives in an
 * HRTHomeActivity.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class VODItemPagerView extends FrameLayout {

	private TextView name, actors;
	private ImageView rating;
	private LockView lock;
	/**
	 * Static and overwritten by every init; used to look up rating drawables by name.
	 */
	private static String packageName;
	
	public VODItemPagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public VODItemPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public VODItemPagerView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		packageName = getContext().getPackageName();
		LayoutInflater.from(getContext()).inflate(R.layout.vod_item_pager, this, true);
		lock = (LockView) findViewById(R.id.lockView);
		name = (TextView) findViewById(R.id.vod_item_name);
		actors = (TextView) findViewById(R.id.vod_item_actors);
		rating = (ImageView) findViewById(R.id.vod_item_rating);
		
		if(getContext() instanceof HRTHomeActivity){
			actors.setVisibility(View.GONE);
		}
	}
	
	public void setVODItem(VODVideoItem item){
		String actorNames = "";
		int count = 0;
		
		setTag(item);
		
		ImageView image = (ImageView) findViewById(R.id.image);
		
		Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(image, item.getImageUrl(VODListing.Type.PAGER), 0, 1728000000L), true);
		
		// Only ParentState.VISIBLE shows the program; any other state shows the lock.
		if(item.getParentState() == ParentState.VISIBLE){
			lock.showProgram();
		}else{
			lock.showLock();
		}
		
		name.setText(item.getTitle());
		// With a year, the title becomes two lines, with the year in parentheses on the second.
		if(item.getProperties().getYear() != null){
			name.setText(name.getText() + "\n(" + item.getProperties().getYear() + ")");
		}
		
		
		// The drawable is looked up by name, e.g. a rating of 3 gives "white_star_3". When no such
		// drawable exists, getIdentifier returns 0 and setBackgroundResource(0) clears the
		// background.
		int id = getResources().getIdentifier("white_star_" + item.getUserRating() , "drawable", packageName);
		rating.setBackgroundResource(id);
		// show at most three actors
		for(VODVideoItem.Credit c : item.getCredits().getActors()){
			// The check comes before adding, so the fourth actor stops the loop. Each name ends
			// with a newline, the last one included.
			if(count > 2){
				break;
			}
			count++;	
			actorNames += c.getName() + "\n";
		}
		actors.setText(actorNames);
	}
}
