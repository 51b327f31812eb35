// Stand-in for Material BottomNavigationView: hands on to the NavigationBarView stand-in. Its menu comes from the menu resource named, as a plain name, in the layout's android:tag (e.g. android:tag="bottom_nav_menu"). Only the members the app calls.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationBarView;

public class BottomNavigationView extends NavigationBarView {

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
