/*
 * Callback that a Synchronizer calls, passing itself, when its countdown reaches zero.
 */
package co.quarevio.hometv.utilities;

public interface SynchronizationObserver {

	void onSynced(Synchronizer synchronizer);
}
