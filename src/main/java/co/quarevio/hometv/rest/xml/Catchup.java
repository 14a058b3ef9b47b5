/*
 * Per-channel catch-up settings. Channel treats enabled == 1 as on, and only then returns duration
 * and durationUnit; missing int elements stay 0.
 */
package co.quarevio.hometv.rest.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Catchup implements Serializable
{

    @Element(name="duration", required=false)
    public int duration;

    @Element(name="duration_unit", required=false)
    public String durationUnit;

    @Element(name="enabled", required=false)
    public int enabled;
    
}
