/*
 * None of the library's XML attributes are read, so the count stays 0 until setCount. The dots
 * switch at once, without the library's selection animations.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the PageIndicatorView library (not served): a row of dots, one per page, the
 * selected page's dot filled dark and the others light.
 */
public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count, selection;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    private int radius() {
        return Math.round(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int r = radius();
        setMeasuredDimension(resolveSize(count * 4 * r + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(2 * r + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int r = radius();
        float left = (getWidth() - count * 4 * r) / 2f + 2 * r;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(left + i * 4 * r, getHeight() / 2f, r, paint);
        }
    }
}
