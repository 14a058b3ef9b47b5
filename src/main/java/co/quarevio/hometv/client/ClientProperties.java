/*
 * Gathers client details for a player host: its media player configuration, its screen metrics and
 * its device properties. The configuration is resolved once at construction from the field type
 * named by host.getPlayer() and is reused by the signature and version getters. Screen and device
 * info are built fresh on each call.
 */
package co.quarevio.hometv.client;

import android.app.Activity;
import android.util.Log;
import android.view.Display;

import co.quarevio.hometv.utilities.Utilities;

public class ClientProperties {

    public interface PlayerActivity {
        public Activity getActivity();
        public String getPlayer();
    }
    
    private static String TAG = "ClientProperties";
    private static String UNKOWN = "unknown";
    private MediaPlayerConf mMediaPlayerConfig;
    private PlayerActivity mPlayerHost;
    
    ClientProperties(PlayerActivity host) {
        mPlayerHost = host;
        mMediaPlayerConfig = getMediaPlayerConfig();
    }
    
    public static ClientProperties obtain( PlayerActivity host ) {
        Log.i(TAG, "Obtaining client properties...");
        return new ClientProperties(host);
    }
    
    private MediaPlayerConf getMediaPlayerConfig() {
        String type = mPlayerHost.getPlayer();
        // UNKOWN is passed as the last argument to getFieldType, and forType falls back to its
        // first constant when the resulting name matches no class name, so this lookup always
        // yields a configuration.
        return MediaPlayerConf.forType( Utilities.getFieldType( mPlayerHost.getClass(), type, UNKOWN) );
    }
    
    public String getMediaPlayerSignature() {
        return mMediaPlayerConfig.signature;
    }
    
    public String getMediaPlayerVersion() {
        return (String) Utilities.getFieldValue( mMediaPlayerConfig.proto, "VERSION", UNKOWN);
    }
    
    public ScreenInfo getScreenInfo() {
        final Display screen = mPlayerHost.getActivity().getWindowManager().getDefaultDisplay();
        return new ScreenInfo(screen);
    }
    
    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }
}
