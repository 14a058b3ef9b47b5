/*
 * Gson model that holds the user's rated content ids along with grade, grade sum, vote count and
 * message as text. collect fetches the list over REST and parseData stores the parsed result in
 * VODData. Unlike the purchase loader, it takes no callback and parses on the calling thread.
 */
package co.quarevio.hometv.vod;

import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.vod.Services.Services;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class VODRatedContent
{
	class RatedContent
	{
		@SerializedName("id")
		private int id;

		public int getId()
		{
			return id;
		}
	}

	@SerializedName("rated_contents")
	private ArrayList<RatedContent> ratedContents;

	@SerializedName("grade")
	public String grade;

	@SerializedName("grade_sum")
	public String gradeSum;

	@SerializedName("number_of_votes")
	public String numberOfVotes;

	@SerializedName("message")
	public String message;

	public String getMessage()
	{
		return message.trim();
	}

	public float getNumberOfVotes()
	{
		return Float.valueOf(numberOfVotes.trim());
	}

	public float getGradeSum()
	{
		return Float.valueOf(gradeSum.trim());
	}

	/**
	 * A null grade returns -1, so callers can tell a missing grade from 0; otherwise it rounds,
	 * e.g. "4.6" gives 5.
	 */
	public int getGrade()
	{
		if(grade == null)
			return -1;
		return Math.round(Float.valueOf(grade.trim()));
	}

	/**
	 * While the list is unloaded, it starts a fetch and returns an empty array, so nothing reads
	 * as rated until a later result is stored in VODData.
	 */
	public int[] getRatedContentsIDs()
	{
		if(ratedContents == null)
		{
			collect();
			return new int[0];
		}
		else
		{
			int[] IDs = new int[ratedContents.size()];

			for(int i = 0; i < ratedContents.size(); i++)
			{
				IDs[i] = ratedContents.get(i).getId();
			}

			return IDs;
		}
	}

	public static void collect()
	{
		SpectarRestClient.VOD.getRatedList(new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				parseData(jsonObject);
			}

			// A failed request leaves VODData unchanged, and the next getRatedContentsIDs call on
			// an unloaded instance tries again.
			@Override
			public void onFailure(Throwable e, String errorResponse)
			{

			}
		});
	}

	public static void parseData(JSONObject jsonObject)
	{
		VODRatedContent ratedContent = Services.getGson().fromJson(jsonObject.toString(), VODRatedContent.class);
		VODData.setRatedContents(ratedContent);
	}
}
