/*
 * Inflates the search page's layout with attachToRoot false, because the fragment manager adds the
 * returned view to the container itself.
 */
package com.cn19.p8kuai8;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The 搜索 page: its button calls Main2Activity.sendSearch through android:onClick.
 */
public class SearchFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }
}
