/*
 * Background service that, on each run, gathers what the programme guide needs from three sources:
 * the channel list and the reminder list from REST calls, and the local EPG database synced by
 * EPGDatabaseHelper. Each source calls notifyDataSync when it is done. Once all three have
 * reported, the synchronizer's observer starts EPGDataCollectorManager over every channel and
 * shows its progress on screen. Collected data passes through onDataCollected, which links
 * reminders to today's programmes, hands the channel map to a waiting requester and starts
 * EPGCleaner. collectingData decides whether getDataAsync answers at once or waits.
 */
package co.quarevio.hometv.epg;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.ChannelList;
import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.rest.xml.ReminderList;
import co.quarevio.hometv.service.BackgroundService;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.TextField;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.client.HttpResponseException;
import org.lucasr.twowayview.TwoWayView;
import org.simpleframework.xml.core.Persister;

public class EPGService extends BackgroundService implements DataCollectorListener
{
	private static final String TAG = "EPGService";

	// 1000ms * 60s * 90min
	private static final long REPEAT_DELAY = 1000 * 60 * 90;

	/**
	 * The current instance, set in onCreate and cleared in onDestroy; callbacks check it for null
	 * before they notify.
	 */
	private static EPGService self;

	private EPGDatabaseHelper mDbManager;
	private DataRequester mDataRequester;

	/**
	 * True from the start of run until onDataCollected; while it is set, getDataAsync keeps its
	 * requester for later.
	 */
	private boolean collectingData = false;

	/**
	 * Built in onSynced for each channel, with the channel's id as videoID and its epgChannelId as
	 * channelID.
	 */
	public static class IDsMap
	{
		public long videoID;
		public long channelID;

		public IDsMap(long videoID, long channelID)
		{
			this.videoID = videoID;
			this.channelID = channelID;
		}
	}

	/**
	 * Returns the running instance, or a new one when none is set; EPGDatabaseHelper reaches
	 * notifyDataSync through this method.
	 */
	public static EPGService getSelf()
	{
		if (self == null)
			self = new EPGService();

		return self;
	}

	// Waits for the channel list, the reminders and the database sync,
	// then triggers the programmes fetching
	private Synchronizer dataSourceSync = new Synchronizer(3, new SynchronizationObserver()
	{
		// Runs once all three sources have reported. It builds one task per channel and starts
		// collecting programmes from the shared readable database.
		@Override
		public void onSynced(Synchronizer synchronizer)
		{
			// When this set is empty, every progress callback below does nothing.
			Set<Long> channelIds = EPGData.channelMap.keySet();
			final List<IDsMap> todaysTasks = new ArrayList<>();

			Channel[] vcs = EPGData.channelMap.toArray();
			for (Channel vc : vcs)
				todaysTasks.add(new EPGService.IDsMap(vc.id, vc.epgChannelId));

			long startTime = Utilities.getCurrentLocalTime();
			long endTime = Utilities.getTomorrowsStart();

			Utilities.formatTime(startTime, "yyyy-MM-dd HH:mm:ss");
			Utilities.formatTime(endTime, "yyyy-MM-dd HH:mm:ss");
			/*
			 * using one db helper object
			 */
			EPGDataCollectorManager.init(EPGDatabaseHelper.getHelper().getReadableDatabase(),
					EPGData.channelMap);

			EPGDataCollectorManager.setTaskObserver(new AsyncTaskObserver()
			{

				private BaseActivity currentActivity;
				// Always 0, because setPercentVisibility returns 0 on every path, so collector
				// progress maps straight to percent.
				private int initVal;

				private BaseActivity getCurrentActivity()
				{
					if (currentActivity == null)
						currentActivity = App.getCurrentActivity();

					return currentActivity;
				}

				private int setPercentVisibility(boolean visible)
				{
					TextField progressTxt;
					ImageView progressImg;

					try
					{
						progressTxt = (TextField) getCurrentActivity().findViewById(
								R.id.progress_text);
						progressImg = (ImageView) getCurrentActivity().findViewById(
								R.id.logo_loader);
					}
					catch (Exception e)
					{
						// With no activity available the lookup throws, and progress is simply not
						// shown.
						return 0;
					}

					if (progressTxt != null)
					{
						progressTxt.setVisibility(visible ? View.VISIBLE : View.GONE);
						Integer.parseInt(progressTxt.getText().toString()
								.replace("%", ""));
						if (visible)
							progressImg.setVisibility(View.GONE);
					}

					return 0;
				}

				private void setLoadingPercent(float percent)
				{
					TextField progressTxt;

					progressTxt = (TextField) getCurrentActivity().findViewById(R.id.progress_text);
					if (progressTxt == null)
						return;

					int currVal = Integer.parseInt(progressTxt.getText().toString()
							.replace("%", ""));
					// Keeps the larger of the shown and new values, so collector progress cannot
					// pull the number below what the database download already showed (at most
					// 49%).
					int newValue = Math.max(Math.round(percent), currVal);
					progressTxt.setText(String.valueOf(newValue) + "%");
				}

				@Override
				public void onPreExecute()
				{
					if (channelIds.size() == 0)
						return;
					initVal = setPercentVisibility(true);

				}

				@Override
				public void onProgressUpdate(final float progress)
				{
					if (channelIds.size() == 0)
						return;
					float totalVal = (100 - initVal);

					// Example: progress 40 shows 40%. A value of 100 or more is left to
					// onPostExecute, which sets 100% and hides the text.
					if (progress < 100)
					{
						float value = initVal + (progress / 100) * totalVal;
						setLoadingPercent(value);
					}
				}

				@Override
				public void onPostExecute()
				{
					if (channelIds.size() == 0)
						return;
					setLoadingPercent(100);
					setPercentVisibility(false);
				}
			});

			// The per-channel tasks pass through Utilities.spreadList before they are handed over.
			EPGDataCollectorManager.executeInOrder(new EPGDataCollectorManager.Observer()
			{
				@Override
				public void onFinished(ChannelMap map)
				{
					Log.i(TAG, "Today's EPG loaded!");
					// Hands the collected map to onDataCollected only while the service still
					// exists.
					if (self != null)
						self.onDataCollected(map);
				}

				@Override
				public void onFinshedAll(ChannelMap map)
				{
					Log.i(TAG, "EPG data is fully loaded!");
					boolean fin = false;
					// Attaching reminders is tried up to three times, 500 ms apart; after the
					// third failure it gives up without a message.
					for (int i = 0; i < 3; i++)
					{
						if (fin)
							return;
						try
						{
							EPGData.attachReminders();
							fin = true;
						}
						catch (Exception E)
						{
							SystemClock.sleep(500);
						}
					}
				}
			}, Utilities.spreadList(todaysTasks, IDsMap.class));

			// Copies each reminder's channel logo from the channel list; reminders for channels
			// not in the list keep their logo URL.
			for (Reminder reminder : EPGData.reminderMap.values())
			{
				if (EPGData.channelMap.get(reminder.channelId) != null)
					reminder.channelLogoUrl = EPGData.channelMap
							.get(reminder.channelId).logoUrl;
			}
		}
	});

