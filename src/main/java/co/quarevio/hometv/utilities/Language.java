package co.quarevio.hometv.utilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "language", strict = false)
public class Language {

	@Element(name = "code")
	public String languageCode;

	@Element(name = "name", required = false)
	String name;

	@Element(name = "flag", required = false)
	String flagUrl;

	/**
	 * @return the flag picture scaled by the image service to the given height, or null without a flag
	 */
	public String getFlagUrlWithSize(int px) {
		if (flagUrl == null || flagUrl.isEmpty()) {
			return null;
		}
		return flagUrl + "/tasks/thumbnail_h/height/" + px;
	}
}
