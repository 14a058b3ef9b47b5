/*
 * Shows the details of one application installation, passed in the arguments under
 * "application_installation" by the info button in ActiveDevicesSettings. The back label pops the
 * back stack at once, which returns to the device list that added this fragment to the stack. When
 * there are no arguments, the layout is shown with its own default texts, and only the back action
 * is wired.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ApplicationInstallations;

public class ActiveDeviceInfoFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		View activeDevices_settings_layout = inflater.inflate(R.layout.active_device_info, container, false);
		if (activeDevices_settings_layout == null) {
			return activeDevices_settings_layout;
		}
		
		// This label acts as the back button and also shows the device model name as a heading.
		TextView txtBtn_back_from_fragment = (TextView) activeDevices_settings_layout.findViewById(R.id.txtBtn_back_from_fragment);
		
		txtBtn_back_from_fragment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// popBackStackImmediate runs the pop now, not in a later pass, so the list
				// fragment is restored before the click returns.
				getFragmentManager().popBackStackImmediate();
			}
		});
		if (getArguments() != null) {
			// The key must match the one ActiveDevicesSettings puts into the bundle. The cast
			// assumes the stored value is this type.
			ApplicationInstallations.ApplicationInstallation applicationInstallation = (ApplicationInstallations.ApplicationInstallation) getArguments().getSerializable("application_installation");
			
			// Installations without a device model fall back to the literal label "Back".
			if (applicationInstallation.getDeviceModel() != null) {
				txtBtn_back_from_fragment.setText(applicationInstallation.getDeviceModel().getName());
			} else {
				txtBtn_back_from_fragment.setText("Back");
			}
			
			

			TextView txtDeviceId = (TextView) activeDevices_settings_layout.findViewById(R.id.txtDeviceId);
			TextView txtApplication = (TextView) activeDevices_settings_layout.findViewById(R.id.txtApplication);
			TextView txtInstallDate = (TextView) activeDevices_settings_layout.findViewById(R.id.txtInstallDate);
			TextView txtLastAccessDate = (TextView) activeDevices_settings_layout.findViewById(R.id.txtLastAccessDate);
			TextView txtOs = (TextView) activeDevices_settings_layout.findViewById(R.id.txtOs);
			TextView txtOsVersion = (TextView) activeDevices_settings_layout.findViewById(R.id.txtOsVersion);
			TextView txtApplicationVersion = (TextView) activeDevices_settings_layout.findViewById(R.id.txtApplicationVersion);
			TextView txtIpAddress = (TextView) activeDevices_settings_layout.findViewById(R.id.txtIpAddress);
			
			// Each field is shown as the model returns it, with no formatting, so dates and
			// addresses appear in whatever text form the model holds.
			txtDeviceId.setText(applicationInstallation.getId());
			txtApplication.setText(applicationInstallation.getApplication().getName());
			txtInstallDate.setText(applicationInstallation.getInstallationDate());
			txtLastAccessDate.setText(applicationInstallation.getLastAccessDate());
			txtOs.setText(applicationInstallation.getOs());
			txtOsVersion.setText(applicationInstallation.getOsVersion());
			txtApplicationVersion.setText(applicationInstallation.getApplicationVersion());
			txtIpAddress.setText(applicationInstallation.getRemoteAddress());
		
		}
		

		return activeDevices_settings_layout;
	}
	
}
