/*
 * Gson model of one video, with nested title, images, properties, parental control, video assets
 * and credits, exposed as a VIDEO holder. Image URLs are built from the id and AppData base URLs
 * rather than from still_images. getVideoUrl picks the movie or the preview asset from the
 * purchase state in VODData, and asset URLs have the streaming token and delivery method put into
 * their placeholders. Genres, tags and credits are holders too, with GENRE and CREDIT types.
 */
package co.quarevio.hometv.vod;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;

import com.facebook.share.model.ShareLinkContent;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class VODVideoItem extends iVODHolder
{
	public class Title implements Serializable
	{
		@SerializedName("title_long")
		private String titleLong;

		@SerializedName("title_medium")
		private String titleMedium;

		@SerializedName("title_brief")
		private String titleBrief;

		@SerializedName("summary_long")
		private String summaryLong;

		@SerializedName("summary_medium")
		private String summaryMedium;

		@SerializedName("summary_short")
		private String summaryShort;

		public String getTitle()
		{
			return titleLong;
		}

		/**
		 * Returns the first non-empty of the long, medium and short summaries, or "" when all are
		 * null or empty.
		 */
		public String getSummary()
		{
			if(summaryLong != null && !TextUtils.isEmpty(summaryLong))
				return summaryLong;

			if(summaryMedium != null && !TextUtils.isEmpty(summaryMedium))
				return summaryMedium;

			if(summaryShort != null && !TextUtils.isEmpty(summaryShort))
				return summaryShort;

			return "";
		}

		public String getSummaryShort()
		{
			return summaryShort;
		}
	}

	public class Image implements Serializable
	{
		@SerializedName("url")
		private String url = "";

		public String getUrl()
		{
			return url;
		}
	}

	public class Images implements Serializable
	{
		@SerializedName("thumbnail")
		private Image thumbnail;

		@SerializedName("poster")
		private Image poster;

		/**
		 * The JSON key has a hyphen, so it needs an explicit name.
		 */
		@SerializedName("box-cover")
		private Image boxCover;

		/**
		 * Each image getter dereferences its Image, which is null when the key is missing from the
		 * JSON.
		 */
		public String getBoxCover()
		{
			return boxCover.getUrl();
		}

		public String getPoster()
		{
			return poster.getUrl();
		}

		public String getThumbnail()
		{
			return thumbnail.getUrl();
		}
	}

	/**
	 * Serves both genres and tags, and both report GENRE.
	 */
	public class Tag extends iVODHolder
	{
		@SerializedName("id")
		private int id;

		@SerializedName("url")
		private String url;

		@SerializedName("name")
		private String name;

		public int getId()
		{
			return id;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public VODType getType()
		{
			return VODType.GENRE;
		}

		@Override
		public String getUrl()
		{
			return url;
		}
	}

	public class Properties implements Serializable
	{
		@SerializedName("genres")
		private ArrayList<Tag> genres;

		@SerializedName("display_run_time")
		private String displayRunTime;

		@SerializedName("year")
		private String year;

		@SerializedName("country_of_origin")
		private String countryOfOrigin;

		@SerializedName("show_type")
		private String showType;

		@SerializedName("tags")
		private ArrayList<Tag> tags;

		public String getShowType()
		{
			return showType;
		}

		public ArrayList<Tag> getGenres()
		{
			return genres;
		}

		/**
		 * Turns "h:m:s" into whole minutes with seconds dropped, e.g. "01:35:50" gives 1*60+35 =
		 * "95min"; null gives "", and text in any other shape is returned unchanged.
		 */
		public String getDisplayRunTime()
		{
			if(displayRunTime == null)
				return "";
			Pattern p = Pattern.compile("(\\d+):(\\d+):(\\d+)");
			Matcher m = p.matcher(displayRunTime);
			if(m.matches())
			{
				int h = Integer.parseInt(m.group(1));
				int min = Integer.parseInt(m.group(2));
				int s = Integer.parseInt(m.group(3));
				return (h * 60 + min) + "min";
			}
			return displayRunTime;
		}

		public String getYear()
		{
			return year;
		}

		public String getCountryOfOrigin()
		{
			return countryOfOrigin;
		}

		public ArrayList<Tag> getTags()
		{
			return tags;
		}
	}

	public class ParentalControl implements Serializable
	{
		@SerializedName("system")
		private String system;

		@SerializedName("rating")
		private String rating;

		public String getSystem()
		{
			return system;
		}

		/**
		 * Falls back to the rating system name when no rating is given.
		 */
		public String getRating()
		{
			if(rating != null)
				return rating;
			else
				return getSystem();
		}

		/**
		 * Drops the last character and parses the rest, e.g. "16+" gives 16; null, "PG" (parsing
		 * "P" fails) and "" (substring throws) all end up as 0.
		 */
		public int getRatingInt()
		{
			try
			{
				if(rating != null)
					return Integer.parseInt(rating.substring(0, rating.length() - 1));
			}
			catch(Exception e)
			{

			}
			return 0;
		}
	}

	public class VideoAsset implements Serializable
	{
		/**
		 * Despite its name, this field holds the JSON "name" value.
		 */
		@SerializedName("name")
		private String duration;

		@SerializedName("closed_captioning")
		private boolean closedCaptioning;

		@SerializedName("url")
		private String url;

		/**
		 * Replaces {TOKEN} with AppData.streamingToken and, only when a delivery method is set,
		 * {DM} with it, e.g. "a/{TOKEN}/{DM}" with token "abc" and no method gives "a/abc/{DM}";
		 * any exception, such as a null url or token, returns the raw url.
		 */
		public String getUrl()
		{
			try
			{
				String urlRet = url.replace("{TOKEN}", AppData.streamingToken);

				if(urlRet.contains("{DM}"))
				{
					if(AppData.deliveryMethod != null)
					{
						urlRet = urlRet.replace("{DM}", AppData.deliveryMethod);
					}
				}

				return urlRet;
			}
			catch(Exception e)
			{
				return url;
			}
		}

		public String getDuration()
		{
			return duration;
		}

		public boolean isClosedCaptioning()
		{
			return closedCaptioning;
		}
	}

	public class VideoAssets implements Serializable
	{
		@SerializedName("barker")
		private ArrayList<VideoAsset> barker;

		@SerializedName("preview")
		private ArrayList<VideoAsset> preview;

		@SerializedName("movie")
		private ArrayList<VideoAsset> movie;

		/**
		 * Each asset getter returns the first entry of its list, or null when the list is missing
		 * or empty.
		 */
		public VideoAsset getMovie()
		{
			if(movie != null && movie.size() > 0)
			{
				return movie.get(0);
			}
			return null;
		}

		public VideoAsset getPreview()
		{
			if(preview != null && preview.size() > 0)
			{
				return preview.get(0);
			}
			return null;
		}

		public VideoAsset getBarker()
		{
			if(barker != null && barker.size() > 0)
			{
				return barker.get(0);
			}
			return null;
		}
	}

	public class Credits implements Serializable
	{
		@SerializedName("actors")
		private ArrayList<Credit> actors;

		@SerializedName("directors")
		private ArrayList<Credit> directors;

		@SerializedName("producers")
		private ArrayList<Credit> producers;

		@SerializedName("recording_artists")
		private ArrayList<Credit> recording_artists;

		@SerializedName("studio_display")
		private ArrayList<Credit> studio_display;

		@SerializedName("author")
		private ArrayList<Credit> authors;

		@SerializedName("editor")
		private ArrayList<Credit> editors;

		@SerializedName("writers")
		private ArrayList<Credit> writers;

		private ArrayList<Credit> credits;

		/**
		 * Creates one empty list on first use and keeps it; every role getter below falls back to
		 * this same instance, so anything added through one empty role shows up in all the others.
		 */
		public ArrayList<Credit> getCredits()
		{
			if(credits != null)
				return credits;

			credits = new ArrayList<>();

			return credits;
		}

		public ArrayList<Credit> getActors()
		{
			if(actors != null && actors.size() > 0)
				return actors;

			return getCredits();
		}

		public ArrayList<Credit> getWriters()
		{
			if(writers != null && writers.size() > 0)
				return writers;

			return getCredits();
		}

		public ArrayList<Credit> getDirectors()
		{
			if(directors != null && directors.size() > 0)
				return directors;

			return getCredits();
		}

		public ArrayList<Credit> getProducers()
		{
			if(producers != null && producers.size() > 0)
				return producers;

			return getCredits();
		}

		public ArrayList<Credit> getRecordingArtists()
		{
			if(recording_artists != null && recording_artists.size() > 0)
				return recording_artists;

			return getCredits();
		}

		public ArrayList<Credit> getStudioDisplay()
		{
			if(studio_display != null && studio_display.size() > 0)
				return studio_display;

			return getCredits();
		}

		public ArrayList<Credit> getAuthors()
		{
			if(authors != null && authors.size() > 0)
				return authors;

			return getCredits();
		}

		public ArrayList<Credit> getEditors()
		{
			if(editors != null && editors.size() > 0)
				return editors;

			return getCredits();
		}
	}

	public class Credit extends iVODHolder
	{
		@SerializedName("id")
		private int id;

		@SerializedName("name")
		private String name;

		@SerializedName("url")
		private String url;

		/**
		 * Lets code build a credit from a name and id without JSON; url stays null.
		 */
		public Credit(String name, int id)
		{
			this.name = name;
			this.id = id;
		}

		public int getId()
		{
			return id;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public VODType getType()
		{
			return VODType.CREDIT;
		}

		@Override
		public String getUrl()
		{
			return url;
		}
	}

	@SerializedName("id")
	private int id;

	@SerializedName("title")
	private Title title;

	@SerializedName("still_images")
	private Images images;

	@SerializedName("properties")
	private Properties properties;

	@SerializedName("parental_control")
	private ParentalControl parentalControl;

	@SerializedName("user_rating")
	private String userRating;

	@SerializedName("video_assets")
	private VideoAssets videoAssets;

	@SerializedName("credits")
	private Credits credits;

	@SerializedName("url")
	private String url;

	@SerializedName("share_url")
	private String shareUrl;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title.getTitle();
	}

	public String getSummary()
	{
		// Reads the summary as HTML and returns plain trimmed text; title must be non-null.
		return Html.fromHtml(title.getSummary()).toString().trim();
	}

	/**
	 * For id 42 this gives base + "/video_id/42/format/thumbnail".
	 */
	public String getImageUrl()
	{
		return AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/thumbnail";
	}

	/**
	 * PAGER uses the poster format and SINGLE_NARROW the cover format; every other type gets the
	 * thumbnail.
	 */
	public String getImageUrl(VODListing.Type ofType)
	{
		switch(ofType)
		{
			case PAGER:
				return AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/poster";
			case SINGLE_NARROW:
				return AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/cover";
		}

		return AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/thumbnail";
	}


	/**
	 * Uses the AppData._imageTransform base instead of the images base, and returns null while it
	 * is unset.
	 */
	public String getPosterUrl()
	{
		if(AppData._imageTransform == null)
			return null;
		else
			return AppData._imageTransform + "/video_id/" + getId() + "/format/poster";
	}

	/**
	 * A missing properties object gives a new empty Properties whose fields are null; it isn't
	 * stored, so each call makes another.
	 */
	public Properties getProperties()
	{
		if(properties == null)
			return new Properties();
		else
			return properties;
	}

	public Credits getCredits()
	{
		return credits;
	}

	public ParentalControl getParentalControl()
	{
		return parentalControl;
	}

	public int getRating()
	{
		// Needs parental control to be present; the rating number from getRatingInt decides the
		// ParentState.
		return getParentalControl().getRatingInt();
	}

	public ParentState getParentState()
	{
		return Utilities.getStateForRatingInt(getRating());
	}

	public void setUserRating(float rating)
	{
		// Stored as text to match the JSON string field, e.g. 3.5f becomes "3.5".
		userRating = rating + "";
	}

	/**
	 * Doubles the value, caps it at 10 and truncates, e.g. "3.7" gives 7.4 and then 7, and "6"
	 * gives 10; null or non-numeric text gives 0.
	 */
	public int getUserRating()
	{
		try
		{
			Log.d("USER_RATING", userRating + " " + Math.min(Double.parseDouble(userRating) * 2f, 10f));
			return (int) Math.min(Double.parseDouble(userRating) * 2f, 10f);
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	/**
	 * A purchased video plays its movie asset and any other plays its preview; returns null when
	 * that asset is missing, and videoAssets must be non-null.
	 */
	public String getVideoUrl()
	{
		VideoAsset vid = null;

		if(VODData.isVODPurchased(getId()))
		{
			vid = videoAssets.getMovie();
		}
		else
		{
			vid = videoAssets.getPreview();
		}

		if(vid != null)
		{
			return vid.getUrl();
		}
		else
		{
			return null;
		}
	}

	public String getPreviewUrl()
	{
		VideoAsset vid = videoAssets.getPreview();

		if(vid != null)
		{
			return vid.getUrl();
		}
		else
		{
			return null;
		}
	}

	// substitutes the streaming token into the movie url and returns it
	public String getMovieUrl()
	{
		// Returns null before any substitution when there is no movie asset or its raw url is
		// null.
		VideoAsset vid = videoAssets.getMovie();
		if(vid == null)
			return null;
		if(vid.url == null)
			return null;
		Log.d("STREAMING", String.valueOf(AppData.streamingToken));

		if(vid != null)
		{
			return vid.getUrl();
		}
		else
		{
			return null;
		}
	}

	@Override
	public String getName()
	{
		return getTitle();
	}

	@Override
	public VODType getType()
	{
		return VODType.VIDEO;
	}

	@Override
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public boolean hasShareUrl()
	{
		return !TextUtils.isEmpty(shareUrl);
	}

	public String getShareUrl()
	{
		return shareUrl;
	}

	/**
	 * Returns null without a share URL; otherwise builds a link share from the title, the
	 * thumbnail URL and the short summary.
	 */
	public ShareLinkContent getShareLinkContent()
	{
		if(TextUtils.isEmpty(shareUrl))
			return null;

		return new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(getShareUrl()))
				.setContentTitle(getTitle())
				.setImageUrl(Uri.parse(getImageUrl()))
				.setContentDescription(title.getSummaryShort())
				.build();
	}
}
