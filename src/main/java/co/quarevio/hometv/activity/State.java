/*
 * Lists four activity lifecycle states: created, running, paused and stopped.
 */
package co.quarevio.hometv.activity;

public enum State {
	CREATED, RUNNING, PAUSED, STOPPED
}