	@Override
	public void onCreate()
	{
		super.onCreate();
		self = this;
		mDbManager = EPGDatabaseHelper.getHelper();
	}

	@Override
	protected void run(boolean forced)
	{
		collectingData = true;

		// Must happen before the three requests below, since each of them ends in notifySync on
		// this synchronizer.
		self.dataSourceSync.recycle();

		Log.d("Testing", "EPGService / Geting list of channels");
		SpectarRestClient.Channel.list(AppData.sessionId, AppData.accessToken, "hls", 0L, 0, null,
				new XMLListResponseHandler<Channel>(ChannelList.class)
				{
					@Override
					public void onSuccessWithData(List<Channel> channelList)
					{
						Log.e("Testing",
								"EPGService / Obtained list of channels");
						// Replaces the whole channel map; if a MainActivity is in front, it
						// rebuilds its list and restarts its stream from the new map.
						EPGData.channelMap = new ChannelMap(channelList);
						if (App.getCurrentActivity() instanceof MainActivity)
						{
							((MainActivity) App.getCurrentActivity()).initChannelList();
							((MainActivity) App.getCurrentActivity())
									.startStreamByChannelId(MainActivity.getChannelId());
						}
						// && binds tighter than ||, so intent data is resolved when there is a
						// browsable intent, or when the activity is neither starting the linear
						// player nor has already resolved it.
						if (App.getCurrentActivity() != null
								&& (!App.getCurrentActivity().isStartingLinearPlayer()
								&& !App.getCurrentActivity().isIntentDataResolved()
								|| App.browsableIntent != null))
							App.getCurrentActivity()
									.resolveImplicitIntentData(App.browsableIntent);
						Log.d("RestClient", "List of channels ("
								+ (channelList != null ? channelList.size() : -1)
								+ ") successfully acquired...");

						if (self != null)
							self.notifyDataSync();
					}

					@Override
					public void onSuccessWithError(final String errorMsg)
					{
						Log.e("RestClient", "Error while downloading channels list: " + errorMsg);
						handleError();
					}

					@Override
					public void onFailure(Throwable error, String errorMsg)
					{
						// Only a failure whose exception message and error text both read
						// "Response is empty!" gets a prompt; every other failure falls through to
						// closing the activity.
						if ("Response is empty!".equals(error.getMessage()))
						{
							if ("Response is empty!".equals(errorMsg))
							{
								final BaseActivity currentActivity = App.getCurrentActivity();
								if (currentActivity == null)
								{
									// With no activity to ask, an empty response counts as an
									// empty channel list, so the sync can still complete.
									onSuccessWithData(new ArrayList<Channel>());
									return;
								}
								currentActivity.showYesNo(L10N.getTarget("messages/lbl_warning"),
										L10N.getTarget(
												"messages/lbl_error_epg_content",
												"Programski vodič ne sadrži odgovarajuće podatke te stoga neće biti prikazan kao ni informacije o trenutnim programima!"),
										L10N.getTarget("messages/lbl_try_again"),
										L10N.getTarget("messages/lbl_cancel"),
										new BaseActivity.PopupCallback()
										{
											@Override
											public void onSuccess()
											{
												currentActivity.showOverlay();
												// Accepting does not repeat the request; it goes on
												// with an empty channel list.
												onSuccessWithData(new ArrayList<Channel>());
											}

											@Override
											public void onFailure()
											{
												currentActivity.terminate();
											}
										});
								return;
							}
						}
						Log.e("RestClient", "Error while downloading channels list: " + error);
						if (error.toString().equals("java.net.ConnectException"))
						{
							Log.e("RestClient", "Server responded with: " + errorMsg);
						}
						// Restores keepUserLoggedIn from the stored remember_me flag before the
						// activity is closed.
						App.keepUserLoggedIn = App.getStorage().readBoolean("remember_me", false);
						handleError();
					}

					// Closes the current activity if there is one; on this path the channel source
					// never reports to the synchronizer.
					public void handleError()
					{
						if (App.getCurrentActivity() == null)
							return;
						App.getCurrentActivity().terminate();
					}
				});

		SpectarRestClient.Reminder.list(0L, AppData.sessionId, AppData.accessToken,
				new XMLListResponseHandler<Reminder>(ReminderList.class)
				{
					@Override
					public void onSuccessWithData(List<Reminder> reminderList)
					{
						if (reminderList.size() <= 0)
						{
							Log.d("RestClient", "Zero reminders obtained!");
						}
						else
						{
							Log.d("RestClient",
									"List of " + reminderList.size() + " remainders obtained");
						}
						EPGData.reminderMap = new ReminderMap(reminderList);

						if (self != null)
							self.notifyDataSync();
					}

					@Override
					public void onSuccessWithError(final String errorMsg)
					{
						Log.e("RestClient", "Error obtaining reminders: " + errorMsg);

						// The error popup appears only when errorMsg is exactly
						// "java.net.ConnectException"; any other message, such as an empty-list
						// text, counts as zero reminders.
						if (("java.net.ConnectException").equals(errorMsg)
								&& !"Reminder list is empty.".equals(errorMsg)
								&& !"Lista podsjetnika je prazna.".equals(errorMsg))
						{
							Utilities.showErrorMessage(L10N.getTarget(
									"messages/lbl_server_error_reminders_content",
									"Nije moguće prikupiti programske podsjetnike!"),
									new BaseActivity.ErrorPopupCallback()
									{
										@Override
										public void onClose()
										{
											App.getCurrentActivity().terminate();
										}
									});
						}
						else
						{
							onSuccessWithData(new ArrayList<Reminder>());
						}
					}

					public void echoError(Throwable error, String errorMsg)
					{
						Log.e("RestClient", "Error obtaining reminders " + error);
						Log.e("RestClient", "Server responded with: " + errorMsg);
						handleError();
					}

					@Override
					public void onFailure(final Throwable error, final String errorMsg)
					{
						if ("Response is empty!".equals(errorMsg))
						{
							// An empty response counts as zero reminders.
							onSuccessWithData(new ArrayList<Reminder>());
						}
						else if (error instanceof HttpResponseException)
						{
							HttpResponseException exc = (HttpResponseException) error;
							// A 404 carries an XML error body. Its message is read with the Simple
							// XML Persister and sent through onSuccessWithError, so an empty-list
							// message becomes zero reminders.
							if (exc.getStatusCode() == 404
									&& exc.getMessage().equals("Not Found"))
							{
								try
								{
									ErrorResponse ere = new Persister().read(
											ErrorResponse.class, errorMsg);
									onSuccessWithError(ere.getMessage());
								}
								catch (Exception e)
								{
									Log.e("RestClient",
											"Error deserializing error response: "
													+ e.toString());
									Log.e("RestClient", "Error obtaining reminders " + error);
									if ("java.net.ConnectException".equals(error.toString()))
									{
										Log.e("RestClient", "Server responded with: " + errorMsg);
									}
									handleError();
								}
							}
							else
							{
								echoError(error, errorMsg);
							}
						}
						else
						{
							echoError(error, errorMsg);
						}
					}

					public void handleError()
					{
						final BaseActivity currentActivity = App.getCurrentActivity();
						if (currentActivity == null)
							return;

						currentActivity.showYesNo(
								L10N.getTarget("messages/lbl_error"),
								L10N.getTarget(
										"messages/lbl_error_reminders_content",
										"Došlo je do greške prilikom prikupljanja programskih podsjetnika sa udaljenog poslužitelja!"),
								L10N.getTarget("messages/lbl_try_again"),
								L10N.getTarget("messages/lbl_cancel"), new BaseActivity.PopupCallback()
								{
									@Override
									public void onSuccess()
									{
										currentActivity.showOverlay();
										// Retry sends the reminder request again through handler.
										handler.resendRequest();
									}

									@Override
									public void onFailure()
									{
										BaseActivity home;

										// The home activity to check depends on the app type.
										if(App.getCurrentType() == App.Type.HRT)
											home = HRTHomeActivity.getSelf();
											else
												home = HomeActivity.getSelf();
										
										if (home == null)
										{
											App.getCurrentActivity().terminate();
											return;
										}

										TwoWayView horizCoverflow = (TwoWayView) home
												.findViewById(R.id.home_cover_table);
										// Shows the overlay on home only when no popups are
										// pending and the cover table exists but has no adapter
										// yet.
										if (!home.checkPendingPopups() && horizCoverflow != null
												&& horizCoverflow.getAdapter() == null)
										{
											home.showOverlay();
										}
										// Cancelling still completes the reminder source with an
										// empty list, so EPG loading goes on.
										onSuccessWithData(new ArrayList<Reminder>());
									}
								});
					}
				});

		// Third source: on success the sync ends in EPGDatabaseHelper.onDatabaseSynced, which
		// calls notifyDataSync.
		mDbManager.syncDatabase();
	}

