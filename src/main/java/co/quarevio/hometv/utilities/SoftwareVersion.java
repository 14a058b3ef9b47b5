/*
 * Parses a dotted version string into integer parts and formats the first three as major, minor
 * and patch, reporting any missing part as 0.
 */
package co.quarevio.hometv.utilities;

public class SoftwareVersion {

	private final String mVersion;
	private final int[] mParts;

	public SoftwareVersion(String version) {
		mVersion = version == null ? "" : version.trim();
		// Splitting an empty string would yield one empty part, so a null or blank version gets
		// zero parts instead.
		String[] parts = mVersion.isEmpty() ? new String[0] : mVersion.split("\\.");
		mParts = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				// Keeps only the leading digits of each part, so "2.10b.3-rc" gives 2, 10, 3. A
				// part with no leading digit, or one too large for an int, becomes 0.
				mParts[i] = Integer.parseInt(parts[i].replaceAll("\\D.*", ""));
			} catch (NumberFormatException e) {
				mParts[i] = 0;
			}
		}
	}

	public String dumpToString() {
		int major = mParts.length > 0 ? mParts[0] : 0;
		int minor = mParts.length > 1 ? mParts[1] : 0;
		int patch = mParts.length > 2 ? mParts[2] : 0;
		return mVersion + " (major=" + major + ", minor=" + minor + ", patch=" + patch + ")";
	}
}
