/*
 * Adds a switch to a ViewPager that turns off touch paging, and opens on the page at index 2
 * whenever an adapter is set.
 */
package com.jallaVia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jallaVia.adapter.TopPageAdapter;

public class TopViewPager extends ViewPager{
	// 横スクロール禁止フラグ
    private boolean isEnable = true;
	/**
	 * Holds the adapter passed to setAdapter; the cast there throws ClassCastException for any
	 * PagerAdapter that is not a TopPageAdapter.
	 */
	TopPageAdapter mTopPageAdapter;
     
    public TopViewPager(Context context) {
        super(context);
    }
     
    public TopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
     
    @Override
    public void setAdapter(PagerAdapter adapter) {
        this.mTopPageAdapter = (TopPageAdapter) adapter;
        // The adapter must be installed before setCurrentItem(2), which then selects the third
        // page.
        super.setAdapter(adapter);
        // 初期表示ページを設定
        setCurrentItem(2);
    }
    // 横スクロールを禁止するときはこれをコールする
    // 横スクロール禁止時もキーボードでの左右スクロールは有効なことに注意
    public void setPagingEnabled(Boolean b) {
        isEnable = b;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, returning false stops swipes from moving pages while child views still
        // receive their touches.
        if ( isEnable ) {
           return super.onTouchEvent( event );
        }
        return false;
    }
 
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting when disabled keeps the pager from taking over a drag that a child view
        // started.
        if ( isEnable ) {
           return super.onInterceptTouchEvent( event );
        }
        return false;
    }
}
