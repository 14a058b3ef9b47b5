/*
 * Binds the optional Linear element; Channel.hasSubtitles follows it to closed captions.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public final class Assets {

    @Element(name = "Linear", required = false)
    public Linear linear;

}
