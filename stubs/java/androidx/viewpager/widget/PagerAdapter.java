// Stand-in for AndroidX ViewPager PagerAdapter: the pages a ViewPager shows. Only the members the app calls and the ViewPager/FragmentPagerAdapter stand-ins use.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Called after a round of instantiateItem calls. */
    public void finishUpdate(ViewGroup container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
