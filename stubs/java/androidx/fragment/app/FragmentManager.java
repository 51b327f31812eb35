// Stand-in for AndroidX FragmentManager: hands on to android.app.FragmentManager, answering the Fragment behind each Fragment.Host. Only the members the app calls.
package androidx.fragment.app;

public class FragmentManager {

    final android.app.FragmentManager mFragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        return fragment instanceof Fragment.Host ? ((Fragment.Host) fragment).mFragment : null;
    }
}
