/*
 * Simple XML mapping of an XLIFF file element: its original, source-language and target-language
 * attributes and the trans-unit elements listed directly inside its body child. strict = false
 * lets unmapped elements and attributes be skipped instead of failing the parse.
 */
package co.quarevio.xliff.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "file", strict = false)
public class TranslationFile {
    /**
     * Attributes are required by default, so a file without original fails to parse.
     */
    @Attribute
    private String original;

    @Attribute(name = "source-language")
    private String sourceLanguage;

    @Attribute(name = "target-language")
    private String targetLanguage;

    @ElementList(inline = true)
    @Path("body")
    private List<TranslationUnit> translationUnits;

    public String getName() {
        return original;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public List<TranslationUnit> getTranslationUnits() {
        return translationUnits;
    }
}
