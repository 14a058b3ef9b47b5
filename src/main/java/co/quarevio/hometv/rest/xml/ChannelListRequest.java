/*
 * Adds a required source_format element to the channel request. Each constructor passes the first
 * four values to the matching ChannelHomeRequest constructor, then stores the format.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;

public class ChannelListRequest extends ChannelHomeRequest
{
	@Element(name = "source_format")
	private String sourceFormat;

	public ChannelListRequest(String _deliverymethod, String _id, String _number, String _name, String _sourceformat)
	{
		super(_deliverymethod, _id, _number, _name);
		sourceFormat = _sourceformat;
	}

	public ChannelListRequest(String _deliverymethod, long _id, int _number, String _name, String _sourceformat)
	{
		super(_deliverymethod, _id, _number, _name);
		sourceFormat = _sourceformat;
	}
}
