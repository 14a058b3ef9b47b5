/*
 * A RelativeLayout whose three constructors cover creation from code and from XML attributes and
 * styles, each ending in an init method that does nothing.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class TileView extends RelativeLayout {

  public TileView(Context context) {
    super(context);
    init();
  }

  public TileView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TileView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }


  private void init() {
  }
}
