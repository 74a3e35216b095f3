/*
 * Links to a ViewPager through setViewPager, which registers a listener that redraws the view on
 * each selection. onMeasure sizes the row from the page count and radius, and onDraw centres the
 * row and picks the fill or the ring for each dot. Before a pager with an adapter is set, the
 * count is zero, so no width beyond padding is measured and nothing is drawn.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.fenlara.lib.R;

/**
 * One dot per page of a ViewPager, in a row; the dot of the current page is filled, the others
 * are rings.
 */
public class CirclePageIndicator extends View {

    private final float radius;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = getResources().getDimension(R.dimen.page_indicator_radius);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only a redraw is needed, because a selection changes which dot is filled but not
                // the number of dots.
                invalidate();
            }
        });
        // The new pager may have a different page count, so the width is measured again.
        requestLayout();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots are 2 radii wide with 2 radii between them.
        int width = (int) (Math.max(0, pageCount() * 4 - 2) * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        // With 3 pages and a radius of 6, the content width is (3*4-2)*6 = 60, made of three
        // 12-wide dots and two 12-wide gaps; resolveSize then fits it to the parent's spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        // left is the first dot's centre: the row is centred and then shifted by one radius. A
        // 100-wide view with the 60-wide row above gives 20 + 6 = 26.
        float left = (getWidth() - (count * 4 - 2) * radius) / 2 + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // count is above zero only once a pager is set, so viewPager is not null inside the
            // loop.
            boolean current = i == viewPager.getCurrentItem();
            // A ring is drawn inside the dot's bounds: its stroke is a third of the radius.
            canvas.drawCircle(left + i * 4 * radius, cy, current ? radius : radius * 5 / 6,
                    current ? fillPaint : strokePaint);
        }
    }
}
