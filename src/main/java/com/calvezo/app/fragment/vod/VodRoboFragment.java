/*
 * Base for VOD screens that switch between a loading view, an empty-text view and the content
 * view. The three views are found by id once the view exists, and the screen starts on loading.
 */
package com.calvezo.app.fragment.vod;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvezo.app.R;

/**
 * Shows one of its loading view, empty text or content at a time.
 */
public abstract class VodRoboFragment extends VideoRoboFragment {
    public enum ContentView {
        LOADING, EMPTY_TEXT, CONTENT
    }

    private View mLoadingView;
    private TextView mEmptyTextView;
    private View mContentView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = view.findViewById(R.id.loading);
        mEmptyTextView = (TextView) view.findViewById(R.id.empty_text);
        mContentView = view.findViewById(R.id.content);
        setVisibleContent(ContentView.LOADING);
    }

    protected void setVisibleContent(ContentView contentView) {
        // Does nothing before onViewCreated or when the layout has no content view. Otherwise
        // exactly one of the three views is VISIBLE and the other two are GONE.
        if (mContentView != null) {
            mLoadingView.setVisibility(contentView == ContentView.LOADING ? View.VISIBLE : View.GONE);
            mEmptyTextView.setVisibility(contentView == ContentView.EMPTY_TEXT ? View.VISIBLE : View.GONE);
            mContentView.setVisibility(contentView == ContentView.CONTENT ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the text in place of the content.
     */
    protected void setEmptyText(int textRes) {
        // Ignored when the layout has no empty_text view, so the shown state then stays as it was.
        if (mEmptyTextView != null) {
            mEmptyTextView.setText(textRes);
            setVisibleContent(ContentView.EMPTY_TEXT);
        }
    }
}
