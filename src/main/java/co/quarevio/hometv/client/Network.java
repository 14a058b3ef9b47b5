/*
 * Classifies the device's network link as Wi-Fi, mobile data or none, both on demand through
 * getConnectionStatus and through StateChangeReceiver, which turns connectivity broadcasts into
 * listener callbacks. The receiver and the listener API share two static fields: the last reported
 * status and a single listener. setConnectionStatusListener first seeds the last status from a
 * direct query, so the listener hears only changes from that state.
 */
package co.quarevio.hometv.client;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.ReentrantBroadcastReceiver;

public class Network {

    private static String TAG = "Network";
    
    public static class StateChangeReceiver extends ReentrantBroadcastReceiver {
        
        /**
         * These fields are static, so all receiver instances share the last reported status and
         * the single listener.
         */
        private static ConnectionStatus lastConnectionStatus = null;
        private static ConnectionStatusListener mListener = null;
        
        private void notifyStatusChange(ConnectionStatus networkConnectionStatus, String details) {
            
            // Repeated broadcasts with the same status are dropped; the identity comparison works
            // because each enum constant is a single instance.
            if(lastConnectionStatus == networkConnectionStatus) return;
            
            Log.d( TAG,  "Network status changed: " + "networkConnectionStatus = " + 
                    networkConnectionStatus);            
            
            if( mListener != null ) {
                // The listener gets the previous status before lastConnectionStatus is updated, so
                // it sees both ends of a change, for example WIFI_CONNECTION to NO_CONNECTION.
                mListener.onStatusChanged( lastConnectionStatus, networkConnectionStatus, details );
            }
            
            lastConnectionStatus = networkConnectionStatus;
        }
        
        private void handleMobileDataEvent( NetworkInfo mobile ) {
            
            // Any state other than CONNECTED, including CONNECTING, counts as no connection.
            if( mobile.getState() != NetworkInfo.State.CONNECTED ) {
                notifyStatusChange( 
                        ConnectionStatus.NO_CONNECTION ,
                        mobile.getExtraInfo());
    
            }
            else {
                notifyStatusChange( 
                        ConnectionStatus.MOBILE_DATA_CONNECTION, 
                        mobile.getExtraInfo());
            }
        }

        private void handleWifiEvent( NetworkInfo wifi ) {
            
            if( wifi.getState() != NetworkInfo.State.CONNECTED ) {
                notifyStatusChange( 
                        ConnectionStatus.NO_CONNECTION ,
                        wifi.getExtraInfo());
            }
            else {
                notifyStatusChange( 
                        ConnectionStatus.WIFI_CONNECTION,
                        wifi.getExtraInfo());
    
            }
        }
        
        @Override
        public void onReceiveAsync(Context ctx, Intent intent) {
           
            Bundle extras = intent.getExtras();
            // The NetworkInfo is read from the broadcast extras under the key networkInfo; other
            // link types, such as Ethernet, match no case in the switch and are ignored.
            NetworkInfo link = (NetworkInfo)extras.get("networkInfo");

            if( link == null )
                return;

            switch( link.getType() ) {

            	case ConnectivityManager.TYPE_MOBILE:
                    handleMobileDataEvent( link );
                    break;
	
                case ConnectivityManager.TYPE_WIFI:
                    handleWifiEvent( link );
                    break;
            }
            
        }
    }
    
    public static enum ConnectionStatus {
        
        WIFI_CONNECTION( 0 ),
        MOBILE_DATA_CONNECTION(1),
        NO_CONNECTION(-1);
        
        private String desc;
        private int val;
        private String data;
        
        /**
         * toString appends the description, so a status without one prints, for example, "wifi
         * connection (null)".
         */
        public String toString(){
            return getDetailsString();
        }
        
        public String getString() {
            return data;
        }
        
        public String getDetailsString() {
            return data + " (" + this.desc + ")";
        }
        
        /**
         * The readable text comes from the constant name; for example, MOBILE_DATA_CONNECTION
         * becomes "mobile data connection".
         */
        ConnectionStatus(int value) {
            this.val = value;
            data = name().replaceAll("_", " ").toLowerCase();
        }
       
        /**
         * Mutates the shared enum constant and returns it, so the description persists and is seen
         * by every holder of that constant until it is replaced.
         */
        public ConnectionStatus addDescription(String desc) {
            this.desc = desc;
            return this;
        }
    }
    
    /**
     * @param ctx The current context.
     * @return Information about the active network, or null
     * if no context was passed or there is no active network.
     */    
    private static NetworkInfo getActiveNetwork(Context ctx) {

        if(ctx == null) { 
            return null;
        }
        
        ConnectivityManager cm = 
            (ConnectivityManager) ctx.getSystemService( Context.CONNECTIVITY_SERVICE );
        
        return cm.getActiveNetworkInfo();
    }
    
    /**
     * A null context falls back to the application context from App; if that is also null, or
     * there is no active network, the result is NO_CONNECTION.
     */
    public static ConnectionStatus getConnectionStatus(Context context) {
        
        Context ctx = context;
        
        if(context == null) {
            ctx = App.getContext();
        }
        
        if(ctx == null) {
            return ConnectionStatus.NO_CONNECTION;
        }
        
        NetworkInfo networkInfo = getActiveNetwork(ctx);
        
        if(networkInfo == null) {
            return ConnectionStatus.NO_CONNECTION;
        }
        
        switch(networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile connections get a description, built from MobileDataNetwork's
                // connection type.
                return ConnectionStatus.MOBILE_DATA_CONNECTION.addDescription(
                    (MobileDataNetwork.getConnectionType(ctx)).toString());
            case ConnectivityManager.TYPE_WIFI: 
                return ConnectionStatus.WIFI_CONNECTION;
            default: 
                return ConnectionStatus.NO_CONNECTION;
        }
        
    }

    public static void openWifiChooser(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void setConnectionStatusListener(Context context, ConnectionStatusListener listener) {
        
        // A null last status means the shared state was never seeded, so it is seeded once here;
        // later calls only swap the listener, replacing any previous one.
        if(StateChangeReceiver.lastConnectionStatus == null) {
            initBroadcastReceiver( context );
        }
        
        StateChangeReceiver.mListener = listener;
    }
    
	public static void removeConnectionStatusListener() {
	    StateChangeReceiver.mListener = null;
	}
    
    private static void initBroadcastReceiver( Context context ) {

        
        // Seeds the status by direct query so that the receiver's first broadcast is compared
        // against the real current state.
        StateChangeReceiver.lastConnectionStatus = getConnectionStatus(context);
        
        Log.d( TAG, 
                "Broadcast receiver initialized: current connection status [" + 
                StateChangeReceiver.lastConnectionStatus + 
                "]" );
    }
    
    public static interface ConnectionStatusListener {

        public void onStatusChanged( 
                ConnectionStatus previousStatus, 
                ConnectionStatus currentStatus, 
                String networkInfo );
    }
}
