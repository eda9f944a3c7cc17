/*
 * getItemOffsets reserves the gaps and onDraw paints lines into those same gaps. Both must agree
 * on width and on which items sit in the last column, or lines would land on item content or leave
 * empty strips.
 */
package com.telnebex.tourist_culture2.widgets;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines between the items of a grid of spanCount columns: width pixels wide in color, below
 * every item and right of every item but the last column; dashed when dashWidth is above 0.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int width;
    private final Paint paint = new Paint();

    /**
     * dashWidth and dashGap are the on and off lengths of the dash pattern in pixels, starting at
     * phase 0.
     */
    public RecyclerViewItemDecoration(int spanCount, int color, int width, int dashWidth, int dashGap) {
        this.spanCount = spanCount;
        this.width = width;
        paint.setColor(color);
        // The stroke is as thick as the gap, so a line centred in the gap fills it exactly.
        paint.setStrokeWidth(width);
        if (dashWidth > 0) {
            paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Assumes each item takes one column, in order. With spanCount 3, position 5 gives 5 % 3 =
        // 2, the last column, so it gets no right gap; position 4 gives 1, so it does.
        boolean lastColumn = parent.getChildAdapterPosition(view) % spanCount == spanCount - 1;
        outRect.set(0, 0, lastColumn ? 0 : width, width);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Lines are drawn through the middle of the gap. With width 2 and a child bottom of 100,
        // the line runs at y 101 and its stroke covers 100 to 102.
        float half = width / 2f;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Extends to right + width so the bottom line also covers the corner where it meets
            // the right-hand gap.
            c.drawLine(child.getLeft(), child.getBottom() + half, child.getRight() + width, child.getBottom() + half, paint);
            if (parent.getChildAdapterPosition(child) % spanCount != spanCount - 1) {
                // Runs down to bottom + width so the vertical line meets the bottom line without a
                // notch.
                c.drawLine(child.getRight() + half, child.getTop(), child.getRight() + half, child.getBottom() + width, paint);
            }
        }
    }
}
