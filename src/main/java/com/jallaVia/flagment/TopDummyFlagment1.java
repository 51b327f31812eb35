/*
 * Fragment that only inflates the fragment_top_dummy1 layout and adds no behavior of its own.
 */
package com.jallaVia.flagment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jallaVia.main.R;

/**
 * ダミー用FragmentClass
 */
public class TopDummyFlagment1 extends Fragment {


    /**
     * Inflates with a null parent, so the container's layout params are not applied to the root
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_top_dummy1, null);
    }

    /**
     * Only calls the superclass; no view setup happens here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
