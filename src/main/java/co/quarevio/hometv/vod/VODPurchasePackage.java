/*
 * Gson model of a purchasable package: a name plus offers, each with a code, description, label,
 * start and end dates and price, all kept as text; only price, label and code can be read back.
 */
package co.quarevio.hometv.vod;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VODPurchasePackage
{
	public class VODPurchaseOffer
	{
		public VODPurchaseOffer()
		{
		}

		@SerializedName("code")
		private String offer;

		@SerializedName("desc")
		private String desc;

		@SerializedName("label")
		private String label;

		@SerializedName("start_date")
		private String start_date;

		@SerializedName("end_date")
		private String end_date;

		@SerializedName("price")
		private String price;

		public String getPrice()
		{
			return price;
		}

		public String getLabel()
		{
			return label;
		}

		public String getOffer()
		{
			return offer;
		}
	}

	@SerializedName("name")
	private String name;

	@SerializedName("offers")
	private ArrayList<VODPurchaseOffer> offers;

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the list as read, null when the JSON has no "offers".
	 */
	public ArrayList<VODPurchaseOffer> getOffers()
	{
		return offers;
	}
}
