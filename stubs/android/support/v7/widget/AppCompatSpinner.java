package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the old support library's AppCompatSpinner (com.android.support:appcompat-v7), which
 * MaterialSpinner (com.github.ganfra:material-spinner 2.0.0) extends. That AAR is served, but its
 * resources clash with androidx appcompat's when linked together ("Attribute ... already defined
 * with incompatible format"), so the same widget comes from androidx here, as Jetifier would map it.
 */
public class AppCompatSpinner extends androidx.appcompat.widget.AppCompatSpinner {
    public AppCompatSpinner(Context context) {
        super(context);
    }

    public AppCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
