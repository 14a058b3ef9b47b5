/*
 * Groups the resource lists of each module, one ResourcesList per child element, so callers pick a
 * module and then look up values by resource name. The error, channel, epg, playready, image,
 * favorite_channel, user and reminder lists are required. The vod, vod_catalog, vod_rating,
 * catchup and purchase lists are optional and stay null when absent, so callers must check them
 * first.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Modules {

    @Element(name = "error")
    public ResourcesList errorResources;

    @Element(name = "channel")
    public ResourcesList channelResources;

    @Element(name = "vod", required = false)
    public ResourcesList vodResources;

    @Element(name = "vod_catalog", required = false)
    public ResourcesList vodCatalogResources;

    @Element(name = "vod_rating", required = false)
    public ResourcesList vodRatingResources;

    @Element(name = "epg")
    public ResourcesList epgResources;

    @Element(name = "catchup", required = false)
    public ResourcesList catchupResources;

    @Element(name = "playready")
    public ResourcesList playReadyResources;

    @Element(name = "image")
    public ResourcesList imageResources;

    @Element(name = "favorite_channel")
    public ResourcesList favoriteChannelResources;

    @Element(name = "user")
    public ResourcesList userResources;

    @Element(name = "reminder")
    public ResourcesList reminderResources;

    @Element(name = "purchase", required = false)
    public ResourcesList purchaseResources;
}
