/*
 * Keeps the on-device EPG SQLite file in step with a copy on the server. syncDatabase sends a
 * header check, turns the Last-Modified header into a version number and compares it with the
 * version kept in app storage. A stored dirty flag or a newer server version starts DownloadTask,
 * which streams the file over the local database file and updates an on-screen percentage. A
 * finished download, or a local copy that is already current, ends in EPGService.notifyDataSync,
 * one of the three sources EPGService waits for. The dirty flag is set before each download and
 * cleared only after a complete one, so an interrupted download is repeated on the next sync.
 */
package co.quarevio.hometv.epg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.HeadResponseHandler;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.TextField;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.xml.sax.InputSource;

public class EPGDatabaseHelper extends SQLiteOpenHelper
{
	private static final String TAG = "EPGDatabaseHelper";

	private final static boolean FORCE_LOCAL_DATABASE = false;

	/**
	 * Storage key for the Last-Modified time of the downloaded file; it reads as 0 when nothing
	 * was stored and is set to -1 after a failed download.
	 */
	private static final String EPG_DB_VERSION = "epg-db-version";
	/**
	 * Storage key that is true while the local file may be partial; a missing value reads as true,
	 * so the first sync on a device always downloads.
	 */
	private static final String DB_DIRTY = "db-dirty";

	public static final String DB_DEFAULT_NAME = "epg_3";

	private static EPGDatabaseHelper instance;
	private final String mName;
	private final String mDatabasePath;

	/**
	 * Lazily builds one shared helper named after the server-side database name; synchronized so
	 * two concurrent first calls cannot create two helpers.
	 */
	public static synchronized EPGDatabaseHelper getHelper()
	{
		if (instance == null)
		{
			instance = new EPGDatabaseHelper(App.getContext(),
					SpectarRestClient.Database.getDBName());
		}

		return instance;
	}

	public EPGDatabaseHelper(Context context, String name)
	{
		// The schema version is fixed at 1 and onCreate/onUpgrade are empty, because the tables
		// come from the downloaded file and not from SQL run here.
		super(context, name, null, 1);
		this.mName = name;
		this.mDatabasePath = context.getApplicationInfo().dataDir + "/databases/";
		// Makes sure the databases directory exists, since DownloadTask writes its output file
		// straight into that directory.
		Utilities.createDirectory(mDatabasePath);

	}

