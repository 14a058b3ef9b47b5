package co.quarevio.hometv.utilities;

/**
 * Notified when a {@link Synchronizer} has counted down to zero.
 */
public interface SynchronizationObserver {

    void onSynced(Synchronizer synchronizer);
}
