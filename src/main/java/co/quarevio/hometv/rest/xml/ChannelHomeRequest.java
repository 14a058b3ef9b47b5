/*
 * Serializes a "request" root with four required elements: dm, id, number and name. The long/int
 * constructor turns the numbers into text, so id 42 and number 7 become "42" and "7". The other
 * constructor stores its strings as given.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class ChannelHomeRequest
{
    @Element(name = "dm")
    private String deliveryMethod;

    @Element(name = "id")
    private String channelId;

    @Element(name = "number")
    private String channelNumber;

    @Element(name = "name")
    private String channelName;

    public ChannelHomeRequest(String deliveryMethod, String channelId, String channelNumber, String channelName)
    {
        this.deliveryMethod = deliveryMethod;
        this.channelId = channelId;
        this.channelNumber = channelNumber;
        this.channelName = channelName;
    }

    public ChannelHomeRequest(String _deliverymethod, long _id, int _number, String _name)
    {
        deliveryMethod = _deliverymethod;
        channelId = String.valueOf(_id);
        channelNumber = String.valueOf(_number);
        channelName = _name;
    }
}
