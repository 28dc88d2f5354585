/*
 * Gives fragments xUtils view injection. onCreateView inflates the layout named by the subclass's
 * @ContentView and fills its @ViewInject fields. onViewCreated injects into the existing view only
 * when this class's onCreateView did not run.
 */
package com.pelvenix.xposedstore.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

public class BaseFragment extends Fragment {

    private boolean viewInjected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInjected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewInjected) {
            x.view().inject(this, getView());
        }
    }
}
