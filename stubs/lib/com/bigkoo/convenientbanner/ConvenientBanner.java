// Stands in for ConvenientBanner (com.bigkoo:convenientbanner): a ViewPager banner over a data list, with a dot indicator, looping, item taps and timed turning.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page per data item in a ViewPager with a row of dots along the bottom. With looping on
 * and two or more items, the pager holds a hundred rounds of them and starts in the middle.
 * Turning re-posts itself on a main-thread handler every period until it is stopped.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /** A looping banner offers this many rounds of its pages to swipe through, starting in the middle. */
    private static final int LOOP_ROUNDS = 100;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> pages = new ArrayList<>();
    private List<T> source;
    private CBViewHolderCreator<? extends Holder<T>> holderCreator;
    private OnItemClickListener onItemClickListener;
    private int[] indicatorIds;
    private boolean canLoop = true;
    private boolean turning;
    private long turningPeriod;

    /**
     * Turning goes on while the user drags or holds a page, unlike the library, which pauses it on
     * touch and resumes it on release.
     */
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (!turning) {
                return;
            }
            if (pages.size() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(firstItem(), false);
                } else {
                    viewPager.setCurrentItem(next, true);
                }
            }
            handler.postDelayed(this, turningPeriod);
        }
    };

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return canLoop && pages.size() > 1 ? pages.size() * LOOP_ROUNDS : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % pages.size();
            Holder<T> holder = holderCreator.createHolder();
            View page = holder.createView(getContext());
            holder.UpdateUI(getContext(), index, pages.get(index));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(index);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    /**
     * This stub has only a Context constructor, so the banner can be built in code but not
     * inflated from a layout, unlike the library, which also takes an AttributeSet.
     */
    public ConvenientBanner(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(8);
        addView(indicator, indicatorParams);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator();
            }
        });
    }

    /** The pages: one per item of data, each made by a Holder from the creator. The list is read again by notifyDataSetChanged. */
    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> data) {
        this.holderCreator = holderCreator;
        this.source = data;
        notifyDataSetChanged();
        return this;
    }

    /** Reads the data list again and rebuilds the pages and the indicator, back at the first page. */
    public void notifyDataSetChanged() {
        pages.clear();
        if (source != null && holderCreator != null) {
            pages.addAll(source);
        }
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(firstItem(), false);
        buildIndicator();
    }

    /** Two drawables: a page's dot, and the dot of the page shown. */
    public ConvenientBanner<T> setPageIndicator(int[] dotIds) {
        indicatorIds = dotIds;
        buildIndicator();
        return this;
    }

    /** Whether the pages run round: past the last page comes the first again. */
    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(firstItem(), false);
        showIndicator();
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    /** Turns to the next page every periodMillis until stopTurning. */
    public ConvenientBanner<T> startTurning(long periodMillis) {
        handler.removeCallbacks(turnPage);
        turning = true;
        turningPeriod = periodMillis;
        handler.postDelayed(turnPage, periodMillis);
        return this;
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnPage);
    }

    public boolean isTurning() {
        return turning;
    }

    private int firstItem() {
        return canLoop && pages.size() > 1 ? pages.size() * (LOOP_ROUNDS / 2) : 0;
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dp(3), 0, dp(3), 0);
            indicator.addView(dot);
        }
        showIndicator();
    }

    private void showIndicator() {
        if (indicatorIds == null || indicatorIds.length < 2 || pages.isEmpty()) {
            return;
        }
        int shown = viewPager.getCurrentItem() % pages.size();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(i == shown ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
