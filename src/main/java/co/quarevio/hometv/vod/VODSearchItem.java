/*
 * A search entry treated as a holder: a display name plus a URL, reported as SEARCH.
 */
package co.quarevio.hometv.vod;

import android.util.Log;

public class VODSearchItem extends iVODHolder
{
	private String name;

	private String url;

	public VODSearchItem(String url, String name)
	{
		this.name = name;
		// Only spaces are percent-encoded and other characters stay as given; url must be
		// non-null.
		this.url = url.replaceAll(" ", "%20");
        Log.d("SEARCH_TEST", this.name);
	}

	@Override
	public String getName()
	{
        Log.d("SEARCH_TEST", name);
		return name;
	}

	@Override
	public VODType getType()
	{
		return VODType.SEARCH;
	}

	@Override
	public String getUrl()
	{
		return url;
	}
}
