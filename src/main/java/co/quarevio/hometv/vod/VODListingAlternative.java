/*
 * Gson model of a named list of integer ids. An absent key leaves an empty array rather than null.
 */
package co.quarevio.hometv.vod;

import com.google.gson.annotations.SerializedName;

public class VODListingAlternative
{
	@SerializedName("name")
	private String name;

	@SerializedName("list")
	private int[] list = new int[0];

	public String getName()
	{
		return name;
	}

	public int[] getList()
	{
		return list;
	}
}
