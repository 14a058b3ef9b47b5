/*
 * Fetches the ids of the user's purchased content over REST, turns the JSON into this class with
 * Gson on a background AsyncTask, and stores the result in VODData. An optional callback gets true
 * after the result is stored and false when the request fails. Reading ids from an instance whose
 * list never loaded starts a fetch and reports nothing purchased for now.
 */
package co.quarevio.hometv.vod;

import android.os.AsyncTask;
import android.util.Log;

import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.DataCallback;
import co.quarevio.hometv.vod.Services.Services;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class VODPurchasedContent
{
	class PurchasedContent
	{
		@SerializedName("id")
		private int id;

		public int getId()
		{
			return id;
		}
	}

	@SerializedName("purchased_contents")
	private ArrayList<PurchasedContent> purchasedContents;

	/**
	 * Returns ids in list order; with no list, it starts collect() without a callback and returns
	 * an empty array, so callers see no purchases until a later result reaches VODData.
	 */
	public int[] getPurchasedContentsIDs()
	{
		if(purchasedContents == null)
		{
			collect();
			return new int[0];
		}
		else
		{
			int[] IDs = new int[purchasedContents.size()];

			for(int i = 0; i < purchasedContents.size(); i++)
			{
				IDs[i] = purchasedContents.get(i).getId();
			}

			return IDs;
		}
	}

	public static void collect()
	{
		collect(null);
	}

	public static void collect(final DataCallback<Boolean> callback)
	{
		SpectarRestClient.VOD.getPurchasedList(new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				parseData(jsonObject, callback);
			}

			@Override
			public void onFailure(Throwable e, String errorResponse)
			{
				if(callback != null)
					callback.onDataObtained(false);
			}
		});
	}

	public static void parseData(final JSONObject content)
	{
		parseData(content, null);
	}

	/**
	 * doInBackground runs the parse off the main thread, and onPostExecute runs on the main thread
	 * after VODData has the new value, so the callback sees stored data; THREAD_POOL_EXECUTOR lets
	 * this run alongside other tasks instead of queuing behind them.
	 */
	public static void parseData(final JSONObject content, final DataCallback<Boolean> callback)
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// Gson reads text here, so the JSONObject goes back to a string before parsing.
				VODPurchasedContent purchasedContent = Services.getGson().fromJson(content.toString(), VODPurchasedContent.class);
				VODData.setPurchasedContents(purchasedContent);
				Log.d("purchased", "collected");
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid)
			{
				super.onPostExecute(aVoid);
				if(callback != null)
					callback.onDataObtained(true);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
