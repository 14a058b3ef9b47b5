/*
 * Holds one catalog listing read from JSON by Gson. It carries an id, a name, a layout type and
 * named alternatives, and each alternative carries an int list of video ids. The layout comes
 * either from a nested DisplayTemplate object or from a plain int, and displayTemplateIsObject
 * chooses which. getVideos passes the chosen alternative's id list to the VOD of the parent
 * holder, so setParentCategory must be called first. Selection, scroll position and the showing
 * alternative have no serialized-name annotation and are kept as view state.
 */
package co.quarevio.hometv.vod;

import co.quarevio.hometv.application.App;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VODListing
{
	public enum Type
	{
		PAGER(1),
		SINGLE_NARROW(2),
		SINGLE_FAT(3),
		DOUBLE_WITH_HEADER(4),
		DOUBLE_SMALL(5);

		int id = 0;

		Type(int i_id)
		{
			id = i_id;
		}

		public int getValue()
		{
			return id;
		}

		/**
		 * An exact id match wins first; otherwise the flavor setting "default_vod_catalog_listing"
		 * picks the type, e.g. id 9 with setting "3" gives SINGLE_FAT, and a setting outside
		 * "1".."5" falls through to PAGER.
		 */
		public static Type fromValue(int id)
		{
			for(Type t : Type.values())
			{
				if(t.getValue() == id)
					return t;
			}

			String defaultType = App.getFlavorSetting("default_vod_catalog_listing");

			switch(defaultType)
			{
				case "1":
					return PAGER;
				case "2":
					return SINGLE_NARROW;
				case "3":
					return SINGLE_FAT;
				case "4":
					return DOUBLE_WITH_HEADER;
				case "5":
					return DOUBLE_SMALL;
			}

			return PAGER;
		}
	}

	public class DisplayTemplate
	{
		@SerializedName("type")
		public int type;

		@SerializedName("image_format")
		public String imageFormat;
	}

	@SerializedName("id")
	private int id = 0;

	@SerializedName("name")
	private String name = "";

	private DisplayTemplate displayTemplate;

	/**
	 * Chooses whether getType and setType use displayTemplate or template; when it is true,
	 * displayTemplate must be non-null.
	 */
	private boolean displayTemplateIsObject = false;

	@SerializedName("display_template")
	private int template = 0;

	@SerializedName("alternatives")
	private ArrayList<VODListingAlternative> alternatives = new ArrayList<>();

	private iVODHolder parentCategory;

	private int selection = 0;
	private int scrollto = 0;

	private String showingAlternative;

	public Type getType()
	{
		if(displayTemplateIsObject)
		{
			return Type.fromValue(displayTemplate.type);
		}
		else
		{
			return Type.fromValue(template);
		}
	}

	public void setType(Type type)
	{
		if(displayTemplateIsObject)
		{
			displayTemplate.type = type.getValue();
		}
		else
		{
			template = type.getValue();
		}
	}

	public int getSelection()
	{
		return selection;
	}

	public void setSelection(int selection)
	{
		this.selection = selection;
	}

	public int getScrollto()
	{
		return scrollto;
	}

	public void setScrollto(int scrollto)
	{
		this.scrollto = scrollto;
	}

	public void setParentCategory(iVODHolder holder)
	{
		parentCategory = holder;
	}

	public ArrayList<VODVideoItem> getVideos()
	{
		return getVideos(null);
	}

	/**
	 * Starts from the first alternative's list, so alternatives must not be empty; with a name,
	 * the last alternative whose name equals it wins, and an unknown name keeps the first list.
	 */
	public ArrayList<VODVideoItem> getVideos(String alternativeName)
	{
		int[] list = alternatives.get(0).getList();

		if(alternativeName != null)
			for(VODListingAlternative listAlt : alternatives)
			{
				if(alternativeName.equals(listAlt.getName()))
					list = listAlt.getList();
			}

		return parentCategory.getVOD().getVideos(list);
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public ArrayList<VODListingAlternative> getAlternatives()
	{
		return alternatives;
	}

	/**
	 * Names come back in the same order as alternatives, so index i here matches
	 * alternatives.get(i).
	 */
	public String[] getAlternativesNames()
	{
		String[] alterNames = new String[alternatives.size()];

		for(int i = 0; i < alternatives.size(); i++)
		{
			VODListingAlternative listAlt = alternatives.get(i);
			alterNames[i] = listAlt.getName();
		}

		return alterNames;
	}

	public String getShowingAlternative()
	{
		// When nothing has been chosen yet, the first alternative counts as showing, which again
		// needs at least one alternative.
		return showingAlternative == null ? alternatives.get(0).getName() : showingAlternative;
	}

	public void setShowingAlternative(String showingAlternative)
	{
		this.showingAlternative = showingAlternative;
	}
}
