package co.quarevio.hometv.widget;

import co.quarevio.hometv.utilities.BitrateList;
import co.quarevio.hometv.utilities.LanguageList;

/**
 * The languages and bitrates the backend offers, as received by identify.
 */
public class Data {

    public static LanguageList languages;

    public static BitrateList bitrates;
}
