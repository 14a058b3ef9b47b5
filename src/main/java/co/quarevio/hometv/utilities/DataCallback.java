/*
 * Callback that receives one result of type T.
 */
package co.quarevio.hometv.utilities;

public interface DataCallback<T> {

	void onDataObtained(T data);
}
