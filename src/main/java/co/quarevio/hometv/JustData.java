/*
 * Keeps parental-control, PIN and display settings in static fields and mirrors them to the app's
 * storage. The getters read storage first and fall back to the in-memory field, so stored values
 * win across restarts.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.application.App;

public class JustData
{
	public static String pin;
    public static String purchasePin;
    public static boolean pinEntered;
	private static String rating;
	private static int ratingInt;
	public static boolean rating18;
	public static boolean ratingChanged;
	public static String subscriberID;
	public static int parentalControlGroup;	
	public static boolean hidePrograms;
    public static String adultEnable;
	public static int homeImgWidth;
	public static int homeImgHeight;
	public static boolean networkListenerInactive = true;
	
	public static void setAdultEnable(String adult){
		App.getStorage().storeString("adultEnable",adult);
		adultEnable = adult;
	}
	
	public static boolean isAdultEnable(){
		// Only the exact string "1" counts as enabled.
		return "1".equals(App.getStorage().readString("adultEnable", adultEnable));
	}
	
	
	public static boolean isPinEntered(){
		return App.getStorage().readBoolean("pinEntered", pinEntered);
	}
	
	public static void setRating(String r)
	{
		App.getStorage().storeString("userRating", r);
		JustData.rating = r;
	}
	public static void setRatingInt(String r)
	{
		// 18 is the fallback that gets stored when the text does not parse.
		int rInt = 18;
		try
		{
			// A "+" suffix, as in "12+", stores the text as the rating, stores 12 and turns
			// parental control on. Plain "0" stores 0 and turns it off. Plain "16" stores 16 and
			// leaves the flag unchanged. Null or unparsable text, such as "abc", stores 18.
			if (r.contains("+"))
			{
				setRating(r);
				rInt = Integer.parseInt(r.substring(0, r.length() - 1));
				App.getStorage().storeBoolean("parentalControlOn", true);
				AppData._parental_control = true;
			}
			else
			{
				rInt = Integer.parseInt(r);
				if (rInt == 0){
					App.getStorage().storeBoolean("parentalControlOn", false);
					AppData._parental_control = false;
				}
			}
		}
		catch(Exception ex)
		{				
		}
		App.getStorage().storeInteger("userRatingInt", rInt);
		JustData.ratingInt = rInt;
	}
	public static String getRating()
	{
		return App.getStorage().readString("userRating", "");
	}
	public static int getRatingInt()
	{
		// 18 is the default when no rating was ever stored.
		return App.getStorage().readInteger("userRatingInt", 18);
	}
	
	public static boolean hidePrograms(){
		return App.getStorage().readBoolean("hidePrograms", hidePrograms);
	}
	
	public static void setHidePrograms(boolean b){
		JustData.hidePrograms = b;
		App.getStorage().storeBoolean("hidePrograms", JustData.hidePrograms);
	}
	
	public static void ratingChanged()
	{
		// This is a toggle rather than a set, so each call flips the flag and listeners can detect
		// any change.
		ratingChanged = !ratingChanged;
	}
}
