package co.quarevio.hometv.utilities;

/**
 * Receives data that is obtained asynchronously.
 */
public interface DataCallback<T> {

    void onDataObtained(T data);
}
