/*
 * A channel column in the EPG table that can widen to show a details panel for a selected
 * programme. showProgrammeDetails hides the panel of any other focused column, records the
 * selection in the shared EPGTable and calls revealDetails. revealDetails inflates the panel as
 * the second child once, fills every field from the ProgrammeItem, and expands the column, making
 * it the focused channel and scrolling the table to centre it. hideProgrammeDetails reverses this
 * by shrinking, removing the panel and clearing the table's selection and focus. setEPGTable must
 * be called before details are shown or hidden, since both dereference mTable.
 */
package co.quarevio.hometv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.Credits;
import co.quarevio.hometv.widget.base.Expansion;
import co.quarevio.hometv.widget.base.HorizontalExpandableLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ChannelColumn extends HorizontalExpandableLayout {
    private static final String TAG = "EPG " + ChannelColumn.class.getSimpleName();

    public EPGTable getTable() {
        return mTable;
    }

    /**
     * Table that owns this column; used for focus, selection and scrolling.
     */
    private EPGTable mTable;
    private Context mContext;
    /**
     * Pixel size requested for the details thumbnail, computed once in init.
     */
    private int mWidth, mHeight;
    
    public ChannelColumn(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ChannelColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ChannelColumn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }
    
    /**
     * Derives the thumbnail size from the details column width at a 1136:640 ratio. For example,
     * 1136 px gives 1136 x 640, and because that is above 600 px both sides are halved to 568 x
     * 320.
     */
    public void init() {
    	mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.epg_details_column_width);
        mHeight =(int)(mWidth * 640 / 1136f);
        
        if(mWidth > 600){
        	mWidth /= 2;
        	mHeight /= 2;
        }
    }

    /**
     * The details panel is the child at index 1, added by revealDetails; with fewer than two
     * children no panel exists yet, so null is returned.
     */
    public ScrollView getDetailsColumn() {
        if (getChildCount() < 2)
            return null;

        return (ScrollView) getChildAt(1);
    }

    /**
     * Fills the details panel for programme, creating it on first use, and starts an expansion
     * when the panel was just created or the column is shrinking; forStartover hides the reminder
     * button.
     */
    private void revealDetails(final ProgrammeItem programme, boolean forStartover) {
        ScrollView detailsColumn = getDetailsColumn();

        boolean created = false;
        if (detailsColumn == null) {
            created = true;
            // Inflated with attachToRoot false and then appended, so it lands at index 1, where
            // getDetailsColumn looks for it.
            detailsColumn = (ScrollView) LayoutInflater.from(mContext).inflate(R.layout.epg_item_details, this, false);
            addView(detailsColumn);
        }

        final ScrollView sv = detailsColumn;
        
        // A new listener bound to mContext and mTable is installed on every reveal, replacing the
        // previous one.
        sv.setOnTouchListener(new OnMovementListener(mContext, mTable));

        ReminderButton reminderBtn = new ReminderButton((RelativeLayout) sv.findViewById(R.id.epg_reminder_btn),  programme);
        final View fbShare = sv.findViewById(R.id.fb_share);
        final View twitterShare = sv.findViewById(R.id.twitter_share);
        final View playCatchup = sv.findViewById(R.id.epg_play_catchup_btn);
        final ImageView epgDetailsImage = (ImageView)sv.findViewById(R.id.epg_details_image);
        final TextView title = (TextView) sv.findViewById(R.id.epg_details_title);
        final TextView time = (TextView) sv.findViewById(R.id.epg_details_time);
        final TextView duration = (TextView) sv.findViewById(R.id.epg_details_duration);
        final ImageView category = (ImageView) sv.findViewById(R.id.epg_details_category_icon);
        final TextView genre = (TextView) sv.findViewById(R.id.epg_details_programme_type);
        final TextView categoryName = (TextView) sv.findViewById(R.id.epg_details_category_type);
        final TextView rating = (TextView) sv.findViewById(R.id.epg_details_rating);
        final TextView ratingLabel = (TextView) sv.findViewById(R.id.epg_details_rating_title);
        final TextView seriesOriginalTitle = (TextView) sv.findViewById(R.id.epg_details_series_original_title);
        final TextView seriesYear = (TextView) sv.findViewById(R.id.epg_details_series_year);
        final TextView starRating = (TextView) sv.findViewById(R.id.epg_details_star_rating);
        final TextView starRatingLabel = (TextView) sv.findViewById(R.id.epg_details_star_rating_title);
        final TextView seasonNumberText = (TextView) sv.findViewById(R.id.epg_details_season_number);
        final TextView seasonLabel = (TextView) sv.findViewById(R.id.epg_details_season_label);
        final TextView episodeNumberText = (TextView) sv.findViewById(R.id.epg_details_episode_number);
        final TextView episodeLabel = (TextView) sv.findViewById(R.id.epg_details_episode_label);
        final TextView episodeTitle = (TextView) sv.findViewById(R.id.epg_details_episode_name);

        

        genre.setVisibility(View.GONE);

        // start and stop are epoch seconds, compared against the current time in seconds; the
        // image is hidden only while the programme is airing.
        if(programme.start < System.currentTimeMillis()/1000 && programme.stop > System.currentTimeMillis()/1000)
          epgDetailsImage.setVisibility(View.GONE);
        else epgDetailsImage.setVisibility(View.VISIBLE);
        
        // Each share view is null-checked before use because the layout may not contain it.
        if(fbShare != null){
	        if (App.showFBShare()) {
	            fbShare.setVisibility(View.VISIBLE);
	            fbShare.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	// The click does nothing when the programme yields no share content or the
	                	// dialog cannot show link content.
	                	ShareLinkContent content = programme.getShareLinkContent();
	                	if(content == null)return;
	                    
	                	ShareDialog shareDialog = new ShareDialog((Activity)getContext());
	                	
	                	if (ShareDialog.canShow(ShareLinkContent.class)) {
	                	    shareDialog.show(content);
	                	}
	                }
	            });
	        } else {
	            fbShare.setVisibility(View.GONE);
	        }
        }
        
        if(twitterShare != null){
        	// Twitter sharing is offered only when the programme has a share URL.
        	if(programme.getShareUrl() != null){
        		twitterShare.setVisibility(View.VISIBLE);
        		twitterShare.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						programme.getTwitterBuilder(mContext).show();
					}
        		});
        	} else {
        		twitterShare.setVisibility(View.GONE);
        	}
        }

        // Startover mode hides the reminder. Otherwise the reminder is shown only while the
        // programme is within catch-up availability, and its visibility is left unchanged when it
        // is not.
        if (forStartover)
            reminderBtn.setVisiblity(View.GONE);
        else if(!programme.isOutOfCatchupAvailabilty()) 
            reminderBtn.setVisiblity(View.VISIBLE);
        
        Log.d("CATCHUP_TEST", "TEST");
        // Catch-up playback is offered for a programme that has already started on a
        // catch-up-enabled channel and is still available; in that case the play button replaces
        // the reminder.
        if(programme.start < System.currentTimeMillis() / 1000 && programme.channel.isCatchupEnabled() == true && programme.isOutOfCatchupAvailabilty() != true){
        	reminderBtn.setVisiblity(View.GONE);
        	
        	playCatchup.setVisibility(View.GONE);
            playCatchup.setVisibility(View.VISIBLE);
            playCatchup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	String streamUrl = programme.channel.streamUrl;
                		long channelID = programme.channel.id;
                		Channel c = EPGData.channelMap.get(channelID);
                		String logoUrl = c.getLogoUrl();
                		float aspectRatio = c.getAspectRatio();
                		
                    	// Playback begins only after the PIN check succeeds: the catch-up stream
                    	// is stored on MainActivity and MainActivity is started, while a failure
                    	// does nothing.
                    	BaseActivity.PopupCallback pc = new BaseActivity.PopupCallback(){
                    		@Override
                    		public void onSuccess() {
                    			MainActivity.setStreamCatchupStreamUrl(programme);
                    			
                            	Intent intent = new Intent(App.getContext(), MainActivity.class);
                            	mContext.startActivity(intent);
                    		}

            				@Override
            				public void onFailure() {
            					
            				}
                        };
                    	
                        ((BaseActivity)mContext).enterPin(5, String.valueOf(programme.rating), programme.channel.rating, pc);
                    }
            });
            
        }else playCatchup.setVisibility(View.GONE);
        
        JustifiedTextView desc = (JustifiedTextView) sv.findViewById(R.id.epg_details_description);

        // The thumbnail URL appends a crop task path carrying the size from init, e.g. width 568
        // and height 320.
        UrlImageViewHelper.setUrlDrawable(epgDetailsImage, programme.getImageUri() + "/tasks/thumbnail_crop/width/" + mWidth + "/height/" + mHeight);
        
        title.setText(programme.title);
        categoryName.setText(programme.categoryName);
        rating.setText(programme.ageRatingInt + "+");

        time.setText(time.getText().toString().replaceAll(",.*", ", " + (Utilities.getLocalTime(programme.start, "HH:mm"))));

        // When the start falls on today's local date, the formatted date is replaced by the fixed
        // label "Danas".
        String date =  Utilities.formatTime(programme.start, "dd.MM.yyyy.");
        String dateNow = Utilities.formatTime(Utilities.getCurrentLocalTime(), "dd.MM.yyyy.");
        if (dateNow != null && dateNow.equals(date))
            date = "Danas";

        // The text reads the date, the start time as HH:mm and a trailing comma, e.g. "Danas,
        // 20:15, ".
        time.setText(date + ", " + Utilities.getLocalTime(programme.start, "HH:mm") + ", ");

        // Duration is in seconds. Above one hour it is split into hours and leftover minutes, so
        // 5400 gives " 1h 30min". Exactly 3600 falls to the minutes branch and gives "60min".
        long dur = programme.stop - programme.start;
        String durStr = "";

        if (dur > 3600)
            durStr = String.format(Locale.ENGLISH, "%2dh %2dmin", TimeUnit.SECONDS.toHours(dur),
                    TimeUnit.SECONDS.toMinutes(dur) % TimeUnit.HOURS.toMinutes(1));
        else durStr = String.format(Locale.ENGLISH, "%2dmin", TimeUnit.SECONDS.toMinutes(dur));

        duration.setText(durStr);

        // The rating and its label appear only for a positive age rating; the text set above is
        // the number followed by a plus sign.
        if (programme.ageRatingInt > 0) {
            rating.setVisibility(View.VISIBLE);
            ratingLabel.setVisibility(View.VISIBLE);
        } else {
            rating.setVisibility(View.GONE);
            ratingLabel.setVisibility(View.GONE);
        }
        
        //TODO extract strings from code
        if (programme.originalTitle != null && !programme.originalTitle.isEmpty()) {
            // The year is appended only when programme.date is non-zero; otherwise the text ends
            // with a comma and a space.
            seriesOriginalTitle.setText(programme.originalTitle + ", " + (programme.date != 0 ? programme.date : ""));
            sv.findViewById(R.id.llSeriesOriginalTitleAndYear).setVisibility(View.VISIBLE);
            seriesOriginalTitle.setVisibility(View.VISIBLE);
            seriesYear.setVisibility(View.VISIBLE);
        } else {
        	sv.findViewById(R.id.llSeriesOriginalTitleAndYear).setVisibility(View.GONE);
        	seriesOriginalTitle.setVisibility(View.GONE);
        	seriesYear.setVisibility(View.GONE);
        }

        if (programme.episodeName != null && !programme.episodeName.isEmpty()) {
            episodeTitle.setText(programme.episodeName);
            episodeTitle.setVisibility(View.VISIBLE);
        } else {
            episodeTitle.setVisibility(View.GONE);
        }

        // Season and episode numbers and their labels are shown or hidden together, based on
        // seriesInfoNotExists.
        if (!programme.seriesInfoNotExists()) {
            seasonNumberText.setText(programme.seasonNum);
            episodeNumberText.setText(programme.episodeNum);
            seasonNumberText.setVisibility(View.VISIBLE);
            seasonLabel.setVisibility(View.VISIBLE);
            episodeNumberText.setVisibility(View.VISIBLE);
            episodeLabel.setVisibility(View.VISIBLE);
        } else {
            seasonNumberText.setVisibility(View.GONE);
            seasonLabel.setVisibility(View.GONE);
            episodeNumberText.setVisibility(View.GONE);
            episodeLabel.setVisibility(View.GONE);
       }

        if (!programme.starRatingExists()) {
            starRating.setVisibility(View.GONE);
            starRatingLabel.setVisibility(View.GONE);
        } else {
            starRating.setText(programme.starRating);
            starRating.setVisibility(View.VISIBLE);
            starRatingLabel.setVisibility(View.VISIBLE);
        }

        String categoryImageUrl = programme.getCategoryIconUrl();
        // getCategoryIconUrl must not return null here, since length is called on its result; an
        // empty URL hides the icon.
        if (categoryImageUrl.length() == 0) {
            category.setVisibility(View.GONE);
        } else {
            UrlImageViewHelper.setUrlDrawable(category, categoryImageUrl);
            category.setVisibility(View.VISIBLE);
        }

        if (programme.description != null && !programme.description.isEmpty()) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(programme.description);
        } else {
            desc.setVisibility(View.GONE);
        }

        // Credits are reset before the LoadCredits task fills them for this programme.
        Credits cl = (Credits) sv.findViewById(R.id.credits_layout);
        cl.reset(true);
        new LoadCredits().execute(programme, cl);


        //set genre
        genre.setText("");
        // When emptyGenres is set, LoadGenres fills the genre view. Otherwise the names come from
        // the programme's genres, and the view is shown only when the resulting text is non-empty.
        if(programme.emptyGenres)
        	new LoadGenres().execute(programme, genre);
        else {
        	genre.setText(FiltersHelper.getGenreNamesString(programme.genres));
        	if (genre.getText() != null && !"".equals(genre.getText())) genre.setVisibility(View.VISIBLE);
        	else genre.setVisibility(View.GONE);
        }

        // The column toggles only for a freshly created panel or one that is still shrinking; an
        // already expanded column just has its contents refreshed.
        if (created || getState().equals(Expansion.State.SHRINKING)) {
            toggle(new ExpansionListener() {
                @Override
                public void onStart(HorizontalExpandableLayout ele, Expansion.Action action) {
                    // At the start of an expansion this column becomes the table's focused
                    // channel.
                    if (action == Expansion.Action.EXPAND) {
                        mTable.setFocusedChannel((ChannelColumn) ele);
                    }
                }

                @Override
                public void onEnd(HorizontalExpandableLayout ele, Expansion.Action action) {
                    // Once fully expanded, the table scrolls so the column is horizontally
                    // centred. For example, a table width of 1000 and a column width of 600 give
                    // desiredLeft 200; with the column's left edge at 900, the scroll is -700.
                    if (ele.getState() == Expansion.State.EXPANDED) {
                        int desiredLeft = Math.round((mTable.getWidth() - ele.getWidth()) / 2);
                        mTable.performScroll(-ele.getLeft() + desiredLeft);
                    }
                }
            });
        }
    }

    public void setEPGTable(EPGTable table) {
        mTable = table;
    }

    /**
     * Reveals details for the ProgrammeItem attached to the row and records the row as the table's
     * selected programme. When another column holds focus, its details are hidden first so that it
     * collapses.
     */
    public void showProgrammeDetails(ProgrammeRow selectedProgramme, boolean forStartover) {
        // The row must carry its ProgrammeItem under the attached_item tag.
        final ProgrammeItem programme = (ProgrammeItem) selectedProgramme.getTag(R.id.attached_item);

        ChannelColumn focused = mTable.getFocusedChannel();
        if (focused == null) {
            mTable.setSelectedProgramme(selectedProgramme);
            revealDetails(programme, forStartover);
        } else if (focused == this) {
            mTable.setSelectedProgramme(selectedProgramme);
            revealDetails(programme, forStartover);
        } else if (focused != this) {
            focused.hideProgrammeDetails();
            mTable.setSelectedProgramme(selectedProgramme);
            revealDetails(programme, forStartover);
        }
    }

    /**
     * Does nothing when no panel exists. Otherwise it shrinks the column over 250 ms and removes
     * the panel when the shrink ends, while the table's selection and focus are cleared right
     * away.
     */
    public void hideProgrammeDetails() {
        final ScrollView details = getDetailsColumn();
        if (details == null)
            return;

        shrink(250, new ExpansionListener() {
            @Override
            public void onStart(HorizontalExpandableLayout ele, Expansion.Action action) {
            }

            @Override
            public void onEnd(HorizontalExpandableLayout ele, Expansion.Action action) {
                // Removing the panel at the end means the next reveal inflates a new one and
                // expands again.
                removeView(details);
            }
        });
        mTable.setSelectedProgramme(null);
        mTable.setFocusedChannel(null);
    }
}