	/**
	 * The result arrives later through onDatabaseSynced, not as a return value.
	 */
	public void syncDatabase()
	{
		checkServerVersion();
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{

	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

	private long getLocalVersion()
	{
		return App.getStorage().readLong(EPG_DB_VERSION, 0L);
	}

	private void checkServerVersion()
	{
		Log.d("Testing",
				"EPGDataBaseHelper / Check database");
		final EPGDatabaseHelper self = this;
		// Only the response headers are used; the body is never read.
		SpectarRestClient.Database.check(new HeadResponseHandler()
		{
			public void handleError()
			{
				
				// Without a current activity the error is dropped and this sync never reports
				// done.
				BaseActivity currentActivity = App.getCurrentActivity();
				if(currentActivity == null)
					return;
				
				currentActivity.hideOverlay();
				// Keeps this handler so a retry runs the check again with the same callbacks,
				// including this error path.
				final HeadResponseHandler responseHandler = this;
				currentActivity.showYesNo(
						L10N.getTarget("messages/lbl_error"),
						L10N.getTarget("messages/lbl_error_db_check_content"),
						L10N.getTarget("messages/lbl_try_again"),
						L10N.getTarget("messages/lbl_cancel"), new BaseActivity.PopupCallback()
						{
							@Override
							public void onSuccess()
							{
								currentActivity.showOverlay();
								SpectarRestClient.Database.check(responseHandler);
							}

							@Override
							public void onFailure()
							{
								// Cancelling closes the current activity, and the sync does not
								// report done on this path.
								App.getCurrentActivity().terminate();
							}
						});
			}

			@Override
			public void onFailure(Throwable error, String errorMsg)
			{
				Log.e(TAG, "Error checking db version online: " + error.toString());
				handleError();
			}

			@Override
			public void onHeaders(HashMap<String, String> headers, int responseStatus)
			{
				// The parsed Last-Modified time serves as the database version, so a newer server
				// file compares greater.
				long lastModifiedDate = Utilities.getUTCTime(headers.get("Last-Modified"));

				self.onServerVersionReceived(lastModifiedDate);
			}
		});
	}

	private void downloadFromServer(long onVersion)
	{
		Log.d("Testing",
				"EPGDataBaseHelper / Download database from server");
		// Marked dirty before the download starts; only DownloadTask.onPostExecute clears it after
		// a complete copy.
		App.getStorage().storeBoolean(DB_DIRTY, true);

		// The argument order (URL, version, helper) must match the casts in doInBackground.
		new DownloadTask(App.getContext()).execute(SpectarRestClient.Database.getDbUrl(),
				onVersion, this);
	}

	private void onServerVersionReceived(long serverVersion)
	{
		Log.d("Testing",
				"EPGDataBaseHelper / Checked database, server version received");
		long localVersion = getLocalVersion();

		// A dirty file is replaced whatever the versions are; after a failed download the version
		// is -1, but the dirty flag alone already forces the download.
		if (App.getStorage().readBoolean(DB_DIRTY, true))
		{
			Log.i(TAG, "Current db file is dirty, downloading server version... (serverVer = "
					+ serverVersion + ")");
			downloadFromServer(serverVersion);
		}
		else
		{
			Log.i(TAG, "Checking database version: localVer = " + localVersion + ", serverVer = "
					+ serverVersion);
			// Example: local 1000 and server 2000 starts a download, while equal values count as
			// current.
			if (serverVersion > localVersion)
			{
				Log.i(TAG, "Starting database download...");
				downloadFromServer(serverVersion);
			}
			else
			{
				Log.i(TAG, "Local version is newest...");
				// Already current, so the file is left untouched and the sync reports done.
				onDatabaseSynced();
			}
		}
	}

	private void onDatabaseSynced()
	{
		Log.d("Testing",
				"EPGDataBaseHelper / Local database is synced");
		Log.d(TAG, "Local database synced");
		EPGService.getSelf().notifyDataSync();
	}

	/**
	 * Progress helpers for the download; the activity is looked up once and then cached.
	 */
	class LoadingUtilities
	{
		private BaseActivity currentActivity;

		private BaseActivity getCurrentActivity()
		{
			if (currentActivity == null)
				currentActivity = App.getCurrentActivity();

			return currentActivity;
		}

		public void setPercentVisibility(boolean visible)
		{
			TextField progressTxt;
			ImageView progressImg;

			progressTxt = (TextField) getCurrentActivity().findViewById(R.id.progress_text);
			progressImg = (ImageView) getCurrentActivity().findViewById(R.id.logo_loader);
			if (progressTxt != null)
			{
				if (visible)
					progressImg.setVisibility(View.GONE);
				progressTxt.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}

		public void setLoadingPercent(float percent)
		{
			TextField progressTxt;

			progressTxt = (TextField) getCurrentActivity().findViewById(R.id.progress_text);
			if (progressTxt == null)
				return;

			// Expects the text to hold an integer, with or without a trailing %. Keeping the
			// larger value means the shown percent never goes back, e.g. 30% on screen with 12
			// requested stays 30%.
			int currVal = Integer.parseInt(progressTxt.getText().toString().replace("%", ""));
			int newValue = Math.max(Math.round(percent), currVal);
			progressTxt.setText(String.valueOf(newValue) + "%");
		}
	}

	public class DownloadTask extends AsyncTask
	{

		private Context context;
		private String surl;
		private Long version;
		private EPGDatabaseHelper helper;

		public DownloadTask(Context context)
		{
			this.context = context;
		}

		public void handleError()
		{
			// A dirty flag plus version -1 make the next sync download again, whatever the server
			// version is.
			App.getStorage().storeBoolean(DB_DIRTY, true);
			App.getStorage().storeLong(EPG_DB_VERSION, -1L);
		}

		@Override
		protected String doInBackground(Object... params)
		{
			surl = (String) params[0];
			version = (Long) params[1];
			helper = (EPGDatabaseHelper) params[2];
			final LoadingUtilities loadUtils = new LoadingUtilities();

			InputStream input = null;
			BufferedInputStream binput = null;
			OutputStream output = null;
			URL url = null;
			HttpURLConnection connection = null;

			try
			{

				url = new URL(surl);
				Log.d("DATABASE", surl);
				connection = (HttpURLConnection) url.openConnection();
				input = connection.getInputStream();
				InputSource is = new InputSource(input);
				binput = new BufferedInputStream(is.getByteStream());
				// false means the existing database file is truncated and overwritten, not
				// appended to.
				output = new FileOutputStream(context.getApplicationInfo().dataDir
						+ "/databases/" + SpectarRestClient.Database.getDBName(), false);
				Log.d("DATABASE", context.getApplicationInfo().dataDir + "/databases/"
						+ SpectarRestClient.Database.getDBName());

				byte[] data = new byte[65536];
				int count = 0;
				long total = 0;
				// Fallback size estimate used when the server gives no Content-Length of at least
				// 1000.
				int fileSize = 16000000;
				try
				{
					int contentLength = connection.getContentLength();
					if (contentLength >= 1000)
					{
						// The size is estimated as Content-Length divided by .287; e.g. 2,870,000
						// gives about 10,000,000, so the complete transfer then shows about 14%.
						fileSize = (int) (contentLength / .287f);
					}

					Log.d("databasesize", "database size: " + fileSize);
				}
				catch (Exception E)
				{

				}
				final int finalTotalSize = fileSize;
				// Views may only be changed on the UI thread, while doInBackground runs on a
				// worker thread.
				App.getCurrentActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						loadUtils.setPercentVisibility(true);
					}
				});
				while ((count = binput.read(data)) != -1)
				{
					// Copied into a final local so the Runnable posted below sees this chunk's
					// running total.
					final long finalTotal = total + count;
					output.write(data, 0, count);
					App.getCurrentActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The download fills at most 0–49%; e.g. 5,000,000 of an estimated
							// 10,000,000 bytes shows 25%.
							float percValue = ((float) finalTotal / (float) finalTotalSize) * 50;
							percValue = percValue > 49 ? 49 : percValue;
							loadUtils.setLoadingPercent(percValue);
						}
					});
					total = finalTotal;
				}
				output.flush();
				output.close();
				binput.close();
			}
			catch (Exception e)
			{
				// Any failure, including one while opening the connection, reaches onPostExecute
				// as the string "error".
				return "error";
			}
			finally
			{
				if (connection != null)
				{
					connection.disconnect();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if ("error".equals(result))
			{
				handleError();
			}
			else
			{
				// Success clears the dirty flag and stores the server version that was checked, so
				// the next sync downloads only when the server reports a newer one.
				App.getStorage().storeBoolean(DB_DIRTY, false);
				App.getStorage().storeLong(EPG_DB_VERSION, version);
				helper.onDatabaseSynced();
			}
		}
	}

}
