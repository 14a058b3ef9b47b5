/*
 * Declares an empty class with no fields, methods or annotations.
 */
package co.quarevio.hometv.rest.xml;

public class VODCatchupEnabled {

}
