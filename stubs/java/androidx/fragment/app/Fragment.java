// Stand-in for AndroidX Fragment: hands on to an android.app.Fragment (Fragment.Host) that the real android.app.FragmentManager runs and that calls this one's lifecycle methods. Only the members the app calls.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * android.app.Fragment.getActivity() is final and answers an Activity, while the app takes a
 * FragmentActivity from it, so this class holds its framework fragment instead of extending it.
 */
public class Fragment {

    final Host mHost = new Host(this);
    private Lifecycle mViewLifecycle;

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) mHost.getActivity();
    }

    public View getView() {
        return mHost.getView();
    }

    public final Resources getResources() {
        return mHost.getResources();
    }

    public final String getString(int resId) {
        return mHost.getString(resId);
    }

    public void startActivity(Intent intent) {
        mHost.startActivity(intent);
    }

    /** The lifecycle of the current view: a new one for each view that onCreateView makes. */
    public LifecycleOwner getViewLifecycleOwner() {
        final Lifecycle viewLifecycle = mViewLifecycle;
        return new LifecycleOwner() {
            @Override
            public Lifecycle getLifecycle() {
                return viewLifecycle;
            }
        };
    }

    /**
     * The framework fragment the real FragmentManager adds, tags and runs; each callback goes on to its
     * Fragment. It is never rebuilt from saved state (FragmentActivity drops that state).
     */
    public static class Host extends android.app.Fragment {

        final Fragment mFragment;

        Host(Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mFragment.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mFragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mFragment.mViewLifecycle = new Lifecycle();
            return mFragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mFragment.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            mFragment.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            mFragment.onPause();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            mFragment.onDestroyView();
        }
    }
}
