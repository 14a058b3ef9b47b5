package co.quarevio.hometv.utilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A streaming bitrate offered by the backend, e.g.
 * {@code <bitrate><id>1</id><name>SD</name><value>1500</value></bitrate>} (value in kbps).
 */
@Root(name = "bitrate", strict = false)
public class Bitrate {

    @Element(name = "id", required = false)
    long id;

    @Element(name = "name", required = false)
    String name;

    @Element(name = "value", required = false)
    long value;
}
