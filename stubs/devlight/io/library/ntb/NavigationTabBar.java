/*
 * The selected tab is marked only by swapping its background and text colours, with none of the
 * library's animated pointer. Every tab always shows its title, whereas the library shows titles
 * only when that is turned on.
 */
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Stand-in for the NavigationTabBar library (not served): a row of tabs, one per model (icon over
 * title); the selected tab is filled with its model's colour. It follows a ViewPager: tapping a tab
 * turns the pager to it, and the pager's page changes select the tab and go on to the listener
 * given with setOnPageChangeListener.
 */
public class NavigationTabBar extends LinearLayout {
    private final ArrayList<Model> models = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private OnTabBarSelectedIndexListener onTabBarSelectedIndexListener;
    private int modelIndex;

    public NavigationTabBar(Context context) {
        this(context, null);
    }

    /**
     * The library's own XML attributes are not read here; only the LinearLayout base class sees
     * attrs.
     */
    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setModels(ArrayList<Model> models) {
        this.models.clear();
        this.models.addAll(models);
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(models.get(i).title);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, models.get(i).icon, null, null);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        showSelection();
    }

    public void setViewPager(ViewPager viewPager, int index) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                modelIndex = position;
                showSelection();
                if (onPageChangeListener != null) onPageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) onPageChangeListener.onPageScrollStateChanged(state);
            }
        });
        viewPager.setCurrentItem(index, false);
        modelIndex = index;
        showSelection();
    }

    /** Selects the tab (and the pager's page), telling the OnTabBarSelectedIndexListener before and after. */
    private void select(int index) {
        Model model = models.get(index);
        if (onTabBarSelectedIndexListener != null) onTabBarSelectedIndexListener.onStartTabSelected(model, index);
        modelIndex = index;
        if (viewPager != null) viewPager.setCurrentItem(index);
        showSelection();
        // onEndTabSelected fires right after onStartTabSelected with no animation between them,
        // whereas the library calls it once its selection animation ends.
        if (onTabBarSelectedIndexListener != null) onTabBarSelectedIndexListener.onEndTabSelected(model, index);
    }

    /** Hiding the bar on scroll (inside a CoordinatorLayout) is not done here: the bar stays. */
    public void setBehaviorEnabled(boolean enabled) {
    }

    public void setOnTabBarSelectedIndexListener(OnTabBarSelectedIndexListener listener) {
        onTabBarSelectedIndexListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == modelIndex;
            tab.setBackgroundColor(selected ? models.get(i).color : Color.WHITE);
            tab.setTextColor(selected ? Color.WHITE : models.get(i).color);
            tab.setSelected(selected);
        }
    }

    public static class Model {
        private final Drawable icon;
        private final int color;
        private final String title;

        private Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            title = builder.title;
        }

        /** The tabs here show no badges, so there is none to hide. */
        public void hideBadge() {
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private String title;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }

    public interface OnTabBarSelectedIndexListener {
        void onStartTabSelected(Model model, int index);

        void onEndTabSelected(Model model, int index);
    }
}
