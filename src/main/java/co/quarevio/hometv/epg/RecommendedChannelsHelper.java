/*
 * Requests the list of recommended home channels from the REST client and, once the full EPG data
 * is available, fills each recommended channel with today's programmes before handing the result
 * to the caller. Failures and empty responses become dialogs on the current activity that let the
 * user retry the request, continue with an empty list, or close the activity. The resulting map is
 * also kept in a static field.
 */
package co.quarevio.hometv.epg;

import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.ChannelList;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class RecommendedChannelsHelper {

	/**
	 * The last recommended map built; overwritten on each successful load.
	 */
	private static ChannelMap mMap;
	
	private static final int REPEAT_DELAY_DEFAULT	= 15;
    /**
     * Read once when the class initialises, falling back to 15 if storage has no value; here it is
     * only logged.
     */
    private static final int REPEAT_DELAY = App.getStorage().readInteger("channel-home-refresh-interval", REPEAT_DELAY_DEFAULT);
	
	
	public static void getDataAsync( final DataRequester requester )
	{
        Log.d("MyDebug", "channel-home-refresh-interval:" + REPEAT_DELAY);
		Log.d("Testing", "RecommendedChannelsHelper / Geting recommended channels");
		
        Log.e("RecommededChannelHelper", "getDataAsync");

        SpectarRestClient.Channel.action( "home" ).withParams(
                                    AppData.sessionId, AppData.accessToken, "hls", 0, 0, null ).withHandler(
                                    new XMLListResponseHandler<Channel>(ChannelList.class )
        {
            @Override
            public void onSuccessWithData( final List<Channel> recommendedChannelsList )
            {
                Log.d("Testing", "RecommendedChannelsHelper / Obtained recommended channels");

                // Today is taken when the list arrives, not when the request starts.
                final Day day = Utilities.getTodaysDay();
                
                // A -1 in the log marks a null list.
                int count = recommendedChannelsList != null ? recommendedChannelsList.size() : -1;
                Log.d( "RestClient", "List of recommended channels (" + count + ") successfully acquired...");
                Log.d("Testing", "RecommendedChannelsHelper / Got " + count + " channels, begining loading data");

                // Waits for the complete EPG channel map, then copies programmes across by channel
                // id.
                EPGService.getSelf().getDataAsync( new DataRequester() {
					
					@Override
					public void onDataObtained( ChannelMap map ) {
						try {
							ChannelMap recommendedChannels = new ChannelMap( recommendedChannelsList );
							mMap = recommendedChannels;
		                    Channel epgChannel, recChannel;
		                    for ( Channel c : recommendedChannelsList )
		                    {
		                        // Channels absent from the EPG map are left as built from the
		                        // list.
		                        epgChannel = map.get( c.id );
	
		                        if ( epgChannel == null )
		                        {
		                            continue;
		                        }
	
		                        recChannel = recommendedChannels.get( c.id );
		                        // Only today's programme list is attached; null if the EPG channel
		                        // has none for today.
		                        recChannel.programmes = epgChannel.programmesMap.get( day );
		                    }
							requester.onDataObtained( recommendedChannels );
						}
						catch ( NullPointerException npe ) {
							npe.printStackTrace();
							onSuccessWithError( "java.net.ConnectException" );
						}
					}
				});
            }

            @Override
            public void onSuccessWithError( String error )
            {
            	Log.e( "RestClient", "Error while downloading recommended channels list: " + error );
                handleError();
            }
            
            @Override
            public void onFailure( Throwable cause, String response ) {

                // An empty response is not treated as an error when there is no current activity
                // or it is MainActivity; both continue with an empty list.
                if ( "Response is empty!".equals(cause.getMessage()) && "Response is empty!".equals(response))
                {
                    final BaseActivity currentBaseActivity = App.getCurrentActivity();
                	if(currentBaseActivity == null)
                    {
                        onSuccessWithData(new ArrayList<Channel>());
                        return;
                    }

                    if(currentBaseActivity.getClass().equals(MainActivity.class))
                    {
                        onSuccessWithData(new ArrayList<Channel>());
                        return;
                    }

                    // Elsewhere the user chooses between continuing without recommended channels
                    // and closing the activity.
                    currentBaseActivity.showYesNo( L10N.getTarget( "messages/lbl_warning" ), L10N.getTarget(
	                					   "messages/lbl_error_home_empty_content",
	                					   "Informacije o preporučenim kanalima nisu prikupljene te oni neće biti prikazani!" ),
	                				   L10N.getTarget( "messages/lbl_popup_error_btn" ), L10N
	                  .getTarget( "messages/lbl_error_home_empty_btn_cancel", "Odustani" ), new BaseActivity.PopupCallback() {

	                    @Override
	                    public void onSuccess()
	                    {
                            // Continuing shows the overlay and then runs the normal success path
                            // with no channels.
                            currentBaseActivity.showOverlay();
                            onSuccessWithData(new ArrayList<Channel>());
	                    }
	
	                    @Override
	                    public void onFailure()
	                    {
                            currentBaseActivity.terminate();
	                    }
	                } );
                }
                else
                {
                	Log.e( "RestClient", "Error while downloading recommended channels list: " + cause.toString() );
                	// The server response is logged only for a connection exception.
                	if(cause.toString().equals( "java.net.ConnectException" ))
                	{
                		Log.e( "RestClient", "Server responded with: " + response );
                	}
                	handleError();
                }
            }
            
            // Offers a retry dialog: retry shows the overlay and resends the same request through
            // the handler, while cancel terminates the activity current at that moment. Without a
            // current activity nothing happens, and the requester is not called.
            public void handleError()
            {
            	final BaseActivity currentBaseActivity = App.getCurrentActivity();
            	
            	if(currentBaseActivity == null)
            		return;
            	
            	currentBaseActivity.showYesNo(
            			L10N.getTarget( "messages/lbl_error" ), 
            			L10N.getTarget( "messages/lbl_error_home_content", "Došlo je do greške prilikom prikupljanja omogućenih tv kanala!"), 
            				L10N.getTarget( "messages/lbl_try_again" ), 
            				L10N.getTarget( "messages/lbl_cancel" ), new BaseActivity.PopupCallback() {
            					
            					@Override
            					public void onSuccess() {
            						currentBaseActivity.showOverlay();
            						handler.resendRequest();		
            					}
            					
            					@Override
            					public void onFailure() {
            						App.getCurrentActivity().terminate();
            					}
            				} );
            }
        }).execute();
	}
}
