/*
 * A white, vertically centred label with a Type for credits, people or tags; tags get 14 sp text
 * and all others 16 sp, with a minimum height of the tag_height dimension.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import co.quarevio.hometv.R;

public class VODTextView extends TextView {

    private Type mType;

    public enum Type {
        CREDIT, ACTOR, WRITER, DIRECTOR, PRODUCER, RECORDING_ARTIST, STUDIO_DISPLAY, AUTHOR, EDITOR, TAG
    }

    public VODTextView(Context context, String name, Type type) {
        super(context);
        setData(name, type);
        init();
    }

    public VODTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTextColor(getResources().getColor(R.color.white));
        // Only the (context, name, type) constructor sets mType before init; the inflation
        // constructors leave it null and get 16 sp, and a later setData does not change the size.
        if (mType == Type.TAG)
            setTextSize(14);
        else
            setTextSize(16);
        setMinHeight((int) getResources().getDimension(R.dimen.tag_height));
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setData(String text, Type type) {
        setText(text);
        mType = type;
    }

    public Type getType() {
        return mType;
    }

}
