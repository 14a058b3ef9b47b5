/*
 * Channel.isAdultChannel treats this flag as adult only when it equals "1".
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;

class ContentAudiance {

    @Element(name = "adult", required = false)
    public String isAdult;
    
}
