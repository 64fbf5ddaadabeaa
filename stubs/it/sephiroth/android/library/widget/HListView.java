/*
 * Stand-in for it.sephiroth.android.library.widget.HListView (a horizontal list view library,
 * not served by any registry this build can use). Every adapter row is one child view, laid out
 * side by side from the left; the rows scroll horizontally by dragging, are laid out again when
 * the adapter's data changes, and a tap on a row goes to the item click listener. As in a list
 * view, a new adapter's rows are bound at the next measure, not inside setAdapter.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Item selection, long clicks, dividers, header and footer views and scroll listeners, which the
 * library's list offers, are absent from this stub.
 */
public class HListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    // Row to bring into view at the next layout, and its distance from the left edge.
    private int pendingPosition = -1;
    private int pendingLeft;

    // Set by setAdapter: the rows are bound at the next measure.
    private boolean bindPending;

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        scrollTo(0, 0);
        bindPending = true;
        requestLayout();
    }

    /** One child per row; each row's old view is handed back to the adapter to rebind. */
    private void populate() {
        bindPending = false;
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int position = 0; position < count; position++) {
            // Every row is built at once, and an old view is reused by index whatever its view
            // type, whereas the library builds only the rows on screen and recycles scrapped views
            // per view type.
            View row = adapter.getView(position, position < old.size() ? old.get(position) : null, this);
            ViewGroup.LayoutParams params = row.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(row, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    /** Every row is a child, so the first position laid out is always 0. */
    public int getFirstVisiblePosition() {
        // In the library this is the position of the leftmost row on screen, which grows as the
        // list scrolls.
        return 0;
    }

    /** Scrolls so that the row at this position starts at the left edge. */
    public void setSelection(int position) {
        setSelectionFromLeft(position, 0);
    }

    /** Scrolls so that the row at this position starts x pixels from the left edge. */
    public void setSelectionFromLeft(int position, int x) {
        if (position < 0 || adapter == null || position >= adapter.getCount()) {
            return;
        }
        pendingPosition = position;
        pendingLeft = x;
        if (isLaidOut() && !isLayoutRequested()) {
            applyPendingSelection();
        } else {
            requestLayout();
        }
    }

    private void applyPendingSelection() {
        View row = getChildAt(pendingPosition);
        pendingPosition = -1;
        if (row != null) {
            scrollTo(row.getLeft() - pendingLeft, 0);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bindPending) {
            populate();
        }
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            measureChild(row, widthMeasureSpec, heightMeasureSpec);
            width += row.getMeasuredWidth();
            height = Math.max(height, row.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            row.layout(left, top, left + row.getMeasuredWidth(), top + row.getMeasuredHeight());
            left += row.getMeasuredWidth();
        }
        if (pendingPosition >= 0) {
            applyPendingSelection();
        } else {
            scrollTo(getScrollX(), 0);
        }
    }

    /** Width of all rows; the scroll range runs from 0 to this less the view's width. */
    @Override
    protected int computeHorizontalScrollRange() {
        int count = getChildCount();
        int right = count == 0 ? 0 : getChildAt(count - 1).getRight();
        return right + getPaddingRight();
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = Math.max(0, computeHorizontalScrollRange() - getWidth());
        super.scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes over from a row that caught the touch once the finger has moved sideways.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    scrollBy((int) (lastX - event.getX()), 0);
                }
                lastX = event.getX();
                return true;
            // Lifting the finger stops the scroll at once, with no fling as in the library's list.
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    clickRowAt((int) event.getX() + getScrollX(), (int) event.getY() + getScrollY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void clickRowAt(int x, int y) {
        for (int position = 0; position < getChildCount(); position++) {
            View row = getChildAt(position);
            if (x >= row.getLeft() && x < row.getRight() && y >= row.getTop() && y < row.getBottom()) {
                // Rows the adapter reports as not enabled are clicked too, whereas the library's
                // list ignores taps on them.
                performItemClick(row, position, adapter.getItemId(position));
                return;
            }
        }
    }
}
