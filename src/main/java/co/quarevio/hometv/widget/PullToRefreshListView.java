/*
 * ListView with a text header above the first row. The header grows as the user drags down from
 * the top and starts a refresh when released past a threshold. onTouchEvent drives three states:
 * PULL_TO_REFRESH while the pull is short, RELEASE_TO_REFRESH past the threshold, and REFRESHING
 * from release until the owner calls onRefreshComplete. The header's height follows the pull, and
 * setState keeps its text matched to the state. While refreshing, touches go straight to the list
 * and item clicks are suppressed.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private enum State {
        PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /**
     * The finger must move 1.7 px for each pixel of header height.
     */
    private static final float PULL_RESISTANCE = 1.7f;
    /**
     * Header height at which a release refreshes. At density 2 this is 96 px, reached by a 164 px
     * drag (164 / 1.7 = 96.4, truncated to 96).
     */
    private static final int REFRESH_HEIGHT_DP = 48;

    private TextView mHeader;
    private int mRefreshHeight;
    private State mState = State.PULL_TO_REFRESH;
    /**
     * -1 means no pull is being tracked in the current gesture.
     */
    private float mPullStartY = -1;
    private String mTextPullToRefresh = "Pull to refresh";
    private String mTextReleaseToRefresh = "Release to refresh";
    private String mTextRefreshing = "Loading...";
    private OnRefreshListener mOnRefreshListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public PullToRefreshListView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRefreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);
        mHeader = new TextView(getContext());
        mHeader.setGravity(Gravity.CENTER);
        // Runs before the header has layout params, so it gets list params of height 0 and starts
        // hidden.
        setHeaderHeight(0);
        // Added with no data and not selectable.
        addHeaderView(mHeader, null, false);
        // The overridden setOnItemClickListener only stores the caller's listener, so the real one
        // is installed through super and forwards to it.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are dropped while refreshing. Positions are shifted past the header
                // views, so with one header the first data row is reported as 0.
                if (mOnItemClickListener != null && mState != State.REFRESHING)
                    mOnItemClickListener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setTextPullToRefresh(String text) {
        mTextPullToRefresh = text;
        // Re-applying the current state shows the new text at once when that state is on screen.
        setState(mState);
    }

    public void setTextReleaseToRefresh(String text) {
        mTextReleaseToRefresh = text;
        setState(mState);
    }

    public void setTextRefreshing(String text) {
        mTextRefreshing = text;
        setState(mState);
    }

    /**
     * Hides the header again once the listener has loaded its data.
     */
    public void onRefreshComplete() {
        setState(State.PULL_TO_REFRESH);
        setHeaderHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a refresh listener the view acts as a plain ListView.
        if (mOnRefreshListener == null || mState == State.REFRESHING)
            return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can start only from a gesture that begins with the list at its top.
                mPullStartY = isAtTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that scrolls the list up to its top starts the pull from that point.
                if (mPullStartY < 0 && isAtTop())
                    mPullStartY = event.getY();
                int pull = mPullStartY < 0 ? 0 : (int) ((event.getY() - mPullStartY) / PULL_RESISTANCE);
                if (pull > 0 && isAtTop()) {
                    setHeaderHeight(pull);
                    setState(pull >= mRefreshHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                // Moving back up, or leaving the top, collapses the header.
                if (mHeader.getLayoutParams().height > 0)
                    setHeaderHeight(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPullStartY = -1;
                if (mHeader.getLayoutParams().height > 0) {
                    // the gesture was a pull, not a tap on an item
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    if (mState == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                        // The header holds at the threshold height, showing the refreshing text,
                        // until onRefreshComplete.
                        setHeaderHeight(mRefreshHeight);
                        mOnRefreshListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isAtTop() {
        // An empty list counts as being at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void setState(State state) {
        mState = state;
        mHeader.setText(state == State.REFRESHING ? mTextRefreshing
                : state == State.RELEASE_TO_REFRESH ? mTextReleaseToRefresh : mTextPullToRefresh);
    }

    private void setHeaderHeight(int height) {
        // in place: new params would lose the list's header view type, and the header would be recycled as a row
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        // Only the first call, from init, has to create params.
        if (params == null)
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        params.height = height;
        mHeader.setLayoutParams(params);
    }
}
