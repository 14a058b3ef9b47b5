/*
 * Pairs a VOD holder with the breadcrumb TextView that displays it.
 */
package co.quarevio.hometv.vod;

import android.widget.TextView;

class Holder {
    public iVODHolder holder;
    public TextView tv;

    Holder(iVODHolder holder, TextView tv) {
        this.holder = holder;
        this.tv = tv;
    }
}
