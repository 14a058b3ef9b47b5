/*
 * Classifies the active network as 2G, 3G or 4G by its mobile subtype. UNKNOWN is returned when
 * there is no network, when the network is not mobile, or when the subtype is not listed. toString
 * gives the short label.
 */
package co.quarevio.hometv.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class MobileDataNetwork {

    public enum ConnectionType {
        TYPE_2G("2G"), TYPE_3G("3G"), TYPE_4G("4G"), UNKNOWN("unknown");

        /**
         * The label returned by toString, e.g. "3G".
         */
        private final String mLabel;

        ConnectionType(String label) {
            mLabel = label;
        }

        @Override
        public String toString() {
            return mLabel;
        }
    }

    public static ConnectionType getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both end in UNKNOWN.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Wi-Fi and other non-mobile types give UNKNOWN rather than a generation.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return ConnectionType.UNKNOWN;
        }
        // Example: HSPA+ (NETWORK_TYPE_HSPAP) counts as 3G and IWLAN as 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return ConnectionType.TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return ConnectionType.TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return ConnectionType.TYPE_4G;
            // Unlisted subtypes, including NETWORK_TYPE_UNKNOWN, end up here.
            default:
                return ConnectionType.UNKNOWN;
        }
    }
}
