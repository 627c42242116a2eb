/*
 * Keeps one child view per adapter item and lines them up left to right by a scroll offset,
 * instead of scrolling the view itself. A data change sets a flag, so the next measure or layout
 * rebuilds the children, reusing old child views by index. onLayout measures each row at the
 * available height, sums the widths into the content width, clamps the offset, then places the
 * rows shifted left by it. All touches are intercepted and fed to a GestureDetector: drags change
 * the offset and request layout, and taps find the row under the finger.
 */
package com.solnevan.carmanager.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays the adapter's rows side by side and scrolls them horizontally. A tap on a row
 * goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Starts true so the first measure builds the children even before any adapter change.
     */
    private boolean mDataChanged = true;
    /**
     * Offset in pixels into the content; 0 puts the first row at the left padding.
     */
    private int mScrollX = 0;
    /**
     * Total width of the paddings plus all rows as of the last layout; scrollByX bounds the offset
     * with it.
     */
    private int mContentWidth = 0;
    private final GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the data and requests layout; the children are rebuilt lazily in the next
            // measure or layout pass.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Handled like a change, so an invalidated adapter is read again rather than the rows
            // being cleared.
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture, so the later scroll and tap callbacks are
                // delivered.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // reveals later rows.
                scrollByX((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Child bounds already include the scroll offset, so the tap's x in view
                    // coordinates picks the row actually drawn there.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // The child index equals the adapter position, because fillChildren adds
                        // exactly one child per item in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Stops the previous adapter from triggering rebuilds of this view.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Clears the rows and resets the offset so a new adapter starts at its first row;
        // onChanged then schedules the rebuild.
        removeAllViewsInLayout();
        mScrollX = 0;
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Asks the adapter for every row again, handing each its previous view to reuse. */
    private void fillChildren() {
        // The old children are saved before removal so each position can be offered its previous
        // view as convertView. This is what lets CommonAdapter reuse its tagged rows.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Reuse is by index only, so after a change a row may receive a view that showed a
            // different item before.
            View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A row without layout params gets wrap-content width and full height.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Appends at the end without requesting another layout, since this runs inside a
            // measure or layout pass.
            addViewInLayout(child, -1, lp, true);
        }
        mDataChanged = false;
    }

    private void measureRow(View child, int height) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // The width is exact only when lp.width is a positive size. Wrap-content and match-parent,
        // both negative constants, let the row measure itself unconstrained.
        int w = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // A height of 0 means unspecified; onMeasure passes 0 when this view's own height is not
        // fixed.
        int h = height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            fillChildren();
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When the height is not fixed, every row is measured unconstrained and the tallest plus
        // the vertical padding is used, capped under AT_MOST. For example, rows of 80 and 120 px
        // with 10 px padding give 140, cut to 100 if at most 100 is allowed.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int max = 0;
            for (int i = 0; i < getChildCount(); i++) {
                measureRow(getChildAt(i), 0);
                max = Math.max(max, getChildAt(i).getMeasuredHeight());
            }
            max += getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(max, height) : max;
        }
        // The width is the spec's size whatever its mode, so this view takes the width the parent
        // offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDataChanged) {
            fillChildren();
        }
        // Rows fill the height left between the top and bottom padding.
        int rowHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Rows are measured again at the final height, because onMeasure may have measured
            // them unconstrained.
            measureRow(child, rowHeight);
            x += child.getMeasuredWidth();
        }
        mContentWidth = x + getPaddingRight();
        // Clamps the offset to between 0 and the content width minus the view width, with 0
        // winning when the content is narrower. For example, content 1000, view 400 and offset 700
        // give 600.
        mScrollX = Math.max(0, Math.min(mScrollX, mContentWidth - (right - left)));
        // Starts left of the padding by the offset, so rows scrolled past get negative x
        // positions.
        x = getPaddingLeft() - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + rowHeight);
            x += child.getMeasuredWidth();
        }
    }

    private void scrollByX(int dx) {
        // Uses the content width from the last layout, which is 0 before the first layout, so no
        // scrolling happens until then.
        int max = Math.max(0, mContentWidth - getWidth());
        int next = Math.max(0, Math.min(mScrollX + dx, max));
        if (next != mScrollX) {
            mScrollX = next;
            // Requests layout only when the offset really changes, so dragging past either end
            // causes no relayout.
            requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Rows get no touches: taps and drags are all handled here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored; returning true keeps the rest of the gesture coming to
        // this view.
        mGesture.onTouchEvent(event);
        return true;
    }
}
