/*
 * Binds DRM settings: a protected flag, bound as an int that stays 0 when absent, and three
 * optional URL strings, each read from its own element.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Drm
{
    @Element(name = "protected", required = false)
    public int _protected;

    @Element(name = "widevine_la_url", required = false)
    public String widevine_la_url;

    @Element(name = "playready_la_url", required = false)
    public String playready_la_url;

    @Element(name = "la_url", required = false)
    public String la_url;
}
