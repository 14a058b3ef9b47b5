/*
 * Contract for parsed list responses: the deserialized class exposes its items.
 */
package co.quarevio.hometv.rest.response;

import java.util.List;

public interface Response<T> {
	List<T> getData();
}
