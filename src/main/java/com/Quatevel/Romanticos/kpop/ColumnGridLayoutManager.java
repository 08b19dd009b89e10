/*
 * A GridLayoutManager that, once attached to a RecyclerView, raises the span count so that each
 * column's width comes close to a target width from LayoutUtils. If the view is not measured yet,
 * it waits for the next global layout and recomputes then. The view is held weakly and cleared on
 * detach.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A {@link GridLayoutManager} that computes a suitable span count according to preferred column width.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Holds the count last passed to setSpanCount; it is the starting point for each
     * recomputation.
     */
    protected int spanCount;
    /**
     * Weak, so the layout manager does not keep a detached view alive; an empty reference makes
     * computeSpanCount return its input.
     */
    protected WeakReference<RecyclerView> recyclerView = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Set span count according to a divided width size
     *
     * @param counts how many spans to be divided
     * @return span count
     */
    protected final int computeSpanCount(int counts) {
        RecyclerView view = recyclerView.get();
        if (view == null) {
            return counts;
        }
        // An unmeasured view cannot be divided, so it keeps counts for now and lets the listener
        // recompute after layout.
        if (view.getWidth() == 0) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new SpanUpdateListener(view));
            return counts;
        }
        int spanCount = counts;
        Context context = view.getContext();
        if (LayoutUtils.isColumnLayout(context)) {
            int col_width = view.getWidth();
            int divide = LayoutUtils.getColumnWidth(context) / counts;
            int bestError = Integer.MAX_VALUE;
            int prevError = Integer.MAX_VALUE;
            // try up to 9 larger span counts and keep the one closest to the target width
            for (int i = 0; i < 9; i++) {
                int newCounts = (i + counts);
                int width = col_width / newCounts;
                int error = Math.abs(width - divide);
                // Strict less-than means a tie keeps the smaller count. Because widths shrink as
                // counts grow, a rising error ends the search early.
                if (error < bestError) {
                    spanCount = newCounts;
                    bestError = error;
                } else if (error > prevError) {
                    break;
                }
                prevError = error;
            }
        }
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerView = new WeakReference<>(view);
        int newSpanCount = computeSpanCount(spanCount);
        setSpanCount(newSpanCount);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerView = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int count) {
        super.setSpanCount(count);
        this.spanCount = count;
    }

    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView view;

        public SpanUpdateListener(RecyclerView view) {
            this.view = view;
        }

        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) this.view.getLayoutManager()).setSpanCount(computeSpanCount(spanCount));
        }
    }
}
