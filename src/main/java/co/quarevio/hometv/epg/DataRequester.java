package co.quarevio.hometv.epg;

/**
 * Callback passed to EPGService.getDataAsync, as EPGCleaner does.
 */
public interface DataRequester {

    /**
     * Called when data is acquired.
     * @param channelMap the obtained channels.
     */
    void onDataObtained(ChannelMap channelMap);

}
