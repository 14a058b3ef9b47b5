/*
 * Shows the user's reminders as detail cards in a TwoWayView, ordered by start time. The
 * constructor copies and sorts the reminder map, derives the thumbnail size and registers an
 * observer on itself, so every notifyDataSetChanged, including the one sent from update, toggles
 * the empty-list message. getView builds each card from a Reminder and its programme, starts
 * background loads for missing credits and genres, and loads images by URL.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.epg.ReminderMap;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.OnMovementListener;
import co.quarevio.hometv.widget.ReminderRemoveButton;
import co.quarevio.hometv.widget.base.Credits;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Arrays;
import java.util.Comparator;

import org.lucasr.twowayview.TwoWayView;

public class EPGRemindersAdapter extends BaseAdapter{
	/**
	 * Child views of one reminder card, built anew on every getView call.
	 */
	class ViewHolder {
		public TextView programmeTime;
		public TextView programmeTitle;
		public TextView programmeType;
		public ImageView programmePhoto, circle, clock, categoryIcon;
		public Credits credits;
		public TextView categoryType;
		public TextView rating;
		public TextView ratingTitle;
		public ReminderRemoveButton reminderBtn;

	}
	private Context mContext;
	/**
	 * Sorted snapshot of the map; update sets it to null when the shared map is null, and getCount
	 * treats that as empty.
	 */
	private Reminder[] mReminders;
	private DataSetObserver mDataObserver;
	private View mMsg, mBackground;
	private int mHeight = 0;
	private int mWidth = 0;
	private String urlStart;
	/**
	 * Source map; its size, not the array's length, decides whether the empty message shows.
	 */
	private ReminderMap mRemindersReal;
	private boolean isRealReminder = false;
	private int mLayout;

	public EPGRemindersAdapter(Context context,ReminderMap reminderHash, int layout, View background, View msg) {
		super();
		mBackground = background;
		mMsg = msg;
		mContext = context;
		mRemindersReal = reminderHash;
		mReminders = mRemindersReal == null ? new Reminder[0] : reminderHash.toArray();
		// Sorted ascending by start time; see QuickComparator.
		Arrays.sort(mReminders, new QuickComparator());
		mLayout = layout;

		// Only the detail reminder layout carries a channel logo, which getView loads when this
		// flag is set.
		if(mLayout==R.layout.epg_item_details_reminder)
		{

			isRealReminder = true;
		}


		urlStart = AppData.epgImagesBaseUrl;

		// With no base URL, end stays 0 and the prefix becomes empty; otherwise everything before
		// "/uploads" is kept, so a base of X/uploads/images leaves X before the transform path is
		// appended.
		int end = 0;
		if(urlStart == null)
		{
			urlStart = "";
		}
		else
		{
			end = urlStart.indexOf("/uploads");
		}

		urlStart = urlStart.substring(0, end);

		urlStart += "/client_api.php/image/transform/video_id/";



		mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.epg_details_column_width);
		// Height keeps a 1136 by 640 ratio, so a 568 px column width gives 320 px.
		mHeight = (int) (640*mWidth / (float)1136);

		// The observer runs onDataChanged on each change notification this adapter sends.
		mDataObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				onDataChanged();
				super.onChanged();
			}

		};
		this.registerDataSetObserver(mDataObserver);
	}


	public int getCount() {
		// update can set the array to null, which counts as no rows.
		if(mReminders==null)
			return 0;
		return mReminders.length;
	}


	public Reminder getItem(int position) {
		return mReminders[position];
	}


	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		TwoWayView twoWayView = (TwoWayView) parent;
		Reminder entry = getItem(position);

		// convertView is ignored, so each call inflates a fresh card and the holder tag is never
		// read back. The parent must be a TwoWayView for the cast above and for the touch listener
		// below.
		convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		ViewHolder holder = new ViewHolder();
		RelativeLayout reminderLayout = (RelativeLayout) convertView.findViewById(R.id.epg_reminder_btn);
		// The remove button is bound to this reminder and to this adapter.
		holder.reminderBtn = new  ReminderRemoveButton(reminderLayout, entry, this);
		holder.programmePhoto = (ImageView) convertView.findViewById(R.id.epg_details_image);
		holder.programmeTitle = (TextView) convertView.findViewById(R.id.epg_details_title);
		holder.programmeTime = (TextView) convertView.findViewById(R.id.epg_details_time);
		holder.programmeType = (TextView) convertView.findViewById(R.id.epg_details_programme_type);
		holder.categoryIcon = (ImageView) convertView.findViewById(R.id.epg_details_category_icon);
		holder.categoryType = (TextView) convertView.findViewById(R.id.epg_details_category_type);
		holder.rating = (TextView) convertView.findViewById(R.id.epg_details_rating);
		holder.circle = (ImageView) convertView.findViewById(R.id.circleReminder);
		holder.clock = (ImageView) convertView.findViewById(R.id.clockReminder);
		holder.credits = (Credits) convertView.findViewById(R.id.credits_layout);
		holder.ratingTitle = (TextView) convertView.findViewById(R.id.epg_details_rating_title);

		convertView.setTag(holder);
		// Credits are fetched in the background only for a programme that has no actors, directors
		// or writers.
		if (entry.programme != null && entry.programme.actors.size() == 0 && entry.programme.directors.size() == 0 && entry.programme.writers.size() == 0) {
			LoadCredits loadCredits = new LoadCredits();
			loadCredits.execute(entry.programme, holder.credits);
		}

		// Starting state on every call: genre line hidden, clock and circle selected, clock fully
		// opaque.
		holder.programmeType.setVisibility(View.GONE);
		holder.clock.setSelected(true);
		holder.circle.setSelected(true);
		holder.clock.setAlpha(1.0f);
		if(isRealReminder)
		{
			UrlImageViewHelper.setUrlDrawable((ImageView) convertView.findViewById(R.id.channel_logo), entry.channelLogoUrl+"/tasks/thumbnail_h/height/"+ Utilities.getLogoSize(),null,864000000L);
		}

		TextField description = (TextField) convertView.findViewById(R.id.epg_details_description);

        /*
        * Load thumbnail of programme
        */
		if(!entry.coverImageUrl.endsWith("/uploads/no_thumbnail.jpg")) {

			// Placeholder thumbnails are skipped; any other cover is requested cropped to mWidth
			// by mHeight.
			UrlImageViewHelper.setUrlDrawable(holder.programmePhoto, entry.coverImageUrl+"/tasks/thumbnail_crop/width/"+mWidth+"/height/"+mHeight);
		}

		if(entry.title==null)
		{
			holder.programmeTitle.setText("");
		}
		else
		{
			holder.programmeTitle.setText(entry.title);
		}

		// When the start date equals today's date in the same format, it is replaced by a fixed
		// label; the time is then appended as HH:mm after a comma.
		String timeDescription = Utilities.formatTime(entry.start, "dd.MM.yyyy.");

		if (Utilities.formatTime(Utilities.getCurrentLocalTime(),"dd.MM.yyyy.").equals(timeDescription)){
			timeDescription = "Danas";
		}
		holder.programmeTime.setText(timeDescription + ", " + Utilities.getLocalTime(entry.start, "HH:mm"));


		if(entry.programme!=null && entry.programme.categoryName != null)
			holder.categoryType.setText(entry.programme.categoryName);


		if (entry.programme != null && entry.programme.ageRating != null){
			holder.rating.setText(entry.programme.ageRating);
		}

		if(entry.programme!=null) {
			// Genres missing from the programme are fetched in the background into the type line;
			// known genres are joined into one string, and the line is shown only if that text is
			// non-empty.
			if (entry.programme.emptyGenres)
			{
				LoadGenres loadGenres = new LoadGenres();
				loadGenres.execute(entry.programme, holder.programmeType);
			}
			else
			{

				holder.programmeType.setText(FiltersHelper.getGenreNamesString(entry.programme.genres));
				if (holder.programmeType.getText() == null || "".equals(holder.programmeType.getText()))
				{
					holder.programmeType.setVisibility(View.GONE);
				}
				else
				{
					holder.programmeType.setVisibility(View.VISIBLE);
				}

			}

		}
		else
		{
			// Without a programme, the reminder's own category text is used.
			holder.programmeType.setText(entry.category);
		}
          /*
        * Load description of item from entry
        */
		description.setText(entry.description);
		description.requestLayout();

		// The rating and its title appear only for a positive numeric age rating.
		if (entry.programme != null
				&& entry.programme.ageRatingInt > 0){
			holder.rating.setVisibility(View.VISIBLE);
            holder.ratingTitle.setVisibility(View.VISIBLE);
		} else {
			holder.rating.setVisibility(View.GONE);
            holder.ratingTitle.setVisibility(View.GONE);
		}

		String categoryIcon = null;
		if (entry.programme != null){
			categoryIcon = entry.programme.getCategoryIconUrl();
		}

		// The category icon is hidden when the programme or its icon URL is null.
		if (categoryIcon == null){
			holder.categoryIcon.setVisibility(View.GONE);
		} else {
			UrlImageViewHelper.setUrlDrawable(holder.categoryIcon, categoryIcon);
			holder.categoryIcon.setVisibility(View.VISIBLE);
		}


        /*
        * Movement listener on the scroll view or on the first child
        */
		View touchView;
		// Touch movement is caught on the card itself when it is a ScrollView, otherwise on its
		// first child, and handed to the TwoWayView.
		if(convertView instanceof ScrollView)
			touchView = convertView;
		else
			touchView = ((ViewGroup) convertView).getChildAt(0);
		touchView.setOnTouchListener(new OnMovementListener(mContext,twoWayView));

		return convertView;
	}

	/**
	 * Reloads from the shared EPGData reminder map rather than the map given to the constructor,
	 * re-sorts it and notifies, which also refreshes the empty message.
	 */
	public void update()
	{
		mRemindersReal = EPGData.reminderMap;
		mReminders = mRemindersReal == null ? null : mRemindersReal.toArray();
		if (mReminders != null)
			Arrays.sort(mReminders, new QuickComparator());
		notifyDataSetChanged();
	}


	private void onDataChanged()
	{
		// The message view may be null; with a null or empty map it is shown, otherwise it is made
		// invisible but keeps its space.
		if(mRemindersReal==null || mRemindersReal.size()==0)
		{
			if(mMsg!=null)
				mMsg.setVisibility(View.VISIBLE);
		}
		else
		{
			if(mMsg!=null)
				mMsg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Orders reminders by start time ascending; Arrays.sort on objects is stable, so reminders
	 * with equal starts keep their map order.
	 */
	public class QuickComparator implements Comparator<Reminder> {

		public int compare(Reminder lhs, Reminder rhs) {
			Long a = lhs.start;
			Long b = rhs.start;

			return a.compareTo(b);
		}
	}

}
