/*
 * Builds a request element for updating user settings, serialized by Simple XML. Each constructor
 * fills only the fields for one kind of update and leaves the rest null. Because every element is
 * optional, null fields are left out of the output, so only the values that were set are sent. The
 * setters let a caller add more fields before serializing.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.FiltersHelper;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict=false)
public class UserUpdateRequest {

	@Element(name="first_name", required=false)
	private String firstName;

	@Element(name="last_name", required=false)
	private String lastName;

	@Element(name="current_password", required=false)
	private String currentPassword;

	@Element(name="password", required=false)
	private String newPassword;

	@Element(name="active_filters", required=false)
	private String activeFilters;

	@Element(name="pin_code", required=false)
	private String pinCode;

	@Element(name="rating", required=false)
	private String ratingString;

	/**
	 * The boxed Integer and Long types let these fields stay null and be omitted; a primitive
	 * could not be null and would always be written, as 0.
	 */
	@Element(name = "use_mobile_networks", required=false)
	private Integer use3g;

    @Element(name = "push_notifications", required=false)
	private Integer usePushNotifications;
    
    @Element(name = "application_language", required=false)
	private String appLanguage;

    @Element(name = "picture_format", required=false)
	private String pictureFormat;

    @Element(name = "bitrate", required=false)
	private Long bitrate;
    
    public UserUpdateRequest() {	}
    
	public UserUpdateRequest(String activeFilters) {
		this.activeFilters = activeFilters;
	}

	public UserUpdateRequest(String pin, String rating) {
		this.pinCode = pin;
		this.ratingString = rating;
	}

	/**
	 * Builds a settings update. The two flags become 1 or 0. The language is read from storage
	 * under app-lang, with en as the fallback. The filters come from FiltersHelper. The picture
	 * format is full_screen when pictureFullScreen is true and original otherwise.
	 */
	public UserUpdateRequest(boolean use3g, boolean usePushNotifications, boolean pictureFullScreen) {
		this.use3g = bool2int(use3g);
		this.usePushNotifications = bool2int(usePushNotifications);
		this.appLanguage = App.getStorage().readString("app-lang", "en");
		this.activeFilters = FiltersHelper.getActiveFilters();
		if (pictureFullScreen) {
			this.pictureFormat="full_screen";
		} else {
			this.pictureFormat="original";
		}
	}
	
	/**
	 * Maps true to 1 and false to 0, the numeric form in which the flag elements are sent.
	 */
	private int bool2int(boolean use3g) {
		return (use3g) ? 1 : 0;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public void setUse3g(int use3g) {
		this.use3g = use3g;
	}

	public void setBitrate(long bitrate) {
		this.bitrate = bitrate;
	}

	public void setUsePushNotifications(int usePushNotifications) {
		this.usePushNotifications = usePushNotifications;
	}

	public void setAppLanguage(String appLanguage) {
		this.appLanguage = appLanguage;
	}

	public void setActiveFilters(String activeFilters) {
		this.activeFilters = activeFilters;
	}

	public void setPictureFormat(String pictureFormat) {
		this.pictureFormat = pictureFormat;
	}
}
