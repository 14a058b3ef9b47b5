/*
 * Animation actions and expansion states shared by the expandable layouts.
 */
package co.quarevio.hometv.widget.base;

public interface Expansion {
    enum Action {
        EXPAND, SHRINK
    }

    enum State {
        NORMAL(0), EXPANDED(1), EXPANDING(2), SHRINKING(3);
        private int value;

        State(int value) {
        }
    }
}
