/*
 * Creates a new MapView each time its view is built; getMap returns null before the first
 * onCreateView and keeps the last view after that view is destroyed.
 */
package com.cynorio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.ui.fragment.map.MapView;

/** A fragment whose view is the map. */
public class MapFragment extends BaseFragment {
    private MapView map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new MapView(requireContext());
        return map;
    }

    public MapView getMap() {
        return map;
    }
}
