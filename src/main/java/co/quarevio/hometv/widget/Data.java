/*
 * Keeps the language and bitrate lists in static fields shared app-wide.
 */
package co.quarevio.hometv.widget;

import co.quarevio.hometv.utilities.BitrateList;
import co.quarevio.hometv.utilities.LanguageList;

public class Data {

    public static LanguageList languages;

    public static BitrateList bitrates;
}
