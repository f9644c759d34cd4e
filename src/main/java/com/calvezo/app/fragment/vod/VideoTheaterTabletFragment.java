/*
 * Points the inherited info layout at this view's preview_layout, after the base class has
 * finished its own view setup.
 */
package com.calvezo.app.fragment.vod;

import android.os.Bundle;
import android.view.View;

import com.calvezo.app.R;

public class VideoTheaterTabletFragment extends VideoTheaterFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInfoLayout = view.findViewById(R.id.preview_layout);
    }
}
