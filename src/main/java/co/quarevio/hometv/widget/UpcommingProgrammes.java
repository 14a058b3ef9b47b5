/*
 * A vertical LinearLayout for upcoming programmes; each constructor keeps the context and sets
 * vertical orientation after the superclass has read its attributes, so an orientation given in
 * XML is replaced.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UpcommingProgrammes extends LinearLayout {
    private Context mContext;

    public UpcommingProgrammes(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        mContext = ctx;
        setOrientation(LinearLayout.VERTICAL);
    }

    public UpcommingProgrammes(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        setOrientation(LinearLayout.VERTICAL);
    }

    public UpcommingProgrammes(Context ctx) {
        super(ctx);
        mContext = ctx;
        setOrientation(LinearLayout.VERTICAL);
    }
}
