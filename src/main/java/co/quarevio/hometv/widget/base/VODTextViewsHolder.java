/*
 * Builds a row of VODTextView labels from iVODHolder entries, hidden until the first entry is
 * added. Tags are single-line and each is followed by a thin white separator. Tapping any label
 * asks the host VODActivity to open that entry. Only labels, not separators, are tracked, so
 * setColors and setTextSize restyle the labels added so far.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.vod.iVODHolder;

import java.util.ArrayList;

public class VODTextViewsHolder extends LinearLayout {

    private ArrayList<VODTextView> textViews = new ArrayList<VODTextView>();

    public VODTextViewsHolder(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public VODTextViewsHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);

    }

    public VODTextViewsHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVisibility(View.GONE);
    }

    public void addData(final iVODHolder holder, final VODTextView.Type type) {
        addData(holder,type,false);
    }
    /**
     * fillWidth applies only to tags: zero width with weight 1 splits the row equally, so three
     * tags each get a third; otherwise a tag is as wide as its text.
     */
    public void addData(final iVODHolder holder, final VODTextView.Type type, boolean fillWidth) {
        setVisibility(View.VISIBLE);
        final VODTextView tv = new VODTextView(getContext(), holder.getName(), type);
        if (type == VODTextView.Type.TAG) {
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            if(fillWidth){
                addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }else {
                addView(tv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // thin white separator after each tag
            View v = new View(getContext());
            v.setBackgroundResource(R.color.white);
            // One pixel wide and as tall as the row, with a right margin of a sixth of tag_height
            // before the next label.
            LayoutParams separatorParams = new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            separatorParams.rightMargin = ((int) getResources().getDimension(R.dimen.tag_height))/6;
            addView(v, separatorParams);
        } else {
            addView(tv);
        }
        textViews.add(tv);
        // A sixth of tag_height is also added as right padding on every label, tag or not.
        tv.setPadding(0,0, ((int) getResources().getDimension(R.dimen.tag_height))/6,0);
        // The click needs the context to be a VODActivity; any other host makes the cast throw
        // ClassCastException.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (tv.getType()) {
                    case ACTOR:
                        break;
                }
                ((VODActivity) getContext()).setVOD(holder);
            }
        });
    }


    /**
     * clear also hides the row, while clearViews empties it but keeps its visibility, so an
     * emptied row can stay visible.
     */
    public void clear() {
        removeAllViews();
        textViews = new ArrayList<VODTextView>();
        setVisibility(View.GONE);
    }
    public void clearViews() {
        removeAllViews();
        textViews = new ArrayList<VODTextView>();
    }


    public void setColors(String colorString) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, before
        // any label changes.
        int color = Color.parseColor(colorString);
        for (VODTextView v : textViews) {
            v.setTextColor(color);
        }
    }


    /**
     * Size is in scaled pixels; labels added afterwards keep VODTextView's default size.
     */
    public void setTextSize(int size) {
        for (VODTextView v : textViews) {
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
