package co.quarevio.hometv.utilities;

/**
 * Parental-control state of a channel or programme.
 */
public enum ParentState {
    VISIBLE, HIDDEN, LOCKED, UNKOWN
}
