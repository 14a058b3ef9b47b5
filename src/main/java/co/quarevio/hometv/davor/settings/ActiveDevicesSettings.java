/*
 * Settings screen that lists the user's application installations in a table, built from the
 * shared AppData.user_active_devices. If that list has not been fetched yet, onCreateView starts
 * ApplicationInstallations.getList() and shows an overlay instead of filling the table. onCreate
 * also stores this fragment in App.activeDeviceSettingsView. Tapping a column header sorts the
 * shared list in place, swaps the header arrows, and rebuilds every row through init. Each row has
 * an info button that pushes ActiveDeviceInfoFragment, and a delete button that asks for
 * confirmation first. The row for the running installation gets a pin instead of a delete action.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ApplicationInstallations;

import java.util.Collections;
import java.util.Comparator;

public class ActiveDevicesSettings extends Fragment implements View.OnClickListener {
	public static String TAG = "ActiveDevicesSettings";
	TextView thDevice;
	TextView thApplication;
	TextView thInstallDate;
	TextView thLastaAccessDate;
	TextView txtBtn_back_from_fragment;

	/**
	 * Each row keeps one of these as its tag, and the row's click handlers read the installation
	 * back from that tag.
	 */
	private static class ViewHolder {
		ApplicationInstallations.ApplicationInstallation device;
		TextView txtDevice;
		TextView txtApplication;
		TextView txtInstallDate;
		TextView txtLastAccessDate;
		ImageView imgBtn_info;
		ImageView imgBtn_delete;
	}

	/**
	 * Set in onCreateView. init clears it and fills it again on every call.
	 */
	TableLayout table;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		LinearLayout activeDevices_settings_layout = (LinearLayout) inflater.inflate(R.layout.active_devices_settings_layout, container, false);
		if (activeDevices_settings_layout == null) {
			return activeDevices_settings_layout;
		}
		
		txtBtn_back_from_fragment = (TextView) activeDevices_settings_layout.findViewById(R.id.txtBtn_back_from_fragment);
		
		txtBtn_back_from_fragment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStackImmediate();
				
			}
		});
		
		thDevice =  (TextView) activeDevices_settings_layout.findViewById(R.id.thDevice);
		thApplication = (TextView) activeDevices_settings_layout.findViewById(R.id.thApplication);
		thInstallDate = (TextView) activeDevices_settings_layout.findViewById(R.id.thInstallDate);
		thLastaAccessDate = (TextView) activeDevices_settings_layout.findViewById(R.id.thLastAccessDate);
		
		thDevice.setOnClickListener(this);
		thApplication.setOnClickListener(this);
		thInstallDate.setOnClickListener(this);
		thLastaAccessDate.setOnClickListener(this);
		

		table = (TableLayout) activeDevices_settings_layout.findViewById(R.id.tblActiveDevices);

		// A null list means nothing has been fetched yet, so only the fetch and overlay run here
		// and init is not called.
		if (AppData.user_active_devices == null) {
			ApplicationInstallations.getList();
			App.getCurrentActivity().showOverlay();
		} else {
			init(inflater.getContext());
		}

		return activeDevices_settings_layout;
	}
	
	/**
	 * Each header has its own direction flag, where true means the next tap sorts ascending. Flags
	 * are not reset when another header is tapped. For example, Device then Application then
	 * Device gives ascending, ascending, then descending by device.
	 */
	boolean  isDeviceAscSort = true;
	boolean  isAppAscSort = true;
	boolean  isInstallDateAscSort = true;
	boolean  isLastAccesDateAscSort = true;

	@Override
	public void onClick(View v) {
		Log.e(TAG, "onClick " + v);
		// the list is still being fetched: init shows it once it has come
		if (AppData.user_active_devices == null)
			return;

		// Header ids pick the sort. Other views routed here do nothing.
		switch (v.getId()) {
		case R.id.thDevice:
			sortByDevice(v);
			break;
		case R.id.thApplication:
			sortByApplication(v);
			break;
		case R.id.thInstallDate:
			sortByInstallDate(v);
			break;

		case R.id.thLastAccessDate:
			sortByLastAccessDate(v);
			break;

		default:
			break;
		}
	}

	/**
	 * Installations missing a device model compare as equal to any other in both directions, so
	 * they are not moved by name.
	 */
	private void sortByDevice(View v) {
		removeOtherCompoundDrawables(v);
		if (isDeviceAscSort) {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_ascending_arrow, 0);
			if (AppData.user_active_devices.getApplicationInstallations() != null) {
				Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallations.ApplicationInstallation>() {

					@Override
					public int compare(ApplicationInstallations.ApplicationInstallation lhs, ApplicationInstallations.ApplicationInstallation rhs) {
						if (lhs.getDeviceModel() != null && rhs.getDeviceModel() != null) {
							return lhs.getDeviceModel().getName().compareToIgnoreCase(rhs.getDeviceModel().getName());
						} else {
							return 0;
						}
					}
				});
			}
			
			isDeviceAscSort = false;
		} else {
			if (AppData.user_active_devices.getApplicationInstallations() != null) {
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_descending_arrow, 0);
				
				Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallations.ApplicationInstallation>() {

					@Override
					public int compare(ApplicationInstallations.ApplicationInstallation lhs, ApplicationInstallations.ApplicationInstallation rhs) {
						if(lhs.getDeviceModel() != null && rhs.getDeviceModel() != null) {
						return rhs.getDeviceModel().getName().compareToIgnoreCase(lhs.getDeviceModel().getName());
						} else {
							return 0;
						}
					}
				});
	
				isDeviceAscSort = true;
			}
		}
		
		
		// The rows are rebuilt from the re-sorted shared list, using the application context
		// rather than the fragment's.
		init(App.getContext());
	}
	
	
	
	/**
	 * Application names are compared ignoring case. The list and each application name are
	 * dereferenced without null checks.
	 */
	private void sortByApplication(View v) {
		removeOtherCompoundDrawables(v);
		if (isAppAscSort) {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_ascending_arrow, 0);
			Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallations.ApplicationInstallation>() {

				@Override
				public int compare(ApplicationInstallations.ApplicationInstallation lhs, ApplicationInstallations.ApplicationInstallation rhs) {
					return lhs.getApplication().getName().compareToIgnoreCase(rhs.getApplication().getName());
				}
			});
			isAppAscSort = false;
		} else {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_descending_arrow, 0);
			Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallations.ApplicationInstallation>() {

				@Override
				public int compare(ApplicationInstallations.ApplicationInstallation lhs, ApplicationInstallations.ApplicationInstallation rhs) {
					return rhs.getApplication().getName().compareToIgnoreCase(lhs.getApplication().getName());
				}
			});
			isAppAscSort = true;
		}
		
		init(App.getContext());
	}

	/**
	 * Dates are compared as text ignoring case, so the order is lexical and matches time order
	 * only if the stored date format sorts that way.
	 */
	private void sortByInstallDate(View v) {
		removeOtherCompoundDrawables(v);
		if (isInstallDateAscSort) {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_ascending_arrow, 0);
			Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallations.ApplicationInstallation>() {

				@Override
				public int compare(ApplicationInstallations.ApplicationInstallation lhs, ApplicationInstallations.ApplicationInstallation rhs) {
					return lhs.getInstallationDate().compareToIgnoreCase(rhs.getInstallationDate());
				}
			});
			isInstallDateAscSort = false;
		} else {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_descending_arrow, 0);
			Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallations.ApplicationInstallation>() {

				@Override
				public int compare(ApplicationInstallations.ApplicationInstallation lhs, ApplicationInstallations.ApplicationInstallation rhs) {
					return rhs.getInstallationDate().compareToIgnoreCase(lhs.getInstallationDate());
				}
			});
			isInstallDateAscSort = true;
		}
		
		init(App.getContext());
	}

	private void sortByLastAccessDate(View v) {
		removeOtherCompoundDrawables(v);
		// When the flag is true but the list is null, the else-if also fails, so nothing is
		// sorted, no arrow is set and the flag stays the same; init still runs.
		if (isLastAccesDateAscSort && AppData.user_active_devices.getApplicationInstallations() != null) {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_ascending_arrow, 0);
			Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallations.ApplicationInstallation>() {

				@Override
				public int compare(ApplicationInstallations.ApplicationInstallation lhs, ApplicationInstallations.ApplicationInstallation rhs) {
					return lhs.getLastAccessDate().compareToIgnoreCase(rhs.getLastAccessDate());
				}
			});
			
			isLastAccesDateAscSort = false;
		} else if (AppData.user_active_devices.getApplicationInstallations() != null) {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_descending_arrow, 0);
			Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallations.ApplicationInstallation>() {

				@Override
				public int compare(ApplicationInstallations.ApplicationInstallation lhs, ApplicationInstallations.ApplicationInstallation rhs) {
					return rhs.getLastAccessDate().compareToIgnoreCase(lhs.getLastAccessDate());
				}
			});
			isLastAccesDateAscSort = true;
		}
		
		init(App.getContext());
	}
	
	/**
	 * Clears the arrow from the other headers, so only the tapped header v keeps one, which the
	 * caller then sets.
	 */
	private void removeOtherCompoundDrawables(View v) {
		if(thDevice != v) thDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
		if(thApplication != v) thApplication.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
		if(thInstallDate != v) thInstallDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
		if(thLastaAccessDate!= v) thLastaAccessDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");

		// Stored in a static field on App, so this instance can be reached outside the fragment
		// manager.
		App.activeDeviceSettingsView = this;
	}

	private void reinit() {

		if (table == null || AppData.user_active_devices.getApplicationInstallations() == null) {
			return;
		}

		AppData.user_active_devices.getApplicationInstallations();

		for (int i = 0; i < table.getChildCount(); i++) {
		}

	}

	/**
	 * Expects AppData.user_active_devices to be loaded and the table to be bound. Removing the old
	 * rows first means calls after each sort rebuild the list without duplicating rows.
	 */
	public void init(final Context context) {

		if (table != null && table.getChildCount() > 0) {
			table.removeAllViews();
		}

		for (final ApplicationInstallations.ApplicationInstallation device : AppData.user_active_devices.getApplicationInstallations()) {
			// Inflated with no parent and added to the table at the end of the loop, so row order
			// follows list order.
			final LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.active_devices_row, null);

			ViewHolder vh = new ViewHolder();
			vh.device = device;
			vh.txtDevice = (TextView) row.findViewById(R.id.txtDevice);
			vh.txtApplication = (TextView) row.findViewById(R.id.txtApplication);
			vh.txtInstallDate = (TextView) row.findViewById(R.id.txtInstallDate);
			vh.txtLastAccessDate = (TextView) row.findViewById(R.id.txtLastAccessDate);
			vh.imgBtn_info = (ImageView) row.findViewById(R.id.imgBtn_info);
			vh.imgBtn_delete = (ImageView) row.findViewById(R.id.imgBtn_delete);
			// Without a device model, the device column keeps whatever text the row layout
			// defines.
			if(vh.device.getDeviceModel() != null) {
			vh.txtDevice.setText(device.getDeviceModel().getName());
			} 
			vh.txtApplication.setText(device.getApplication().getName());
			vh.txtInstallDate.setText(device.getInstallationDate());
			vh.txtLastAccessDate.setText(device.getLastAccessDate());

			vh.imgBtn_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle infoBundle = new Bundle();
					// The installation is read from the row tag, which is set at the end of this
					// loop before any tap can occur.
					infoBundle.putSerializable("application_installation", ((ViewHolder) row.getTag()).device);

					ActiveDeviceInfoFragment infoFragment = new ActiveDeviceInfoFragment();
					infoFragment.setArguments(infoBundle);
					
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					// Replaces the content of R.id.inflate and records the change on the back
					// stack, so the detail screen's back label returns to this list.
					fragmentTransaction.replace(R.id.inflate, infoFragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

				}
			});
			
			// The stored application id is compared with each installation id to find this
			// device's own entry.
			String appId = App.getStorage().readString("application_id", null);
			// the current installation cannot be deleted, it is only marked with a pin
			if(device.getId().equals(appId)) {
				vh.imgBtn_delete.setImageResource(R.drawable.pin24x24);
			} else {
				vh.imgBtn_delete.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// The confirmation text adds the device name on a new line only when the
						// model and a non-empty name exist.
						final ApplicationInstallations.ApplicationInstallation applicationInstallation = ((ViewHolder) row.getTag()).device;
						String deviceName = "";
						if (applicationInstallation.getDeviceModel() != null && applicationInstallation.getDeviceModel().getName() != null && !applicationInstallation.getDeviceModel().getName().isEmpty()) {
							deviceName = applicationInstallation.getDeviceModel().getName();
						}
	
						// Confirming calls deleteApplicationInstallation and cancelling does
						// nothing. This handler does not rebuild the table itself.
						App.getCurrentActivity().showYesNo(L10N.getTarget("settings_user/active_devices_confirmation"), L10N.getTarget("settings_user/delete_device_confirmation_text", "Delete device?") + "\n" + deviceName , L10N.getTarget("messages/lbl_popup_error_btn"), L10N.getTarget("messages/lbl_error_home_empty_btn_cancel", "Cancel"), new BaseActivity.PopupCallback() {
							@Override public void onFailure() { }
							@Override public void onSuccess() {
								applicationInstallation.deleteApplicationInstallation();
							}
						});
					}
				});
			}
			
			// The tag must be set before taps arrive, because both click handlers cast it back to
			// ViewHolder.
			row.setTag(vh);

			table.addView(row);

		}
	}
}
