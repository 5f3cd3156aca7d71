/*
 * Inflates one static layout and adds no state, data loading or listeners.
 */
package com.lorroto.home.joinshop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorroto.R;

/**
 * Step 2 of shop registration: the application is under review.
 */
public class TwoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into
        // container itself.
        return inflater.inflate(R.layout.joinshop_two_fragment, container, false);
    }
}
