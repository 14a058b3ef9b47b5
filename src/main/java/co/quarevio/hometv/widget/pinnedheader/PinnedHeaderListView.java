/*
 * Keeps the header of the top row's section drawn over the list, and lets the next section's
 * header push it upward as it scrolls in. Each constructor makes the list its own scroll listener,
 * while a caller's listener is only stored and fed the same events. On each scroll the list
 * fetches the header view from the SectionedBaseAdapter, measures it, lays it out and gives it an
 * offset. dispatchDraw applies that offset when it paints the header over the children. An adapter
 * of any other kind gets no pinned header.
 */
package co.quarevio.hometv.widget.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import co.quarevio.hometv.widget.PullToRefreshListView;

public class PinnedHeaderListView extends PullToRefreshListView implements AbsListView.OnScrollListener {
    private SectionedBaseAdapter mAdapter;
    private AbsListView.OnScrollListener mOnScrollListener;
    private View mPinnedHeader;
    private int mPinnedOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        // The super call is needed because the override below only stores a listener, so without
        // it this list would get no scroll events.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Dropping the cached header stops a view made by the old adapter from being reused for
        // the new one.
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        mPinnedHeader = null;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null)
            mOnScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null)
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // positions in the adapter, without the list's own header rows
        int first = firstVisibleItem - getHeaderViewsCount();
        if (mAdapter == null || first < 0 || first >= mAdapter.getCount()) {
            mPinnedHeader = null;
            return;
        }
        // The previous header goes in as convertView, so the adapter can reuse it rather than
        // build a new one on every scroll.
        mPinnedHeader = mAdapter.getSectionHeaderView(mAdapter.getSectionForPosition(first), mPinnedHeader, this);
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), mPinnedHeader.getMeasuredHeight());

        mPinnedOffset = 0;
        for (int i = 1; i < visibleItemCount && first + i < mAdapter.getCount(); i++) {
            if (mAdapter.isSectionHeader(first + i)) {
                // The offset is how far the next header overlaps the pinned one. A pinned height
                // of 40 and a next header top of 25 give -15, while a top at 40 or more leaves 0.
                mPinnedOffset = Math.min(0, getChildAt(i).getTop() - mPinnedHeader.getMeasuredHeight());
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedHeader == null)
            return;
        int saved = canvas.save();
        canvas.translate(0, mPinnedOffset);
        canvas.clipRect(0, 0, getWidth(), mPinnedHeader.getMeasuredHeight());
        mPinnedHeader.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