	public void notifyDataSync()
	{
		dataSourceSync.notifySync();
	}

	/**
	 * A null requester is ignored. While collection runs or no channel map exists yet, the
	 * requester is held until onDataCollected; only one is held, so a later call replaces an
	 * earlier one that is waiting. Otherwise it is answered at once.
	 */
	public void getDataAsync(DataRequester requester)
	{
		if (requester == null)
			return;

		if (collectingData || EPGData.channelMap == null)
			mDataRequester = requester;
		else
			requester.onDataObtained(EPGData.channelMap);
	}

	@Override
	public void onDataCollected(ChannelMap channelMap)
	{
		// Add collected EPG data
		Day today = null;
		// For each channel, today's programmes are matched to reminders by programme dbId. Matches
		// are linked both ways, and the reminder's description has its HTML entities unescaped.
		Channel[] chm = channelMap.toArray();
		for (Channel vc : chm)
		{
			today = Utilities.getTodaysDay();
			List<ProgrammeItem> programmesForRequestedDay = vc.programmesMap.get(today);
			for (ProgrammeItem programme : programmesForRequestedDay)
			{
				// Lookup to find possible reminder
				Reminder reminder = EPGData.reminderMap.get(programme.dbId);
				if (reminder == null)
				{
					programme.hasReminder = false;
				}
				else
				{
					programme.hasReminder = true;
					programme.reminder = reminder;
					reminder.programme = programme;
					reminder.description = StringEscapeUtils.unescapeHtml(reminder.description);
				}

			}
		}
		// Collection counts as done from here, so later getDataAsync calls are answered at once.
		collectingData = false;

		// Notify anyone who needs data
		if (App.getCurrentActivity() instanceof MainActivity
				&& MainActivity.shouldPlayCatchup == false)
			((MainActivity) App.getCurrentActivity())
					.startStreamByChannelId(MainActivity.getChannelId());
		if (mDataRequester != null)
		{
			// The waiting requester gets the shared EPGData.channelMap, not the argument, and it
			// is called only once.
			mDataRequester.onDataObtained(EPGData.channelMap);
			mDataRequester = null;
		}

		// Make sure cleaning up is alive
		ServiceManager.startService(EPGCleaner.class);
	}

	@Override
	protected long getRepeatDelay()
	{
		return REPEAT_DELAY;
	}

	@Override
	public void onDestroy()
	{
		// Stops the cleaner started in onDataCollected and clears self, so pending callbacks stop
		// notifying.
		ServiceManager.stopService(EPGCleaner.class);
		self = null;
		super.onDestroy();
	}

}
