/*
 * Horizontal trail of category labels kept in step with a stack of Holder entries; each added
 * category becomes the active label, separated from the previous one by an arrow. Clicking an
 * earlier label notifies the listener, removes every view after it and pops later entries,
 * resetting their data. backPress and restart reuse that click path, so a listener must be set
 * first.
 */
package co.quarevio.hometv.vod;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.R;

import java.util.Stack;

public class VODBreadcrumbs extends LinearLayout {
    /**
     * Stack order matches child order: the bottom is the first label and the top is the active
     * one.
     */
    private Stack<Holder> mStack = new Stack<>();
    LayoutParams params, imageParams;
    View.OnClickListener onClickListener;

    public VODBreadcrumbs(Context context) {
        super(context);
        init();
    }

    public VODBreadcrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODBreadcrumbs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);

        params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        imageParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        imageParams.setMargins(
                (int) getResources().getDimension(R.dimen.vod_breadcrumbs_margin),
                0,
                (int) getResources().getDimension(R.dimen.vod_breadcrumbs_margin),
                0);
    }

    public void addBreadcrumb(iVODHolder category) {
        addBreadcrumb(category, false);
    }

    /**
     * With activeItemOnly true, no arrow is drawn even when labels exist, but the entry is still
     * pushed; all older labels are set back to the default color.
     */
    public void addBreadcrumb(iVODHolder category, boolean activeItemOnly) {
        if (category == null)
            return;

        // If we are not starting a new breadcrumb we add an arrow image
        if (activeItemOnly == false && mStack.size() > 0)
            addView(getArrow(), imageParams);

        int defaultColor = getResources().getColor(R.color.vod_breadcrumbs_color);
        int activeColor = getResources().getColor(R.color.vod_breadcrumbs_color_active);

        for (Holder holder : mStack)
            holder.tv.setTextColor(defaultColor);

        final TextView breadcrumb = new TextView(getContext());
        breadcrumb.setTextColor(activeColor);
        breadcrumb.setText(category.getName());
        breadcrumb.setAllCaps(true);
        breadcrumb.setTextSize(15f);
        breadcrumb.setTag(category);
        breadcrumb.setGravity(Gravity.CENTER);
        addView(breadcrumb, params);

        Log.d("VOD_ACTIVITY", category.getName() + " add");
        mStack.push(new Holder(category, breadcrumb));

        breadcrumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicking the label already on top does nothing, so the listener fires only for a
                // real step back.
                if (mStack != null && mStack.size() > 0 && mStack.peek().tv == v) {
                    return;
                }

                onClickListener.onClick(v);

                ((TextView) v).setTextColor(Color.parseColor("#ffffff"));

                // Labels and arrows alternate: with A, B, C at indices 0, 2 and 4, clicking B
                // removes 5 − 2 − 1 = 2 views, the arrow and C.
                int indexOfChild = indexOfChild(v);
                removeViewsInLayout(indexOfChild + 1, getChildCount() - indexOfChild - 1);
                postInvalidate();

                int indexOfBreadCrumb = mStack.size();

                for (Holder holder : mStack) {
                    if (v == holder.tv) {
                        indexOfBreadCrumb = mStack.indexOf(holder);
                        break;
                    }
                }

                // B is at stack index 1, so entries are popped while 2 < size: C is popped and
                // reset, leaving [A, B]; an unmatched view leaves the index at size, so nothing is
                // popped.
                while (indexOfBreadCrumb + 1 < mStack.size()) {
                    Holder holder = mStack.pop();
                    holder.holder.resetData();
                }
            }
        });
    }

    public void addOnItemClickListener(final OnClickListener clickListener) {
        onClickListener = clickListener;
    }

    private ImageView getArrow() {
        ImageView image = new ImageView(getContext());
        image.setImageResource(R.drawable.vod_breadcrumbs_arrow);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return image;
    }

    /**
     * The parent must be a HorizontalScrollView; after the relayout, scrolling fully right brings
     * the newest label into view.
     */
    public void scrollParent() {
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        getParent().requestLayout();
        VODBreadcrumbs.this.requestLayout();

        ((HorizontalScrollView) getParent()).fullScroll(View.FOCUS_RIGHT);

    }

    /**
     * When at most one entry remains, this returns false and empties the stack without removing
     * views; otherwise it clicks the label below the top, e.g. B in [A, B, C].
     */
    public boolean backPress() {
        if (mStack == null || mStack.size() <= 1) {
            mStack = new Stack<>();
            return false;
        } else {
            mStack.get(mStack.size() - 2).tv.performClick();
            return true;
        }
    }

    /**
     * Pops and resets every entry above the root but leaves their labels and arrows on screen.
     */
    public void emptyStack() {
        if (mStack != null) {
            while (1 < mStack.size()) {
                Holder holder = mStack.pop();
                holder.holder.resetData();
            }
        }
    }

    /**
     * Clicks the root label; if the root is the only entry, the click handler returns at once.
     */
    public void restart() {
        if (mStack != null && mStack.size() > 0) {
            mStack.get(0).tv.performClick();
        }
    }
}
