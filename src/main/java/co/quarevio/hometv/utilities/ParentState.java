/*
 * Four plain states, VISIBLE, HIDDEN, LOCKED and UNKOWN, with no behaviour attached.
 */
package co.quarevio.hometv.utilities;

public enum ParentState {
	VISIBLE, HIDDEN, LOCKED, UNKOWN
}
