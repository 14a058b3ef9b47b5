/*
 * Root mapping for an xliff document: the required version attribute and the file elements
 * directly inside it, which Xliff turns into translation blocks.
 */
package co.quarevio.xliff.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "xliff", strict = false)
public class XliffDocument {
    @Attribute
    private String version;

    @ElementList(inline = true)
    private List<TranslationFile> files;

    public String getVersion() {
        return version;
    }

    public List<TranslationFile> getFiles() {
        return files;
    }
}
