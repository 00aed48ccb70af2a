/*
 * Implements the scroll callbacks of the observable grid and leaves only updateHeaderPosition to
 * subclasses. The touch-down and touch-up callbacks do nothing.
 */
package com.briletro.citro.parallaxanimation;

import android.support.v4.app.Fragment;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * Base of the main screen's tabs: the callbacks of the tab's grid, which hand every scroll to
 * the tab's updateHeaderPosition.
 */
public abstract class ParallaxFragment<S> extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * Subclasses receive the raw scroll offset and the fragment's root view.
     */
    protected abstract void updateHeaderPosition(int scrollY, View v);

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Scroll events can arrive before onCreateView or after the view is destroyed. getView is
        // null then, and the call is skipped.
        if (getView() != null) {
            updateHeaderPosition(scrollY, getView());
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}
