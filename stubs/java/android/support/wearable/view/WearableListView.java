/* Stand-in for the wearable support library's WearableListView: a vertical list for round
 * screens. The item nearest the middle is the central one; items can be scrolled to the middle,
 * are told whether they are central, and a tap on an item reports its holder. */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView with its own vertical layout manager. Top and bottom padding of half the list
 * less half an item let the first and the last item reach the middle.
 */
public class WearableListView extends RecyclerView {

    /**
     * Told by the list whether its item view is the central one.
     */
    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    /**
     * Taps on the list.
     */
    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    /**
     * Scrolling of the list.
     */
    public interface OnScrollListener {
        /** Scrolled by dy pixels. */
        void onScroll(int dy);

        /** Scrolled to this many pixels from the top. */
        void onAbsoluteScrollChange(int scroll);

        /** One of RecyclerView's SCROLL_STATE_* values. */
        void onScrollStateChanged(int scrollState);

        /** Another adapter position became the central one. */
        void onCentralPositionChanged(int centralPosition);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<OnScrollListener> mOnScrollListeners = new ArrayList<>();

    /**
     * Item views attached now and whether each was last told it is central. A view that is not
     * here yet is told without animation.
     */
    private final Map<View, Boolean> mCenterStates = new HashMap<>();

    private final GestureDetector mGestureDetector;

    private ClickListener mClickListener;

    private int mCentralPosition = NO_POSITION;

    /**
     * While true, the items are still being placed; the centre is worked out after.
     */
    private boolean mInLayout;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setClipToPadding(false);
        mGestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        onTap(e.getX(), e.getY());
                        return false;
                    }
                });
        mGestureDetector.setIsLongpressEnabled(false);
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                mGestureDetector.onTouchEvent(e);
                return false;
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mOnScrollListeners.add(listener);
    }

    /**
     * Scrolls the item at the given position to the middle.
     */
    @Override
    public void scrollToPosition(int position) {
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mInLayout = true;
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            int padding = Math.max(0, (getHeight() - getChildAt(0).getHeight()) / 2);
            if (padding != getPaddingTop() || padding != getPaddingBottom()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
                // Lays the items out again within the new padding, the first one in the middle.
                layoutManager.scrollToPositionWithOffset(first, 0);
                super.onLayout(changed, l, t, r, b);
            }
        }
        mInLayout = false;
        updateCenter();
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        mCenterStates.remove(child);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        int scroll = computeVerticalScrollOffset();
        for (OnScrollListener listener : mOnScrollListeners) {
            listener.onScroll(dy);
            listener.onAbsoluteScrollChange(scroll);
        }
        if (!mInLayout) {
            updateCenter();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        for (OnScrollListener listener : mOnScrollListeners) {
            listener.onScrollStateChanged(state);
        }
        // Once the list comes to rest, the central item is brought exactly to the middle.
        View central = findCentralChild();
        if (state == SCROLL_STATE_IDLE && central != null) {
            int offset = (central.getTop() + central.getBottom()) / 2 - getHeight() / 2;
            if (offset != 0) {
                smoothScrollBy(0, offset);
            }
        }
    }

    private View findCentralChild() {
        View central = null;
        int best = Integer.MAX_VALUE;
        int middle = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < best) {
                best = distance;
                central = child;
            }
        }
        return central;
    }

    /**
     * Tells each item view whether it is central, when that changed or the view is new, and
     * reports a new central position.
     */
    private void updateCenter() {
        View central = findCentralChild();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isCentral = child == central;
            Boolean was = mCenterStates.get(child);
            if (was == null || was != isCentral) {
                mCenterStates.put(child, isCentral);
                if (child instanceof OnCenterProximityListener) {
                    OnCenterProximityListener listener = (OnCenterProximityListener) child;
                    if (isCentral) {
                        listener.onCenterPosition(was != null);
                    } else {
                        listener.onNonCenterPosition(was != null);
                    }
                }
            }
        }
        int position = central == null ? NO_POSITION : getChildAdapterPosition(central);
        if (position != mCentralPosition) {
            mCentralPosition = position;
            for (OnScrollListener listener : mOnScrollListeners) {
                listener.onCentralPositionChanged(position);
            }
        }
    }

    private void onTap(float x, float y) {
        if (mClickListener == null) {
            return;
        }
        View child = findChildViewUnder(x, y);
        if (child != null) {
            mClickListener.onClick((ViewHolder) getChildViewHolder(child));
        } else {
            View first = getLayoutManager().findViewByPosition(0);
            if (first != null && y < first.getTop()) {
                mClickListener.onTopEmptyRegionClick();
            }
        }
    }
}
