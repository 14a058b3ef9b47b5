/*
 * Maps one reminder: ids, title, category, cover image and start and stop times. The constructor
 * used during parsing converts the start and stop text into Unix seconds, giving -1 when a value
 * does not parse. The channelLogoUrl and programme fields lie outside the mapping.
 */
package co.quarevio.hometv.rest.xml;

import android.util.Log;

import co.quarevio.hometv.model.ProgrammeItem;

import java.text.SimpleDateFormat;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Reminder {

    @Element(required = false, name = "description")
    public String description;

    @Element
    public long id;

    /**
     * Boxed with a default of 0, which stays when channel_id is absent.
     */
    @Element(name = "channel_id", required = false)
    public Long channelId = Long.valueOf(0);

    @Element(name = "programe_id", required = false)
    public long programmeId;

    @Element(required = false)
    public String title;

    @Element(required = false)
    public String category;

    @Element(name = "start")
    private String startTimestamp;

    public long start;

    @Element(name = "stop")
    private String stopTimestamp;

    public long stop;

    @Element(name = "icon")
    public String coverImageUrl;

    public String channelLogoUrl;

    public ProgrammeItem programme;

    public Reminder(@Element(name = "start") String start,
                    @Element(name = "stop") String stop) {
        this.start = parsePhpDate(start);
        this.stop = parsePhpDate(stop);
    }

    /**
     * Reads yyyy-MM-dd HH:mm:ss in the device's default time zone and divides the milliseconds by
     * 1000, dropping any remainder; a parse error or null input is logged and gives -1.
     */
    private long parsePhpDate(String phpDate) {

        long time = -1;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            time = simpleDateFormat.parse(phpDate).getTime()/1000;//UnixTime
        } catch (Exception e) {
            Log.d("DateParser", "Error parsing reminder timestamp: " + e.toString());
        }

        return time;
    }
}
