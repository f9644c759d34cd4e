/*
 * Base for VOD grid screens whose subclasses supply the column count, the adapter and the data
 * load. Results show through VodRoboFragment's loading, empty and content states, and the content
 * view of those states is this grid.
 */
package com.calvezo.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvezo.app.R;
import com.calvezo.app.fragment.vod.VodRoboFragment;

/**
 * A grid of getSpanCount() columns over getAdapter(), whose data requestData() loads on start.
 */
public abstract class RoboGridFragment extends VodRoboFragment {
    protected RecyclerView mGridView;

    protected abstract int getSpanCount();

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract void requestData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGridView = (RecyclerView) view.findViewById(R.id.content);
        // The span count and the adapter are read once each time the view is created.
        mGridView.setLayoutManager(new GridLayoutManager(getActivity(), getSpanCount()));
        mGridView.setAdapter(getAdapter());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which creates the spice manager that requestData needs, and
        // runs again on every restart.
        requestData();
    }

    @Override
    public void onDestroyView() {
        // Drops the grid so nothing holds or touches it between onDestroyView and the next
        // onViewCreated.
        mGridView = null;
        super.onDestroyView();
    }
}
