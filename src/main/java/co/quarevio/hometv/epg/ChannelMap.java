/*
 * Keeps channels keyed by their id in the order the list supplied them, and turns them back into
 * an array or list through utility helpers.
 */
package co.quarevio.hometv.epg;

import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Channels keyed by id, in insertion order.
 */
public class ChannelMap extends LinkedHashMap<Long, Channel> {

    public ChannelMap(final List<Channel> channels) {
        if (channels == null) {
            return;
        }
        for (Channel channel : channels) {
            // On a duplicate id the later channel replaces the earlier one but keeps the first
            // one's position.
            put(channel.id, channel);
        }
    }

    public Channel[] toArray() {
        return Utilities.linkedHashMap2Array(this, Channel.class);
    }

    public ArrayList toArrayList() {
        return Utilities.linkedHashMap2ArrayList(this, Channel.class);
    }
}
