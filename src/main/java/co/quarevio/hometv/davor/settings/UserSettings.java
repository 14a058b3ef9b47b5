/*
 * Account screen that shows profile fields read from shared storage, a PIN-guarded
 * parental-control toggle and PIN edit button, and a button that opens the self-care portal in an
 * external browser. It also has an entry that swaps in ActiveDevicesSettings, and a logout button.
 * onCreateView only copies into the views the CharSequence fields that init fills, so init is
 * expected to run before the view is built. Confirmed parental-control changes are stored, and
 * then the hosting activity finishes and restarts itself with its own intent to apply them. The
 * host activity has to be a BaseActivity because of the casts.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.SpectarData;

import java.util.List;

public class UserSettings extends Fragment {
    private static final String TAG = "UserSettingsFragment";
    private TextView nameV, packetV, dateV, idV, verV, emailV,maxAllowedDevicesV,lbl_active_devices;
    private TextView subscriberIdV, usernameV;
    private TextView updatedAtV;
    private CharSequence name, packet, date, id, updatedAt, email,maxAllowedDevices,activeDevices;
    private CharSequence subscriberId, username;
    private Button btnSelfCarePortal;
    private TextView active_devices_not_button;

    private TextView ratingV;
    private TextView ratingTypeV;
    private CharSequence rating;
    private CharSequence ratingType;
    private LinearLayout viewBtnActiveDevices;
    private View v;
    private LinearLayout parentalControlOnInfo;
    private ToggleButton parentalToggleBtn;

    private Boolean parentalOn = false;

    private KeyValueStorage storage = App.getStorage();

    /**
     * Loads every displayed value from storage. Most keys fall back to the localized unknown
     * label, while the name parts default to empty strings.
     */
    public void init() {
      String unknown = L10N.getTarget("settings/lbl_unknown", "(nema informacija)");
      name = storage.readString("name", "") + " " + storage.readString("surname", "");
      if (TextUtils.isEmpty(name)) {
          name = unknown;
      }
        // The package list is shown through its toString form; an empty result is replaced by the
        // unknown label further down.
        packet = SpectarData.packages == null ? unknown: SpectarData.packages.toString();
      id = storage.readString("application_id", unknown);
      email = storage.readString("email", unknown);

      ratingType = storage.readString("ratingType", unknown);
      rating = storage.readString("rating", unknown);


      // A stored rating of "0" is shown as the localized parental-protection-off message instead
      // of the number.
      if ("0".equals(rating)) {
          rating= L10N.getTarget("settings_user/lbl_rating_off", "Roditeljska zaštita je isključena.");
      }

      subscriberId = storage.readString("externalId", unknown);
      username = storage.readString("username", unknown);
      // -1 marks a missing timestamp; otherwise the stored value is divided by 1000 before being
      // formatted as dd.MM.yyyy.
      long updatedAtUct = storage.readLong("profileUpdatedAt", -1);
          maxAllowedDevices = storage.readString("maxAllowedDevices", unknown);
          activeDevices = storage.readString("activeDevices", unknown);

      packet = (packet.length() > 0 )? packet :unknown;
      date = storage.readString("subscriptionExpirationDate", unknown);

      updatedAt = updatedAtUct != -1 ? Utilities.getUTCTime(updatedAtUct / 1000, "dd.MM.yyyy") : unknown;
   }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null when there is no container, and also when inflation yields nothing.
        Log.e(TAG, "onCreateView");
        if (container == null)
            return null;

        v = inflater.inflate(R.layout.user_layout, container, false);

        if (v == null)
            return v;

        parentalToggleBtn = (ToggleButton) v.findViewById(R.id.toggle_parental_control);
        // get value from settings
        parentalToggleBtn.setChecked(storage.readBoolean("parentalControlOn", false));
        // The click has already flipped the toggle when this runs, so onFailure restores the
        // earlier state. onSuccess stores the new state and restarts the activity; turning
        // protection on and turning it off pass different flag sets to enterPin.
        parentalToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View toggle) {

                // check if togled is clicked on
                if (((ToggleButton) toggle).isChecked()) {
                    // enable dialog enterPin
                    ((BaseActivity) getActivity()).enterPin(3, new BaseActivity.PopupCallback() {

                        @Override
                        public void onSuccess() {

                            // if success store to settings
                            storage.storeBoolean("parentalControlOn", true);
                            // Zero transition animations make the finish-and-restart look like an
                            // in-place reload.
                            getActivity().overridePendingTransition(0, 0);
                            getActivity().finish();
                            startActivity(getActivity().getIntent());

                        }

                        @Override
                        public void onFailure() {
                            // if fail re-set toggle
                            ((ToggleButton) toggle).setChecked(false);
                        }
                    }, true, false, true);
                } else {
                    // if clicked to OFF switch

                    // enable dialog enterPin
                    ((BaseActivity) getActivity()).enterPin(3, new BaseActivity.PopupCallback() {

                        @Override
                        public void onSuccess() {

                            // if success store to settings
                            storage.storeBoolean("parentalControlOn", false);
                            getActivity().overridePendingTransition(0, 0);
                            getActivity().finish();
                            startActivity(getActivity().getIntent());
                        }

                        @Override
                        public void onFailure() {
                            // if fail re-set toggle
                            ((ToggleButton) toggle).setChecked(true);
                        }
                    }, true, false, false, true);

                }
            }
        });

        L10N.getTarget("settings/lbl_unknown", "(nema informacija)");

        View dateDivider = v.findViewById(R.id.date_divider);
        View dateHolder = v.findViewById(R.id.date_holder);
        View packetDivider = v.findViewById(R.id.packet_divider);
        View packetHolder = v.findViewById(R.id.packet_holder);

        // For the HRT app type, the expiration-date and package rows are hidden together with
        // their dividers.
        if (App.getCurrentType() == App.Type.HRT) {
            dateDivider.setVisibility(View.GONE);
            dateHolder.setVisibility(View.GONE);

            packetDivider.setVisibility(View.GONE);
            packetHolder.setVisibility(View.GONE);
        }

        nameV = (TextView)v.findViewById(R.id.name);
        packetV = (TextView)v.findViewById(R.id.packet);
        dateV = (TextView)v.findViewById(R.id.date);
        idV = (TextView)v.findViewById(R.id.id);
        verV = (TextView)v.findViewById(R.id.ver);
        emailV =(TextView)v.findViewById(R.id.email);
        maxAllowedDevicesV =(TextView)v.findViewById(R.id.max_allowed_devices);
        lbl_active_devices =(TextView)v.findViewById(R.id.lbl_active_devices);
        active_devices_not_button =(TextView)v.findViewById(R.id.active_devices_not_button);
        ratingV =(TextView)v.findViewById(R.id.rating);

        subscriberIdV = (TextView)v.findViewById(R.id.subscriber_id);
        usernameV = (TextView)v.findViewById(R.id.subscriber_username);
        btnSelfCarePortal = (Button) v.findViewById(R.id.btn_selfCarePortal);

        btnSelfCarePortal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every matching activity whose package name does not contain the excluded text
                // overwrites the intent's component, so the last such match in the list is the one
                // kept.
                final Uri uri = Uri.parse("https://selfcare-portal.example");
                Intent intent = null;
                intent = new Intent(Intent.ACTION_VIEW, uri);

                final PackageManager pm = getActivity().getPackageManager();
                List<ResolveInfo> appList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (appList.size() > 0) {
                    for (ResolveInfo app : appList) {
                        if (!app.activityInfo.packageName.toLowerCase().contains("morescreens"))   {
                            intent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
                            intent.setPackage(app.activityInfo.packageName);
                        }
                    }
                }

                String pckname = App.getContext().getPackageName();
                //checking if the chosen browser is not this application
                if (null == intent.getComponent() ||  intent.getComponent().getPackageName().contains(pckname)) {
                    // browser will default to Chrome if there is no application assigned to open URL
                    // on the Android device you are running
                    intent.setComponent(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"));
                    intent.setPackage("com.android.chrome");
                }
                // Needed because the activity is started from the application context rather than
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // If the chosen browser cannot be started, one more attempt is made with the
                // Firefox component; a second failure is only logged.
                try {
                    App.getContext().startActivity(intent);

                } catch (Exception e) {
                    Log.e(TAG,"Failed to start Chrome. Trying to start Firefox");
                    // Firefox startup
                    intent.setComponent(new ComponentName("org.mozilla.firefox", "org.mozilla.firefox.App"));
                    intent.setPackage("org.mozilla.firefox");

                    try {
                        App.getContext().startActivity(intent);
                    } catch (Exception otherE) {
                        Log.e(TAG,"Unable to start activity with intent:"+ intent);
                        otherE.printStackTrace();
                    }

                }

            }
        });

        // The info row is shown only when parental control is stored as on, and its label reads
        // the rating followed by "+", e.g. 12 becomes "12+".
        parentalControlOnInfo = (LinearLayout) v.findViewById(R.id.rl_parental_control_on_info);
        TextView parentalProtectionOn = (TextView) v.findViewById(R.id.lbl_parental_protection_on);
        //check if parental settigs are switched on
         if (storage.readBoolean("parentalControlOn", false)) {
            //in ui make visible info
            parentalControlOnInfo.setVisibility(View.VISIBLE);
            parentalProtectionOn.setText(String.valueOf(JustData.getRatingInt()) + "+");
        } else {
             //hide info
            parentalControlOnInfo.setVisibility(View.GONE);
        }

        // A successful PIN entry stores JustData.pin under "pin" and restarts the activity; a
        // failed entry changes nothing.
        v.findViewById(R.id.btn_parental_control_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // activate pin entering
                ((BaseActivity) getActivity()).enterPin(3, new BaseActivity.PopupCallback() {
                    @Override
                    public void onSuccess() {
                        // store the new pin
                        App.getStorage().storeString("pin",JustData.pin);
                        // reload app
                        getActivity().overridePendingTransition(0, 0);
                        getActivity().finish();
                        startActivity(getActivity().getIntent());

                    }
                    @Override
                    public void onFailure() {
                    }
                }, false, false, true, false);

            }
        });

        viewBtnActiveDevices = (LinearLayout) v.findViewById(R.id.viewBtnActiveDevices);
        viewBtnActiveDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"Active devices onClilck");
                FragmentTransaction fragmentTransaction =
                        getFragmentManager().beginTransaction();
                 ActiveDevicesSettings mActiveDevicesFragment = new ActiveDevicesSettings();
                // Replaces whatever occupies this fragment's own container, and the back-stack
                // entry lets Back return to this screen.
                fragmentTransaction.replace(container.getId() ,mActiveDevicesFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        nameV.setText(name);
        packetV.setText(packet);
        dateV.setText(date);
        idV.setText(id);
        emailV.setText(email);
        maxAllowedDevicesV.setText(maxAllowedDevices);
        active_devices_not_button.setText(activeDevices);
        // get num  active devices
        if( AppData.user_active_devices != null){
            // Appends the count in parentheses to the label's layout text, e.g. three
            // installations give "… (3)". The count comes from the loaded device list when there
            // is one, otherwise from the stored activeDevices string; a fresh inflation on each
            // onCreateView keeps the count from being appended twice.
            lbl_active_devices.setText(lbl_active_devices.getText() + " ("+ AppData.user_active_devices.getApplicationInstallations().size() +")");
        }else{
            lbl_active_devices.setText(lbl_active_devices.getText() + " ("+ activeDevices +")");
        }

        ratingV.setText(rating);

        subscriberIdV.setText(subscriberId);
        // Shown in the form username@subscriberId.
        usernameV.setText(username + "@" + subscriberId);

        PackageInfo packageInfo = Utilities.getPackageInfo();
        // The app's version name is shown, or the unknown label when package info is not
        // available.
        verV.setText(packageInfo != null ? packageInfo.versionName :
                L10N.getTarget("settings_user/lbl_unknown", "(nije poznato)"));

        Button logout = (Button) v.findViewById(R.id.btn_logout);
        // Logout is handled entirely by the hosting BaseActivity.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)getActivity()).logout();
            }
        });
        return v;
    }
}
