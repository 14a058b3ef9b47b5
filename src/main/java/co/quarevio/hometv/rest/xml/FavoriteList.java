/*
 * Gathers favorite_channel elements listed directly under a response root and serves them through
 * the Response interface; getData returns the field itself, which is unset if parsing found none.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.rest.response.Response;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict=false)
public class FavoriteList implements Response<FavoriteChannel> {

    @ElementList(required = false, inline=true)
    public List<FavoriteChannel> channels;

    @Override
    public List<FavoriteChannel> getData() {
        return channels;
    }
}
