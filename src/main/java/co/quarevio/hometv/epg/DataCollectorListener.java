package co.quarevio.hometv.epg;

/**
 * Implemented by the caller that waits for a full data collection.
 */
public interface DataCollectorListener {

    /**
     * Called when all data is collected.
     * @param channelMap the collected channels.
     */
    void onDataCollected(ChannelMap channelMap);

}
