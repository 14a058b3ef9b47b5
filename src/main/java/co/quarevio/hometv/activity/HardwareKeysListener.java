/*
 * Callbacks for back, long back, menu and search hardware keys, each returning a boolean.
 */
package co.quarevio.hometv.activity;

interface HardwareKeysListener {

    boolean onBackKeyPressed();

    boolean onBackKeyHold();

    boolean onMenuKeyPressed();

    boolean onSearchKeyPressed();
}
