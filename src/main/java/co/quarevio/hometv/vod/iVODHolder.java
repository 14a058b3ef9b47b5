/*
 * Base for anything that opens into VOD content: a name, a type and a URL, plus an attached VOD
 * whose data state it passes on. setVOD also links the VOD back to this holder.
 */
package co.quarevio.hometv.vod;

import java.io.Serializable;

public abstract class iVODHolder implements Serializable
{
	public abstract String getName();

	public abstract VODType getType();

	public abstract String getUrl();

	public VOD vod;

	public boolean containsData()
	{
		// Reports data only when a VOD is attached and it has data itself.
		return vod != null && vod.containsData();
	}

	public void resetData()
	{
		if(vod != null)
			vod.resetData();
	}

	public VOD getVOD()
	{
		return vod;
	}

	public void setVOD(VOD vod)
	{
		this.vod = vod;
		// vod must be non-null here, since the back-link is set on it right away.
		this.vod.setParentCategory(this);
	}
}
