/*
 * Builds one TextView tab per page of a ViewPager's adapter inside an inner TabStrip and draws an
 * underline beneath the current tab. setViewPager fills the strip and adds a page-change listener.
 * That listener writes the page and the scroll fraction into the strip, which redraws the
 * underline part way between two tabs, and it scrolls the row so the moving tab stays centred.
 * setDistributeEvenly affects only tabs added after it, so it must be called before setViewPager.
 */
package com.privoto.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

// A row of text tabs for a ViewPager, with an indicator under the selected tab that follows
// the pager while it scrolls.
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport lets the strip grow to the scroll view's width, so evenly weighted tabs
        // share the full width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Drops the tabs of an earlier call, so the strip holds exactly one tab per page, in
        // adapter order.
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = ScreenUtils.dpToPx(12);
        OnClickListener tabClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab's index in the strip is its page index, since tabs are added in adapter
                // order and nothing else is ever added to the strip.
                viewPager.setCurrentItem(tabStrip.indexOfChild(v));
            }
        };
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(tabClick);
            // Even distribution gives each tab width 0 and weight 1, so the strip's width is split
            // equally; otherwise each tab is as wide as its text.
            if (distributeEvenly)
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            else
                tabStrip.addView(tab);
        }
        // Places the underline on the current page before any scroll; offset keeps its value,
        // which is 0 until the first scroll.
        tabStrip.position = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                tabStrip.position = position;
                tabStrip.offset = offset;
                tabStrip.invalidate();
                View tab = tabStrip.getChildAt(position);
                // Centres the moving point. A tab at left 300 and width 200 with offset 0.5, in a
                // 600-pixel-wide row, scrolls to 300 + 100 - 200 = 200; HorizontalScrollView
                // clamps values outside its range.
                if (tab != null)
                    scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int thickness = ScreenUtils.dpToPx(3);
        TabColorizer colorizer;
        int position;
        float offset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout, as a view group, skips onDraw by default; this turns drawing back on
            // so the underline is painted.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(position);
            if (tab == null)
                return;
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(position + 1);
            // Example: a tab at 0..100 and the next at 100..250, with offset 0.4, give left 40 and
            // right 160, so the underline slides and widens toward the next tab.
            if (offset > 0 && next != null) {
                left += (int) (offset * (next.getLeft() - left));
                right += (int) (offset * (next.getRight() - right));
            }
            // The colour follows the left-hand tab's position and is not blended during a scroll;
            // without a colorizer it is white.
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : Color.WHITE);
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
