/*
 * Draws a filled blue dot at each point given to setPoints, on top of the view's normal drawing.
 * Every constructor runs init, so the paint exists however the view is created.
 */
package com.app.uparking.QRCode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class PointsOverlayView extends View {
    private Paint paint;
    PointF[] points;

    public PointsOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointsOverlayView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (points != null) {
            for (PointF point : points) {
                // Radius 10 is in canvas pixels, and points are drawn at their coordinates as
                // given, with no scaling.
                canvas.drawCircle(point.x, point.y, 10, paint);
            }
        }
    }

    public void setPoints(PointF[] points) {
        this.points = points;
        // invalidate schedules a redraw; passing null clears the dots.
        invalidate();
    }
}
