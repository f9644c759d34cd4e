/*
 * Gives subclasses executeSpiceRequest, backed by a fresh SpiceManager that is created on each
 * onStart and stopped in onStop.
 */
package com.calvezo.app.fragment.vod;

import android.support.v4.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * A fragment that runs spice requests on RoboSpice's uncached service while it is started.
 */
public abstract class VideoRoboFragment extends Fragment {
    private SpiceManager mSpiceManager;

    @Override
    public void onStart() {
        // Created before super.onStart so that subclass code running after its own super.onStart
        // call can already execute requests. Before the first onStart this field is null.
        mSpiceManager = new SpiceManager(UncachedSpiceService.class);
        mSpiceManager.start(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        if (mSpiceManager != null && mSpiceManager.isStarted()) {
            // Stops the manager; the next onStart creates a new one rather than restarting this
            // one.
            mSpiceManager.shouldStop();
        }
        super.onStop();
    }

    protected <T> void executeSpiceRequest(SpiceRequest<T> request, RequestListener<T> listener) {
        mSpiceManager.execute(request, listener);
    }
}
