/*
 * Maps an element whose only read child is an optional closed_captions block.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Linear {

    @Element(required = false, name = "closed_captions")
    public ClosedCaptions closed_captions;

}
