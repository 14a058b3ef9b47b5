/*
 * Declares two callbacks, each receiving the View added or removed.
 */
package co.quarevio.hometv.widget.base;

import android.view.View;

interface ViewObserver {
    void onViewAdded(View view);
    void onViewRemoved(View view);
}
