/*
 * Keeps the values gathered during identification and login in static fields, including the
 * resource lists that name the server endpoints. saveData copies endpoint URL templates from those
 * lists into the underscore fields of AppData, where parseUrl later fills them in. The user
 * endpoints come from IdentifyResponse.modules.userResources rather than from this class's own
 * userResources field. Because saveData reads the static resource fields, they must be assigned
 * before it runs.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.ResourcesList;
import co.quarevio.hometv.rest.xml.VariablesList;
import co.quarevio.hometv.utilities.BitrateList;
import co.quarevio.hometv.utilities.LanguageList;

public class DataLoginHelper
{
	public static String sessionId;
	public static String subscriberID;
    public static String accessToken;
    public static String localizationUrl;
    public static LanguageList languages;
	public static String defaultLanguage;
	public static String appUpdateUrl;
	public static String appLatestVersion;
	public static boolean appForceUpdate;
	public static int loginRequired;
	public static int errorReportingLevel;
	public static String applicationID;
	public static VariablesList variables;
	public static boolean doestTokenExist;
	public static boolean doesDataExist;
	public static BitrateList bitrates;
	public static String genreIconBaseUrl;
	public static String categoryIconBaseUrl;
	public static String epgImgBaseUrl;
	public static String deliveryMethod;
	public static String legalData;
	public static String helpData;
	public static ResourcesList userResources;
	public static ResourcesList vodCatalogResources;
	public static ResourcesList vodResources;
	public static ResourcesList imageResources;
	public static ResourcesList epgResources;
	public static ResourcesList favoriteChannelResources;
	public static ResourcesList channelResources;
	public static ResourcesList purchaseResources;
	public static ResourcesList reminderResources;
	public static ResourcesList errorResources;
	public static ResourcesList playReadyResources;
	public static ResourcesList catchupResources;
	public static ResourcesList vodRatingResources;

	/**
	 * Each resource group is copied only when its list is non-null. A missing group leaves the
	 * matching AppData templates with whatever values they already held, such as values brought
	 * back by restore.
	 */
	public static void saveData(String sessionId)
	{		
		// This reads the identify response directly, so IdentifyResponse.modules must be set
		// before saveData is called.
		if (IdentifyResponse.modules.userResources != null){
			AppData._userLogin = IdentifyResponse.modules.userResources.getValueByName("login");
			AppData._userLogout = IdentifyResponse.modules.userResources.getValueByName("logout");
			AppData._userPasswordRecovery = IdentifyResponse.modules.userResources.getValueByName("password_recovery");
			AppData._userProfile = IdentifyResponse.modules.userResources.getValueByName("profile");
			AppData._userUpdate = IdentifyResponse.modules.userResources.getValueByName("update");
		}
		// Each template is the value that the list returns for the given name. For example, the
		// "transform" entry becomes the template behind AppData.getImagesBaseUrl.
		if (imageResources != null)
			AppData._imageTransform = imageResources.getValueByName("transform");
		// Both the structure and search templates come from the same list and feed
		// getVodStructureBaseUrl and getVodSearchBaseUrl.
		if (vodCatalogResources != null){
			AppData._vodCatalogStructure = vodCatalogResources.getValueByName("structure");
			AppData._vodCatalogSearch = vodCatalogResources.getValueByName("search");
		}
		if (vodResources != null){
			AppData._vodChannel = vodResources.getValueByName("channel");
			AppData._vodList = vodResources.getValueByName("list");
		}
		if (vodRatingResources != null){
			AppData._vodRatingCreate = vodRatingResources.getValueByName("create");
			AppData._vodRatingList = vodRatingResources.getValueByName("list");
		}
		// The five EPG endpoints are looked up by their server-side names, for example
		// "last_updated" fills _epgLastUpdated.
		if (epgResources != null){
			AppData._epgGenre = epgResources.getValueByName("genre");
			AppData._epgLastUpdated = epgResources.getValueByName("last_updated");
			AppData._epgList = epgResources.getValueByName("list");
			AppData._epgProgramCategory = epgResources.getValueByName("program_category");
			AppData._epgRecomended = epgResources.getValueByName("recomended");
		}
		if (errorResources != null)
			AppData._errorReporting = errorResources.getValueByName("report_exception");
		if (favoriteChannelResources != null){
			AppData._favoriteCreate = favoriteChannelResources.getValueByName("create");
			AppData._favoriteDelete = favoriteChannelResources.getValueByName("delete");
			AppData._favoriteList = favoriteChannelResources.getValueByName("list");
		}	
		if (playReadyResources != null)
			AppData._playReadyLicence = playReadyResources.getValueByName("licence");		
		if (channelResources != null){
			AppData._channelList = channelResources.getValueByName("list");
			AppData._channelHome = channelResources.getValueByName("home");
		}	
		if (reminderResources != null){
			AppData._reminderCreate = reminderResources.getValueByName("create");
			AppData._reminderDelete = reminderResources.getValueByName("delete");
			AppData._reminderList = reminderResources.getValueByName("list");
		}
		// Purchase endpoints map to four templates, from buy options through to the transaction
		// log.
		if (purchaseResources != null){
			AppData._purchaseContentBuyOptions = purchaseResources.getValueByName("content_buy_options");
			AppData._purchaseCreate = purchaseResources.getValueByName("create");
			AppData._purchaseList = purchaseResources.getValueByName("list");
			AppData._purchaseTransactionLog = purchaseResources.getValueByName("transaction_log");
		}
		if (catchupResources != null){
			AppData._catchupList = catchupResources.getValueByName("list");
		}
	}
}
