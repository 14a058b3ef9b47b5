/*
 * Binds a catch-up response whose optional catchup element carries start, stop, epg_program_id and
 * channel_id attributes. It also carries an optional streaming URL, title and description. The
 * start and stop times are text in "yyyy-MM-dd HH:mm:ss" form and are parsed either to Date
 * objects or to epoch seconds.
 */
package co.quarevio.hometv.rest.xml;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class CatchupResponse
{
    @Element(name="catchup", required=false)
    public Catchup catchup;

    /**
     * Returns null when either the catchup element or its streaming_url is absent, so callers need
     * only one null check.
     */
    public String getStreamingUrl()
    {
        if (catchup != null && catchup.streamingUrl != null)
        {
            return catchup.streamingUrl;
        }
        else
        {
            return null;
        }
    }

    /**
     * The four attributes lack required=false, so Simple XML rejects a catchup element that is
     * missing any of them.
     */
    public static class Catchup
    {
        @Attribute(name="start")
        public String start;

        @Attribute(name="epg_program_id")
        public String epg_program_id;

        @Attribute(name="channel_id")
        public String channel_id;

        @Attribute(name="stop")
        public String stop;

        @Element(name="streaming_url", required=false)
        public String streamingUrl;

        @Element(name="title", required=false)
        public String title;

        @Element(name="description", required=false)
        public String description;

        /**
         * Returns null for a missing start, and also for unparseable text after printing the stack
         * trace. A new formatter is made on each call, so no formatter is shared between threads.
         */
        public Date getStartTime()
        {
            if (start == null)
            {
                return null;
            }
            Date date;
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try
            {
                date = displayDateFormat.parse(start);
            }
            catch (Exception e)
            {
                date = null;
                e.printStackTrace();
            }

            return date;
        }

        /** GMT (UTC) seconds **/
        public long getStartLong()
        {
            return getUTCTime(start);
        }

        /** GMT (UTC) seconds **/
        public long getStopLong()
        {
            return getUTCTime(stop);
        }

        /**
         * Milliseconds are divided by 1000 with truncation, so 1500 ms becomes 1. A ParseException
         * gives -1, which callers must treat as meaning no time.
         */
        protected long getUTCTime(String time)
        {
            long utcTime;

            DateFormat format;
            Date date;
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try
            {
                date = format.parse(time);
                utcTime = date.getTime() / 1000; // millis to seconds
            }
            catch (ParseException e)
            {
                utcTime = -1;
            }

            return utcTime;
        }

        /**
         * Mirrors getStartTime for the stop attribute: null when stop is missing or cannot be
         * parsed.
         */
        public Date getStopTime()
        {
            if (stop == null)
            {
                return null;
            }

            Date date;
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try
            {
                date = displayDateFormat.parse(stop);
            }
            catch (Exception e)
            {
                date = null;
                e.printStackTrace();
            }

            return date;
        }

    }
}
