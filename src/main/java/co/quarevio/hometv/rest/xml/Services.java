/*
 * Describes a services element for the Simple XML framework. Each listed child element, such as
 * playlist, epg or cms, is read into a public string field of the same name. Every field is
 * optional, so an absent child leaves its field null, and callers must check for null before use.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Non-strict parsing lets the document carry elements or attributes that have no matching field
 * without failing.
 */
@Root(strict = false)
public class Services {

	/**
	 * With required=false on this and every following element, a missing tag is not an error.
	 */
	@Element(name = "playlist",required=false)
	public String playlist;

	@Element(name = "vod",required=false)
	public String vod;
	
	@Element(name = "vod_catalog",required=false)
	public String vod_catalog;

	@Element(name = "epg",required=false)
	public String epg;

	@Element(name = "webcast",required=false)
	public String webcast;

	@Element(name = "localization",required=false)
	public String localization;

	@Element(name = "affiliates",required=false)
	public String affiliates;

	@Element(name = "parental_control",required=false)
	public String parental_control;

	@Element(name = "cms",required=false)
	public String cms;

	@Element(name = "self_care_portal",required=false)
	public String self_care_portal;

	@Element(name = "subscribers",required=false)
	public String subscribers;

	@Element(name = "geo_lock",required=false)
	public String geo_lock;

	@Element(name = "client_api",required=false)
	public String client_api;

	@Element(name = "push_notifications",required=false)
	public String push_notifications;

	@Element(name = "notifications",required=false)
	public String notifications;

	@Element(name = "watch_folder",required=false)
	public String watch_folder;

	@Element(name = "catchup_tv",required=false)
	public String catchup_tv;

	@Element(name = "linear_channel",required=false)
	public String linear_channel;

	@Element(name = "statistics",required=false)
	public String statistics;

	@Element(name = "advertisement",required=false)
	public String advertisement;

	@Element(name = "secure_streaming",required=false)
	public String secure_streaming;
}
