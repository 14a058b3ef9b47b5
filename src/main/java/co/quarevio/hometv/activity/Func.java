package co.quarevio.hometv.activity;

import android.util.Log;

import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.utilities.SoftwareVersion;
import co.quarevio.hometv.utilities.Utilities;

public class Func {
    public SoftwareVersion determineSQLiteVersion() {
        SoftwareVersion sqliteVersion = Utilities.getSQLiteVersion();
        Log.d("MobileTVMainActivity", "sqlite version dump: " + sqliteVersion.dumpToString());

        return sqliteVersion;
    }

    public void networkSetup() {
        // If we don't have any network, offer to set one up
        Network.ConnectionStatus networkStatus = Network.getConnectionStatus(null);
        Log.d("MobileTVMainActivity", "Network status: " + Network.getConnectionStatus(null));

        if (networkStatus == Network.ConnectionStatus.NO_CONNECTION) {
            Network.openWifiChooser(null);
        }
    }
}
