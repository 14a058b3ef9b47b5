/*
 * Holds the profile's packages in one static list whose text form names each package with its
 * code, e.g. "Basic (B1), Sports (S2)", and is empty for an empty list.
 */
package co.quarevio.hometv.widget;

import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.rest.xml.ProfileResponse.SpectarPackage;

import java.util.ArrayList;
import java.util.Iterator;

public class SpectarData {
	@SuppressWarnings("serial")
	public static class PackagesList extends ArrayList<SpectarPackage> {
		@Override
		public String toString() {
			if (isEmpty()) {
				return "";
			}

			StringBuilder buffer = new StringBuilder();
			Iterator<SpectarPackage> iterator = this.iterator();
			while (iterator.hasNext()) {
				SpectarPackage pack = iterator.next();

				buffer.append(pack.name);
				buffer.append(" (");
				buffer.append(pack.code);
				buffer.append(")");

				// The separator is added only when another package follows, so no trailing comma
				// appears.
				if (iterator.hasNext()) {
					buffer.append(", ");
				}
			}

			return buffer.toString();
		}
	}

	public static PackagesList packages;
}
