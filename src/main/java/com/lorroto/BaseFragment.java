/*
 * Sets a fixed order for building fragment views: onCreateView inflates the subclass's layout,
 * then calls initViewsAndEvents with the new view and then initData. Because of that order,
 * initData can use views already found. Preferences are read and written through the host
 * activity.
 */
package com.lorroto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected abstract int getContentViewLayoutID();

    protected abstract void initViewsAndEvents(View view);

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewLayoutID(), container, false);
        initViewsAndEvents(view);
        // Runs each time the view is created, not once per fragment.
        initData();
        return view;
    }

    public Object getParam(String key, Object defaultObject) {
        // Needs the fragment to be attached, because getActivity() returns null otherwise.
        return PreferencesUtil.getInstance(getActivity()).getParam(key, defaultObject);
    }

    public void saveParam(String key, Object value) {
        PreferencesUtil.getInstance(getActivity()).saveParam(key, value);
    }
}
