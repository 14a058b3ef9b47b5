/*
 * Holds one error text, fixed when the object is created.
 */
package co.quarevio.hometv.player;

public class ErrorDescription {
    public final String description;

    public ErrorDescription(String description) {
        this.description = description;
    }
}
