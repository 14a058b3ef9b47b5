/*
 * Maps an XLIFF trans-unit element with a required integer id, an optional resname, one source and
 * inline target elements. It flattens the source and targets into a language-to-text map.
 */
package co.quarevio.xliff.xml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "trans-unit", strict = false)
public class TranslationUnit {
    /**
     * Read as an int, so a non-numeric id fails the whole document.
     */
    @Attribute
    private int id;

    @Attribute(name = "resname", required = false)
    private String resourceName;

    @Element
    private TranslationRecord source;

    @ElementList(entry = "target", inline = true)
    private List<TranslationRecord> targets;

    public int getId() {
        return id;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * Source is added first, so a target with the same language code replaces it; each call builds
     * a new map.
     */
    public Map<String, String> getStrings() {
        return new HashMap<String, String>() {
            {
                put(source.getLanguage(), source.value);
                for (TranslationRecord target : targets) {
                    put(target.getLanguage(), target.value);
                }
            }
        };
    }
}
