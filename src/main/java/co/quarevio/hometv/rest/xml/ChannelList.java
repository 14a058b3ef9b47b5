/*
 * Maps a response root whose Channel elements sit inline, directly under it, and hands them out
 * through Response.getData.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.rest.response.Response;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="response", strict=false)
public final class ChannelList implements Response<Channel>
{
    @ElementList(inline=true, required=false)
    public List<Channel> channels;
    
    @Override
    public List<Channel> getData() {
        return channels;
    }

}
