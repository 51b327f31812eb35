// Stand-in for Material NavigationBarView: a row of one tappable item view per menu item (a real android.view.Menu from PopupMenu, filled from the menu resource named by android:tag); a tap calls the OnItemSelectedListener with that item. Only the members the app calls.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

/**
 * The layout names its menu resource in android:tag, as a plain name (android:tag="bottom_nav_menu" for
 * res/menu/bottom_nav_menu.xml), since the library's app:menu attribute does not link here.
 */
public abstract class NavigationBarView extends LinearLayout {

    private final Menu mMenu;
    private OnItemSelectedListener mListener;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mMenu = new PopupMenu(context, this).getMenu();
        if (getTag() != null) {
            int menuRes = getResources().getIdentifier(getTag().toString(), "menu", context.getPackageName());
            if (menuRes != 0) {
                new MenuInflater(context).inflate(menuRes, mMenu);
            }
        }
        for (int i = 0; i < mMenu.size(); i++) {
            final MenuItem item = mMenu.getItem(i);
            mMenu.setGroupCheckable(item.getGroupId(), true, true);
            CheckedTextView itemView = new CheckedTextView(context, null, 0);
            itemView.setText(item.getTitle());
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            itemView.setGravity(Gravity.CENTER);
            itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            int color = itemView.getTextColors().getDefaultColor();
            itemView.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_checked}, {}},
                    new int[] {color, (color & 0x00FFFFFF) | 0x8A000000}));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null || mListener.onNavigationItemSelected(item)) {
                        item.setChecked(true);
                        invalidate();
                    }
                }
            });
            addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // As in the library, the first item starts checked.
        if (mMenu.size() > 0) {
            mMenu.getItem(0).setChecked(true);
        }
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /** The app checks items through getMenu(), so each item view takes its item's check when drawn. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount() && i < mMenu.size(); i++) {
            ((CheckedTextView) getChildAt(i)).setChecked(mMenu.getItem(i).isChecked());
        }
        super.dispatchDraw(canvas);
    }

    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
