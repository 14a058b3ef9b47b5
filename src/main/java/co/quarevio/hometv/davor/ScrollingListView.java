/*
 * A ListView that pads its rows with placeholder headers and footers and snaps to whole rows when
 * scrolling stops. It also stacks overlay panels in its parent RelativeLayout over a fixed slot
 * two rows high. init reads every size from SetupElements, adds the padding rows and installs the
 * scroll listener. onAttachedToWindow builds the overlays and captures their views and layout
 * params, which the listener then reads on every scroll event. On each scroll the listener finds
 * how far into the current row the list has moved and picks the child under the slot. It reads
 * that child's tag as an adapter index and copies the item's title, times, icon and progress into
 * the top panel, fading the panels and sliding their text by margins. Overscroll and fading edges
 * are turned off.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.Drawer;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ScrollingListView extends ListView {
    private static final String TAG = "ScrollingListView";
    public MyListAdapter adapter;
    /**
     * Holds the last value returned by computeVerticalScrollOffset, which refreshes it on every
     * call.
     */
    private int mScrollY = 0;
    private SetupElements elements;
    private int itemsOnScreen;
    private int listViewHeight;
    /**
     * The scroll offset modulo 100, from 0 to 99: how far into the current row the list has moved.
     * Values up to 50 snap back to mFirstVisible when scrolling stops, and 51 or more snap forward
     * one row.
     */
    private int mChange = 0;
    private ScrollingListView.ScrollListener mScrollListener;
    private int itemHeight;
    private int fromBottom;
    private int fromTop;
    /**
     * Starts at 100 so the first onScroll lowers it, then keeps the smallest visibleItemCount
     * seen. A larger count than this means an extra partial row is showing.
     */
    private int mMinVisible = 100;
    private int mFirstVisible;
    private int oldChange = 0;
    private int changeNum;
    private RelativeLayout listHolder;
    private View gradientTop;
    private View gradientBottom;
    private LayoutInflater vi;
    private TextView text;
    private TextView end;
    private TextView start;
    private ArrayList items;
    private View nowItem;
    private MyListItem myListItem;
    private MyListItem myListItemNext;
    private SimpleDraweeView image;
    private View overlayTransparency, bottomOverlay, topOverlay, overlayGradient;
    private ProgressIndicator progress, progressBottom;
    private SimpleDraweeView imageBottom;
    private TextView textBottom;
    private TextView endBottom;
    private TextView startBottom;
    private int marginText, leftPadding, imagePadding;
    private AbsListView.LayoutParams params;
    /**
     * Set true when the scroll state goes idle. While it is true, onScroll leaves child heights,
     * panel alpha and text layout params alone, because the idle branch has already reset them.
     */
    private boolean isIdle = false, scrollUp = false;
    private boolean firstBuild = true, swiping = false;
    private int overlayHeight, gradientHeight;
    /**
     * Index among the visible children of the row under the overlay slot, before the adjustment
     * made in onScroll.
     */
    private int oldWeight, animationPercentage, overlayed;
    private LinearLayout.LayoutParams textParamsTop, endParamsTop, startParamsTop, textParamsBottom, endParamsBottom, startParamsBottom;
    private View oldItem;
    private float percentTop, percentBottom, firstX;
    /**
     * next is +1, -1 or 0, the step from the current adapter item to the neighbour being crossed;
     * percentA and percentB split the animation window between the top and bottom panels.
     */
    private int percentA, percentB, marginTop, marginBottom, next;
    private int currentProgram;
    private OnClickListener overlayClickHandler;
    private OnTouchListener overlayTouchHandler;
    private Context mContext;
    private ScrollingListView MyListView;
    private ScreenInfo info;

    /**
     * Each constructor builds SetupElements before init, because init reads every size and count
     * from it.
     */
    public ScrollingListView(Context context) {
        super(context);
        mContext = context;
        elements = new SetupElements(mContext);

        init();
    }

    public ScrollingListView(Context context, AttributeSet atts) {
        super(context, atts);
        mContext = context;
        elements = new SetupElements(mContext);

        init();
    }

    public ScrollingListView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        mContext = context;
        elements = new SetupElements(mContext);

        init();
    }

    /**
     * Caches the layout numbers, adds up to four header and four footer placeholders, and installs
     * the scroll listener that drives the overlay.
     */
    public void init() {
        vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemHeight = elements.getElementHeight();
        itemsOnScreen = elements.getNumberOfElements();
        listViewHeight = elements.getListViewHeight();
        fromBottom = elements.getNumberFromBottom();
        fromTop = elements.getNumberFromTop();
        changeNum = elements.getChangeNum();
        marginText = elements.getMarginText();
        leftPadding = elements.getLeftPadding();
        imagePadding = elements.getImagePadding();
        // Halved because the window is symmetric around 50. For example, a configured 20 gives 10,
        // so the window covers mChange 41 to 60.
        animationPercentage = elements.getAnimationPercentage() / 2;
        // The overlay slot is two rows tall, and each edge gradient is half a row.
        overlayHeight = itemHeight * 2;
        gradientHeight = itemHeight / 2;

        // Only eight placeholders exist, so a fromTop or fromBottom above 4 still adds just four
        // rows. Header rows shift adapter positions, which is why onScroll adds fromTop to a row's
        // tag.
        View view1 = new View(mContext);
        view1.setBackgroundResource(R.drawable.selected_60);

        View view2 = new View(mContext);
        view2.setBackgroundResource(R.drawable.selected_60);

        View view3 = new View(mContext);
        view3.setBackgroundResource(R.drawable.selected_60);

        View view4 = new View(mContext);
        view4.setBackgroundResource(R.drawable.selected_60);

        View view5 = new View(mContext);
        view5.setBackgroundResource(R.drawable.selected_60);

        View view6 = new View(mContext);
        view6.setBackgroundResource(R.drawable.selected_60);

        View view7 = new View(mContext);
        view7.setBackgroundResource(R.drawable.selected_60);

        View view8 = new View(mContext);
        view8.setBackgroundResource(R.drawable.selected_60);

        if (fromTop > 0) {
            addHeaderView(view1);
        }

        if (fromTop > 1) {
            addHeaderView(view2);
        }

        if (fromTop > 2) {
            addHeaderView(view3);
        }

        if (fromTop > 3) {
            addHeaderView(view4);
        }

        if (fromBottom > 0) {
            addFooterView(view5);
        }

        if (fromBottom > 1) {
            addFooterView(view6);
        }

        if (fromBottom > 2) {
            addFooterView(view7);
        }

        if (fromBottom > 3) {
            addFooterView(view8);
        }

        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Drawer.restartTimer is called on every state change, whether scrolling starts or
                // stops.
                Drawer.restartTimer();
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isIdle = false;
                } else {
                    // For example, mChange 30 reselects mFirstVisible at offset 0, and mChange 70
                    // selects mFirstVisible + 1.
                    oldChange = mChange;
                    // snap to the nearest whole item once scrolling stops
                    if (mChange < 51)
                        ScrollingListView.this.setSelectionFromTop(mFirstVisible, 0);
                    else
                        ScrollingListView.this.setSelectionFromTop(mFirstVisible + 1, 0);
                    isIdle = true;

                    // Hides the bottom panel and gradient and shows the top panel fully. These
                    // fields are only set in onAttachedToWindow, so this branch relies on
                    // attachment having happened first.
                    bottomOverlay.setAlpha(0f);
                    topOverlay.setAlpha(1f);
                    overlayGradient.setAlpha(0f);
                    View item = nowItem;

                    // Replays the progress animation to the current item's weight each time
                    // scrolling settles, and records that weight so onScroll won't animate it
                    // again.
                    if (progress != null && myListItem != null) {
                        progress.animatePercent(myListItem.weight, 100);
                        oldWeight = myListItem.weight;
                    }

                    // Clears the text offsets left by the cross-fade so the top panel rests in its
                    // normal place; requestLayout then applies them.
                    startParamsTop.setMargins(0, 0, 0, 0);
                    endParamsTop.setMargins(0, 0, 0, 0);
                    textParamsTop.setMargins(0, 0, 0, 0);
                    text.setLayoutParams(textParamsTop);
                    start.setLayoutParams(startParamsTop);
                    end.setLayoutParams(endParamsTop);

                    requestLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                Log.d("LeftMenuProject", "first visible " + firstVisibleItem);
                if (mScrollListener != null) {
                    // External listeners receive the raw offset, not the modulo value.
                    mScrollListener.onScroll(computeVerticalScrollOffset());
                }
                mFirstVisible = firstVisibleItem;
                if (visibleItemCount < mMinVisible) {
                    mMinVisible = visibleItemCount;
                }

                // how far (in percent of an item) the list is scrolled past the first visible item
                mChange = computeVerticalScrollOffset() % 100;
                // n counts slots from the bottom of the visible children to the overlay row. For
                // example, with fromBottom 2 and 8 visible, mChange 30 gives n 4 and overlayed 4,
                // while mChange 0 or 70 gives n 3 and overlayed 5.
                int n;
                if (mChange < 51 && mChange != 0) {
                    n = fromBottom + 2;
                } else if (mChange == 0) {
                    n = fromBottom + 1;
                } else {
                    n = fromBottom + 1;
                }
                // With an extra partial row on screen in the first half of a row, the slot is one
                // child further up.
                if (mMinVisible < visibleItemCount && mChange < 51) {
                    n = fromBottom + 2;
                }
                overlayed = visibleItemCount - n;

                // While moving, every visible child goes back to one row height except the child
                // at visibleItemCount - fromBottom - 2, which becomes double height to match the
                // overlay. With 8 visible and fromBottom 2, that is child 4.
                if (!isIdle) {
                    for (int i = 0; i < visibleItemCount; i++) {
                        View child = getChildAt(i);
                        if (child != null) {
                            child.setAlpha(1);
                            params = (AbsListView.LayoutParams) child.getLayoutParams();
                            // temp is the single-row height even for a row that is already
                            // doubled. So the check below skips calling setLayoutParams again when
                            // the row is already double.
                            int temp = params.height > itemHeight ? params.height / 2 : params.height;
                            if (i == visibleItemCount - fromBottom - 2) {
                                if (params.height != temp * 2) {
                                    params.height = itemHeight * 2;
                                    child.setLayoutParams(params);
                                }
                            } else {
                                params.height = itemHeight;
                                child.setLayoutParams(params);
                            }
                        }
                    }
                }


                // Inside the window both panels cross-fade. With animationPercentage 10,
                // marginText 30 and mChange 45: next is 1, percentA is 16, percentB is 4,
                // marginTop is -10 and marginBottom is 40. The divisions run in double because
                // animationPercentage * 1.2 is a double.
                if (mChange > 50 - animationPercentage && mChange <= 50 + animationPercentage) {
                    if (!isIdle && bottomOverlay != null)
                        bottomOverlay.setAlpha(1);
                    if (!isIdle && overlayGradient != null)
                        overlayGradient.setAlpha(1);

                    if (mChange < 51) {
                        next = 1;
                        percentA = (51 + animationPercentage) - mChange;
                        percentB = (animationPercentage * 2) - percentA;
                        marginTop = -(int) ((percentB / (animationPercentage * 1.2)) * marginText);
                        marginBottom = (int) ((percentA / (animationPercentage * 1.2)) * marginText);
                    } else {
                        next = -1;
                        percentB = (51 + animationPercentage) - mChange;
                        percentA = (animationPercentage * 2) - percentB;
                        marginTop = (int) ((percentB / (animationPercentage * 1.2)) * marginText);
                        marginBottom = -(int) ((percentA / (animationPercentage * 1.2)) * marginText);
                    }
                } else {
                    // Outside the window only the top panel shows, fully opaque, with no offsets,
                    // and next 0 makes the neighbour lookup return the same item.
                    if (bottomOverlay != null)
                        bottomOverlay.setAlpha(0);
                    if (overlayGradient != null)
                        overlayGradient.setAlpha(0);
                    next = 0;
                    percentA = animationPercentage * 2;
                    percentB = 0;
                    marginTop = 0;
                    marginBottom = 0;
                }

                int overlayedIndex = overlayed;
                // Moves the pick one child down near the top of a row (below changeNum) or when
                // only the minimum row count is visible.
                if ((mChange > -1 && mChange < changeNum) || (mMinVisible == visibleItemCount)) {
                    overlayedIndex++;
                }
                View overlayedView = getChildAt(overlayedIndex);

                // These turn the split into alpha values from 0 to 1; for example, percentA 16 of
                // a window of 20 gives 0.8.
                percentTop = (float) (percentA / (animationPercentage * 2.));
                percentBottom = (percentB != 0) ? (float) (percentB / (animationPercentage * 2.)) : 0;

                // The null checks cover scroll events that come before onAttachedToWindow has
                // captured these params.
                if (startParamsBottom != null)
                    startParamsBottom.setMargins(0, marginBottom, 0, 0);
                if (endParamsBottom != null)
                    endParamsBottom.setMargins(0, marginBottom, 0, 0);
                if (textParamsBottom != null)
                    textParamsBottom.setMargins(0, marginBottom, 0, 0);
                if (startParamsTop != null)
                    startParamsTop.setMargins(0, marginTop, 0, 0);
                if (endParamsTop != null)
                    endParamsTop.setMargins(0, marginTop, 0, 0);
                if (textParamsTop != null)
                    textParamsTop.setMargins(0, marginTop, 0, 0);

                if (!isIdle && overlayGradient != null)
                    overlayGradient.setAlpha(percentBottom);

                // The slot child's tag is read as text and parsed as an int, so it must hold a
                // plain row index. A tag that isn't numeric would throw NumberFormatException.
                Object check = null;
                if (overlayedView != null) {
                    check = overlayedView.getTag();
                    nowItem = overlayedView;
                }

                if (check != null) {
                    int position = Integer.valueOf(check.toString()) + fromTop;
                    myListItem = (MyListItem) ScrollingListView.this.getAdapter().getItem(position);
                    myListItemNext = (MyListItem) ScrollingListView.this.getAdapter().getItem(position + next);
                }

                // myListItem keeps its last value when no tagged child is under the slot, so the
                // panel goes on showing the previous item.
                if (myListItem != null) {

                    if (text != null) {
                        // INVISIBLE rather than GONE keeps the title's space so the times and icon
                        // don't shift.
                        if (myListItem.hide)
                            text.setVisibility(View.INVISIBLE);
                        else
                            text.setVisibility(View.VISIBLE);

                        text.setText(myListItem.title);
                        // Params are only reapplied while moving; the idle branch sets them
                        // itself.
                        if (!isIdle)
                            text.setLayoutParams(textParamsTop);
                    }

                    if (image != null)
                        image.setImageURI(Uri.parse(myListItem.icon));


                    if (start != null) {
                        start.setText(myListItem.start);
                        if (!isIdle)
                            start.setLayoutParams(startParamsTop);
                    }

                    if (end != null) {
                        end.setText(myListItem.end);
                        if (!isIdle)
                            end.setLayoutParams(endParamsTop);
                    }

                    if (progress != null) {
                        // Animates only when the weight changes, so steady scrolling doesn't
                        // restart the bar on every event.
                        if (oldWeight != myListItem.weight) {
                            progress.animatePercent(myListItem.weight, 100);
                        }
                        oldWeight = myListItem.weight;

                        // Branding is reapplied on each event, because the catchup flag can differ
                        // from one item to the next.
                        progress.applyBrandingForProgressRemainingTime();
                        if (myListItem.isCatchupEnabled) {
                            progress.applyBrandingForCatchupChannels();
                        } else {
                            progress.applyBrandingForNonCatchupChannels();
                        }

                    }

                    if (!isIdle && topOverlay != null)
                        topOverlay.setAlpha(percentTop);
                }
            }
        });
    }

    /**
     * The parent must be a RelativeLayout, or the cast throws. Each attach creates fresh overlay
     * views and adds them to that parent.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        listHolder = (RelativeLayout) getParent();
        firstBuild = true;

        // A 1dp gap, used as the list's top margin and subtracted from the overlay's lift so the
        // two line up.
        int margin = Utilities.getUnitConverter(mContext).dp2px(1.f);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listViewHeight);
        params.setMargins(0, margin, 0, 0);
        this.setLayoutParams(params);

        gradientTop = new View(mContext);
        gradientBottom = new View(mContext);
        overlayTransparency = new View(mContext);
        overlayGradient = new View(mContext);

        // HRT keeps the plain View from above as overlayGradient, with no padding on any panel;
        // other types inflate a real gradient layout.
        if (App.getCurrentType() == App.Type.HRT) {
            bottomOverlay = vi.inflate(R.layout.hrt_overlay, null);
            topOverlay = vi.inflate(R.layout.hrt_overlay, null);
        } else {
            bottomOverlay = vi.inflate(R.layout.overlay, null);
            topOverlay = vi.inflate(R.layout.overlay, null);
            overlayGradient = vi.inflate(R.layout.bottom_overlay, null);

            bottomOverlay.setPadding(leftPadding, 0, leftPadding, 0);
            topOverlay.setPadding(leftPadding, 0, leftPadding, 0);
            overlayGradient.setPadding(leftPadding, 0, leftPadding, 0);
        }

        gradientTop.setBackgroundResource(R.drawable.gradient_top);
        gradientBottom.setBackgroundResource(R.drawable.gradient_bottom);

        topOverlay.setId(Utilities.generateViewId());
        bottomOverlay.setId(Utilities.generateViewId());

        // The touch handler is read only here, so setOverlayTouchHandler must be called before the
        // view is attached.
        topOverlay.setOnTouchListener(overlayTouchHandler);

        // The black layer and both panels share one params object: two rows high, pinned to the
        // bottom and raised itemHeight * fromBottom - margin. With itemHeight 60 and fromBottom 2,
        // that is 119 px.
        RelativeLayout.LayoutParams theParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, overlayHeight);
        theParams.setMargins(0, 0, 0, itemHeight * fromBottom - margin);
        theParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlayTransparency.setBackgroundColor(Color.parseColor("#000000"));
        listHolder.addView(overlayTransparency, theParams);
        listHolder.addView(bottomOverlay, theParams);
        // Views added later draw on top; topOverlay is added last and is also brought to the front
        // at the end.
        listHolder.addView(topOverlay, theParams);

        image = (SimpleDraweeView) topOverlay.findViewById(R.id.overlayed_image);
        if (App.getCurrentType() != App.Type.HRT)
            image.setPadding(0, imagePadding, 0, imagePadding);
        text = (TextView) topOverlay.findViewById(R.id.title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        start = (TextView) topOverlay.findViewById(R.id.channel_current_programme_start);
        start.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        end = (TextView) topOverlay.findViewById(R.id.channel_current_programme_end);
        end.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        progress = (ProgressIndicator) topOverlay.findViewById(R.id.channel_current_programme_progress);

        // The bottom panel never shows progress; only the top panel's bar is animated.
        progressBottom = (ProgressIndicator) bottomOverlay.findViewById(R.id.channel_current_programme_progress);
        progressBottom.setVisibility(View.INVISIBLE);

        imageBottom = (SimpleDraweeView) bottomOverlay.findViewById(R.id.overlayed_image);
        if (App.getCurrentType() != App.Type.HRT)
            imageBottom.setPadding(0, imagePadding, 0, imagePadding);
        textBottom = (TextView) bottomOverlay.findViewById(R.id.title);
        startBottom = (TextView) bottomOverlay.findViewById(R.id.channel_current_programme_start);
        endBottom = (TextView) bottomOverlay.findViewById(R.id.channel_current_programme_end);
        // Keeps the live LinearLayout params of both panels' text views so onScroll can change
        // margins in place. The casts require these views to sit directly in a LinearLayout.
        textParamsTop = (LinearLayout.LayoutParams) text.getLayoutParams();
        endParamsTop = (LinearLayout.LayoutParams) end.getLayoutParams();
        startParamsTop = (LinearLayout.LayoutParams) start.getLayoutParams();

        textParamsBottom = (LinearLayout.LayoutParams) textBottom.getLayoutParams();
        endParamsBottom = (LinearLayout.LayoutParams) endBottom.getLayoutParams();
        startParamsBottom = (LinearLayout.LayoutParams) startBottom.getLayoutParams();

        RelativeLayout.LayoutParams paramsT = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gradientHeight);
        paramsT.addRule(RelativeLayout.ABOVE, topOverlay.getId());
        listHolder.addView(gradientTop, paramsT);

        RelativeLayout.LayoutParams paramsB = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gradientHeight);
        // The bottom gradient sits below the top panel, pulled up by the same lift the panels were
        // given.
        paramsB.setMargins(0, -itemHeight * fromBottom + margin, 0, 0);
        paramsB.addRule(RelativeLayout.BELOW, topOverlay.getId());
        listHolder.addView(gradientBottom, paramsB);

        topOverlay.bringToFront();

    }

    public int getScrollOffset() {
        return computeVerticalScrollOffset();
    }

    /**
     * With smooth scrollbars, AbsListView reports this offset as 100 units per row plus the
     * percent of the first row scrolled off, which is why onScroll takes it modulo 100.
     */
    @Override
    protected int computeVerticalScrollOffset() {
        mScrollY = super.computeVerticalScrollOffset();
        return mScrollY;
    }

    public int getScrollRange() {
        return computeVerticalScrollRange();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * Together with overScrollBy returning false, this means these overscroll paths never move the
     * view.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        return false;
    }

    /**
     * Reports to any caller that the list cannot scroll in either direction.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    /**
     * Both fading edges are switched off, since the overlays draw their own gradients.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0f;
    }

    public void setCurrentProgram(int i) {
        currentProgram = i;
    }

    /**
     * Converts a program index into a list position by subtracting fromTop. It then selects the
     * row at offsets of 2 and -2 and runs a short smoothScrollBy, which moves the list through the
     * scroll listener.
     */
    public void scrollToProgram(int i) {
        this.setSelectionFromTop(i - fromTop, 2);
        this.setSelectionFromTop(i - fromTop, -2);
        this.smoothScrollBy(2, 10);
        requestLayout();
    }

    /**
     * Unlike scrollToProgram, the position is used as given, with no fromTop adjustment.
     */
    public void justScroll(int i) {
        this.setSelectionFromTop(i, 0);
    }

    public int fromTop() {
        return fromTop;
    }

    /**
     * Returns the first visible list position from the last onScroll, which counts header rows.
     */
    public int getCurrentProgram() {
        return mFirstVisible;
    }

    /**
     * Receives the raw vertical scroll offset on every onScroll.
     */
    public static interface ScrollListener {
        public void onScroll(int scrollY);
    }

    public void setOverlayClickHandler(OnClickListener overlayClickHandler) {
        this.overlayClickHandler = overlayClickHandler;
    }

    public void setOverlayTouchHandler(OnTouchListener overlayTouchHandler) {
        this.overlayTouchHandler = overlayTouchHandler;
    }
}
