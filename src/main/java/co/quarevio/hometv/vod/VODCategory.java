/*
 * Category node of the video-on-demand catalogue, filled by Gson from the JSON keys named in the
 * annotations. Its type is always CATEGORY. Keys missing from the JSON leave the ids at 0 and the
 * strings null.
 */
package co.quarevio.hometv.vod;

import com.google.gson.annotations.SerializedName;

public class VODCategory extends iVODHolder
{
	@SerializedName("id")
	private int id;

	@SerializedName("parent_id")
	private int parentId;

	@SerializedName("uriid")
	private String uriid;

	@SerializedName("name")
	private String name;

	@SerializedName("url")
	private String url;

	@SerializedName("thumbnail")
	private String thumbnail;

	public int getId()
	{
		return id;
	}

	public int getParentId()
	{
		return parentId;
	}

	public String getUriid()
	{
		return uriid;
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public VODType getType()
	{
		return VODType.CATEGORY;
	}

	@Override
	public String getUrl()
	{
		return url;
	}
}
