/*
 * Tab strip built on SelectorMenu that shows the selected child at full opacity and dims the
 * previous selection to half opacity whenever the selection changes.
 */
package co.quarevio.hometv.davor.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import co.quarevio.hometv.widget.base.SelectorMenu;

public class TabSelectorMenu extends SelectorMenu {
   public TabSelectorMenu(Context context) {
      super(context);
   }

   public TabSelectorMenu(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public TabSelectorMenu(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();

      // fix initial selection
      if (mSelected != null) {
         mSelected.setAlpha(1.0f);
      }
   }

   protected boolean select(int index) {
      // The old selection is captured before super.select replaces mSelected; when the base class
      // rejects the index, no alpha changes happen.
      View sel = (mSelected != null) ? mSelected : null;

      if (!super.select(index))
         return false;

      mSelected.setAlpha(1.0f);
      if (sel != null && sel != mSelected)
         sel.setAlpha(0.5f);

      return true;
   }
}
