// Stand-in for Material TabLayout: a HorizontalScrollView with one tab view per ViewPager page (text = getPageTitle, or a custom layout whose android:id/text1 gets that text); tabs and pager follow each other. Only the members the app calls.
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    private final LinearLayout mStrip;
    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private Tab mSelectedTab;

    /**
     * Only HorizontalScrollView reads the attributes here, while Material's TabLayout also reads
     * its tab mode, gravity and indicator styling from them; this stub has none of those.
     */
    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mStrip = new LinearLayout(context);
        addView(mStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** One tab per page of the pager's adapter; a selected tab moves the pager, a selected page selects its tab. */
    public void setupWithViewPager(final ViewPager viewPager) {
        mStrip.removeAllViews();
        mTabs.clear();
        mSelectedTab = null;
        // Each call adds another pair of listeners and keeps the earlier ones, whereas Material's
        // TabLayout first removes the listeners of its previous setup.
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < mTabs.size() && mTabs.get(position) != mSelectedTab) {
                    selectTab(mTabs.get(position));
                }
            }
        });
        // Unlike Material's TabLayout, the tabs are built once. No observer follows later adapter
        // changes, and a null adapter throws here instead of just clearing the tabs.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Tab tab = new Tab(this, i, adapter.getPageTitle(i));
            mTabs.add(tab);
            mStrip.addView(tab.mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!mTabs.isEmpty()) {
            selectTab(mTabs.get(viewPager.getCurrentItem()));
        }
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    private void selectTab(final Tab tab) {
        List<OnTabSelectedListener> listeners = new ArrayList<>(mListeners);
        if (tab == mSelectedTab) {
            for (OnTabSelectedListener listener : listeners) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab previous = mSelectedTab;
        mSelectedTab = tab;
        for (Tab t : mTabs) {
            t.mView.setSelected(t == tab);
        }
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(tab.mView.getLeft() - (getWidth() - tab.mView.getWidth()) / 2, 0);
            }
        });
        if (previous != null) {
            for (OnTabSelectedListener listener : listeners) {
                listener.onTabUnselected(previous);
            }
        }
        for (OnTabSelectedListener listener : listeners) {
            listener.onTabSelected(tab);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {

        private final int mPosition;
        private final CharSequence mText;
        final FrameLayout mView;
        private View mCustomView;

        Tab(final TabLayout parent, int position, CharSequence text) {
            mPosition = position;
            mText = text;
            mView = new FrameLayout(parent.getContext());
            mView.setClickable(true);
            mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.selectTab(Tab.this);
                }
            });
            TextView textView = new TextView(parent.getContext());
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);
            int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, 0, padding, 0);
            mView.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /** The layout replaces the default text; a TextView with id android:id/text1 in it gets the tab's text. */
        public Tab setCustomView(int layoutResId) {
            View view = LayoutInflater.from(mView.getContext()).inflate(layoutResId, mView, false);
            TextView textView = view.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setText(mText);
            }
            mView.removeAllViews();
            mView.addView(view);
            view.setSelected(mView.isSelected());
            mCustomView = view;
            return this;
        }

        public View getCustomView() {
            return mCustomView;
        }

        public int getPosition() {
            return mPosition;
        }
    }
}
