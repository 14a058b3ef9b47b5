/*
 * One optional subtitle string per language element. Channel.hasSubtitles checks only that this
 * object exists.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ClosedCaptions
{
    @Element(name = "alb", required = false)
    public String subtitle_albanian;

    @Element(name = "srp", required = false)
    public String subtitle_serbian;

    @Element(name = "mkd", required = false)
    public String subtitle_macedonian;
}
