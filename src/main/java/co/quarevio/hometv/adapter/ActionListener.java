/*
 * Callback pair for a view's press-down and release events.
 */
package co.quarevio.hometv.adapter;

import android.view.View;

interface ActionListener {
   void onActionDown(View v);

   void onActionUp(View v);
}
