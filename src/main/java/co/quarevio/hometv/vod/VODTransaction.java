/*
 * Gson model of one transaction entry. Title, date and price are kept exactly as the JSON strings,
 * with no parsing of the date or the amount.
 */
package co.quarevio.hometv.vod;

import com.google.gson.annotations.SerializedName;

public class VODTransaction
{
	@SerializedName("title")
	private String title;

	@SerializedName("date")
	private String date;

	@SerializedName("price")
	private String price;

	public String getTitle()
	{
		return title;
	}

	public String getDate()
	{
		return date;
	}

	public String getPrice()
	{
		return price;
	}
}
