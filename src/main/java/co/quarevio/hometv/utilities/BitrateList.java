/*
 * A list of Bitrate entries that can be saved to KeyValueStorage as one string.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;

public class BitrateList extends ArrayList<Bitrate> {

	private static final long serialVersionUID = 1L;

	/**
	 * Stores the list under "bitrates" as "id:name:kbps,id:name:kbps".
	 */
	public void dumpToStorage(KeyValueStorage storage) {
		StringBuilder dump = new StringBuilder();
		for (Bitrate bitrate : this) {
			if (dump.length() > 0) {
				dump.append(',');
			}
			// Example: id 2, name "HD" and value 3000 give "2:HD:3000"; a null name is written as
			// empty.
			dump.append(bitrate.id).append(':').append(bitrate.name == null ? "" : bitrate.name).append(':').append(bitrate.value);
		}
		storage.storeString("bitrates", dump.toString());
	}
}
