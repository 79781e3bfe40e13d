/*
 * Draws a centered row of dots for a ViewPager: the current page's dot is filled and the others
 * are outlined. setViewPager registers this view as the pager's page-change listener;
 * onPageSelected redraws, and all three callbacks are passed on to the optional listener given to
 * setOnPageChangeListener. The dot count and the current dot come from two overridable methods.
 * Here they read AdapterPagerWeather's real count and map the pager's copy pages to the pages they
 * copy, while the lock-screen subclass uses the plain adapter count and position. onMeasure and
 * onDraw share one geometry: dots of radius r, 4r apart centre to centre.
 */
package com.lorreto.climatelive.weatherforecast.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lorreto.climatelive.weatherforecast.adapters.AdapterPagerWeather;

/**
 * Dots under the home pager: one per location page (the pager's copies of the first and last page
 * are not counted), the current one filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Protected so that the subclass can read the adapter and the current item for its own count
     * and dot.
     */
    protected ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private float radius;
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius starts at 3dp and the outline at 1dp, both converted to pixels with the
        // screen density.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.WHITE);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(density);
        paintStroke.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so that it no longer redraws this view or sends it
        // callbacks.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Asks for a new layout because the new pager's dot count can change the measured width.
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Number of dots: the real location pages. */
    protected int getDotCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        // The cast requires the pager's adapter to be an AdapterPagerWeather.
        return ((AdapterPagerWeather) viewPager.getAdapter()).getRealCount();
    }

    /** Dot of the current page: the copies before the first and after the last map to the page they copy. */
    protected int getCurrentDot() {
        // For example, with 3 real pages the pager items are 0 to 4: item 0 (the copy of the last
        // page) gives dot 2, item 4 (the copy of the first page) gives dot 0, and item 2 gives dot
        // 1. With 0 or 1 pages the result is always 0.
        int count = getDotCount();
        int item = viewPager.getCurrentItem();
        if (count <= 1) {
            return 0;
        }
        if (item == 0) {
            return count - 1;
        }
        if (item == count + 1) {
            return 0;
        }
        return item - 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // The width is the count's diameters, plus count-1 gaps of one diameter, plus the outline
        // on both sides. For 3 dots with r=6px and a 2px stroke: 36+24+4 = 64px, and the height is
        // 12+4 = 16px. Math.max keeps the gap term at 0 when there are no dots.
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * 2 * radius + 2 * paintStroke.getStrokeWidth());
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius + 2 * paintStroke.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) {
            return;
        }
        int current = getCurrentDot();
        // A step of 4r is one diameter plus one gap, which matches the width onMeasure asked for.
        float step = 4 * radius;
        float rowWidth = (count - 1) * step;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // rowWidth spans centre to centre, so this centres the row. With 64px of content and
        // rowWidth 48, the first centre sits 8px in, leaving room for its radius and stroke.
        float startX = getPaddingLeft() + (contentWidth - rowWidth) / 2;
        float centerY = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * step;
            if (i == current) {
                canvas.drawCircle(cx, centerY, radius, paintFill);
            } else {
                canvas.drawCircle(cx, centerY, radius, paintStroke);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Redraws so that the filled dot follows the newly selected page.
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
