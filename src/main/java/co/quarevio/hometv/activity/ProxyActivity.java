/*
 * Entry activity that routes each launch and then finishes itself on every path. A link intent is
 * stored in App.browsableIntent for HomeActivity, or handed to a running activity. It then records
 * startup state and reads a push channelId. Finally it forwards to LoginActivity, when there is no
 * connection or no remember_me, or to RememberMeActivity.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import bolts.AppLinks;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;
import co.quarevio.hometv.client.Network;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Date;

public class ProxyActivity extends BaseActivity {
    private static final String TAG = "ProxyActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "Previous activity:" + App.getPreviousActivity());
        Log.e(TAG, "Current activity:" + App.getCurrentActivity());
        Log.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // When the inbound intent carries an App Links target URL, that URL replaces the intent's
        // data.
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, intent);
        if (targetUrl != null) intent.setData(targetUrl);

        // A launch counts as a link when its action is VIEW or it has the BROWSABLE category.
        if ((intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) ||
                (intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE))) {
            // Only one link is kept at a time; while one is already stored, a new link launch just
            // finishes.
            if (App.browsableIntent != null) {
                finish();
                return;
            } else {
                App.browsableIntent = intent;
                Log.e(TAG, "onCreate() Browsable Intent: " + App.browsableIntent);

                // When the app already has current and previous activities, the link data goes to
                // the running activity instead of restarting the login flow.
                if (App.getCurrentActivity() != null && App.getPreviousActivity() != null && !resolvingImplicitData) {
                    App.getCurrentActivity().resolveImplicitIntentData(intent);
                    finish();
                    return;
                }
            }
        }

        App.getStorage().storeBoolean("appStarted", true);


        Answers.getInstance().logCustom(new CustomEvent("App starting time")
                .putCustomAttribute("Start time",new Date(System.currentTimeMillis()).toString()));

        // getLong returns 0 when the key is absent, so only a nonzero channelId marks a push
        // launch, which makes MainActivity play catch-up for that channel.
        if (extras != null && extras.getLong("channelId") != 0) {
            Log.e(TAG, "This intent is from push notification!");

            MainActivity.setChannelId(extras.getLong("channelId"));
            MainActivity.shouldPlayCatchup = true;
        }


        Starter.setupWebImageHelper();

        Log.d("HomeTV", "Network connection: " + Network.getConnectionStatus(this).getString());
        Log.d("HomeTV", "Network connection details: " + Network.getConnectionStatus(this).getDetailsString());


        // Startup resets the focus-loss time and clears the PIN flag both in storage and in
        // memory.
        App.getStorage().storeLong("timeLostFocus", System.currentTimeMillis());
        App.getStorage().storeBoolean("pinEntered", false);
        JustData.pinEntered = false;

        if (Network.getConnectionStatus(this).equals(Network.ConnectionStatus.NO_CONNECTION)) {
            startActivity(new Intent(App.getContext(), LoginActivity.class).putExtra("no_connection", true));
        } else if (App.getStorage().readBoolean("remember_me", false)) {
            Starter.identifyClientWithRetrofit();

            Intent mainIntent = new Intent(App.getContext(), RememberMeActivity.class);
            // The push channelId, if any, is passed on to the next screen.
            if (getIntent().getExtras() != null && getIntent().getExtras().get("channelId") != null)
                mainIntent.putExtra("channelId", extras.getLong("channelId"));

            startActivity(mainIntent);
            // app_killed is set only on the remember-me route.
            App.getStorage().storeBoolean("app_killed", true);
        } else {
            Starter.identifyClientWithRetrofit();

            Intent mainIntent = new Intent(App.getContext(), LoginActivity.class);
            if (getIntent().getExtras() != null && getIntent().getExtras().get("channelId") != null)
                mainIntent.putExtra("channelId", extras.getLong("channelId"));

            // Only the login route adds wait_starter.
            mainIntent.putExtra("wait_starter", true);

            startActivity(mainIntent);
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getIntent().getExtras();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e(TAG, "onNewIntent: " + intent);

        super.onNewIntent(intent);
    }
}
