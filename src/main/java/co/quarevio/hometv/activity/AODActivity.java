package co.quarevio.hometv.activity;

import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.iVODHolder;

public class AODActivity extends VODActivity {
    @Override
    protected VODCategory getTopCategory() {return VODData.getTopAudioCategory();}

    @Override
    protected boolean enableBackgroundAudio() {
        return true;
    }

    @Override
    public String getVodUrl(iVODHolder vod)
    {
        if (vod instanceof VODCategory)
            return vod.getUrl();

        return super.getVodUrl(vod);
    }
}
