/*
 * Maps one favorite_channel element to its required numeric id.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "favorite_channel", strict = false)
public class FavoriteChannel {

    @Element
    public long id;
}
