package com.jallaVia.flagment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jallaVia.main.MainActivity;
import com.jallaVia.main.R;
import com.jallaVia.main.ServerTestBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Tests of a home tab: the home screen, with focus, paged to the tab. */
public abstract class HomeTabTestBase extends ServerTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity home;

    /** Pages the home screen's pager to the tab, as a swipe does; returns the tab's view. */
    protected View tab(int position) {
        if (home == null) {
            pref().edit().putString("rnb_id", "dev1").putBoolean("hasSettingHome", true).commit();
            controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
            home = controller.get();
        }
        ((ViewPager) home.findViewById(R.id.mainPager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainPager + ":" + position).getView();
    }
}
