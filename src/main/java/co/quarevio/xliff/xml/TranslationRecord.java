/*
 * Maps a source or target element: its lang attribute and text content.
 */
package co.quarevio.xliff.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class TranslationRecord {
    @Attribute(name = "lang")
    public String language;

    @Text
    public String value;

    /**
     * Keeps the part before the first hyphen, so "en-US" becomes "en".
     */
    public String getLanguage() {
        return this.language.split("-")[0];
    }
}
