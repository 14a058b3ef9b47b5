/*
 * Maps the subscriber profile response: identity, rating and PIN data, language and filter
 * choices, device counts, picture format, subscription expiry, parental mode and a list of
 * packages. The subscriber_id, first_name, last_name, username, active_devices,
 * max_allowed_devices and updated_at elements are required. Three helpers turn string settings
 * into booleans by comparison, and two Date fields sit outside the XML mapping.
 */
package co.quarevio.hometv.rest.xml;

import android.text.TextUtils;

import co.quarevio.hometv.widget.SpectarData;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict=false)
public class ProfileResponse {

    @Element(name = "subscriber_id")
    public String subscriberId;

    @Element(name = "external_id", required = false)
    public String externalId;

    @Element (name = "first_name")
    public String firstName;

    @Element (name = "last_name")
    public String lastName;

    @Element
    public String username;

    @Element(required = false)
    public String email;

    @Element(required = false)
    public String rating;

    @Element(name = "rating_type", required = false)
    public String ratingType;

    @Element(required = false, name = "pin_code")
    public String pin;

    @Element(required = false, name = "adult_enable")
    public String adultEnable;

    @Element(required = false, name = "subtitle_language")
    public String subtitleLanguage;

    @Element(required = false, name = "audio_language")
    public String audioLanguage;

    @Element(required = false, name = "active_filters")
    public String activeFilters;

    @Element(required = false, name = "application_language")
    public String activeLanuage;

    @Element(name = "active_devices")
    public String activeDevices;

    @Element(name = "max_allowed_devices")
    public String maxAllowedDevices;

    @Element(required = false, name = "picture_format")
    public String pictureFormat;

    @Element(required = false, name = "purchase_pin_code")
    public String purchasePin;

    @Element(required = false, name = "subscription_expiration_date")
    public String subscriptionExpirationDate;

    @Element(required = false, name = "parental_control_mode")
    public String parentalControl;

    /**
     * Parsed with SpectarPackage as the entry type into a SpectarData.PackagesList, so each
     * package needs both code and name.
     */
    @ElementList(required = false, type = SpectarPackage.class)
    public SpectarData.PackagesList packages;

    /**
     * Same rule as in LoginResponse: hide in any case counts, and null or empty gives false.
     */
    public boolean hidePrograms() {
        return !TextUtils.isEmpty(parentalControl) && "hide".equals(parentalControl.toLowerCase());
    }

    @Element(name = "push_notifications", required = false)
    public String pushNotifications;

    /**
     * True only when push_notifications is exactly "1".
     */
    public boolean forcePushNotifications() {
        return "1".equals(pushNotifications);
    }

    @Element(name = "updated_at")
    public String profileUpdatedAt;

    /**
     * Not annotated, so parsing leaves both Date fields null; only code that assigns them directly
     * gives them a value.
     */
    public Date expirationDate;

    public Date profileUpdateDate;

    /**
     * Case sensitive: only "full_screen" returns true, so "FULL_SCREEN" or a null format gives
     * false.
     */
    public boolean forceFullscreen() {
        return "full_screen".equals(pictureFormat);
    }

    @Root(name = "package", strict=false)
    public static class SpectarPackage {
        @Element
        public String code;

        @Element
        public String name;
    }
}
