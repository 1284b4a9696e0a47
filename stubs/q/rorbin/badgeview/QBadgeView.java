/*
 * The badge is drawn as a Drawable in the target's ViewOverlay and this view is never added to the
 * layout, whereas the library places its badge view in a container around the target and lets the
 * user drag it away.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the QBadgeView library (not served): a red rounded badge with white text drawn
 * over a corner of the target view (in the target's overlay). Binding a new badge to a view
 * replaces the one it had.
 */
public class QBadgeView extends View implements Badge {
    private static final Map<View, QBadgeView> bound = new WeakHashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private boolean exact;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX, offsetY;
    private String text;

    private final Drawable badge = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            if (TextUtils.isEmpty(text)) return;
            float pad = paint.getTextSize() / 3;
            float h = paint.getTextSize() + 2 * pad;
            float w = Math.max(h, paint.measureText(text) + 2 * pad);
            float left = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.START || (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT
                    ? offsetX : target.getWidth() - w - offsetX;
            float top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? target.getHeight() - h - offsetY : offsetY;
            paint.setColor(Color.RED);
            canvas.drawRoundRect(new RectF(left, top, left + w, top + h), h / 2, h / 2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(text, left + (w - paint.measureText(text)) / 2, top + h / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    public QBadgeView(Context context) {
        super(context);
        paint.setTextSize(px(11, TypedValue.COMPLEX_UNIT_SP));
    }

    public Badge bindTarget(View target) {
        if (this.target != target) {
            QBadgeView old = bound.put(target, this);
            if (old != null) target.getOverlay().remove(old.badge);
            this.target = target;
            target.getOverlay().add(badge);
        }
        return this;
    }

    private float px(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    private Badge update() {
        if (target != null) {
            badge.setBounds(0, 0, Math.max(1, target.getWidth()), Math.max(1, target.getHeight()));
            target.invalidate();
        }
        return this;
    }

    @Override
    public Badge setExactMode(boolean exact) {
        this.exact = exact;
        return update();
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        return update();
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? px(offsetX, TypedValue.COMPLEX_UNIT_DIP) : offsetX;
        this.offsetY = isDpValue ? px(offsetY, TypedValue.COMPLEX_UNIT_DIP) : offsetY;
        return update();
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        paint.setTextSize(isSpValue ? px(size, TypedValue.COMPLEX_UNIT_SP) : size);
        return update();
    }

    @Override
    public Badge setBadgeNumber(int number) {
        // A negative number shows as its digits in this stub, whereas the library shows an empty
        // dot for it.
        text = number == 0 ? null : !exact && number > 99 ? "99+" : String.valueOf(number);
        return update();
    }

    @Override
    public Badge setBadgeText(String text) {
        this.text = text;
        return update();
    }

    /**
     * animate is ignored and the badge simply disappears, whereas the library plays its dismiss
     * animation when it is true.
     */
    public void hide(boolean animate) {
        setBadgeText(null);
    }
}
