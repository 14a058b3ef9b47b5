/*
 * The kinds a holder reports through getType: category, video, credit, genre tag or search entry.
 */
package co.quarevio.hometv.vod;

public enum VODType
{
	CATEGORY,
	VIDEO,
	CREDIT,
	GENRE,
	SEARCH
}
