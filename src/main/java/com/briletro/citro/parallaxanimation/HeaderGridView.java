/*
 * Adds only the two-argument constructor to ObservableGridView, so the grid can be declared in
 * layout XML.
 */
package com.briletro.citro.parallaxanimation;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;

/**
 * The tabs' grid: an ObservableGridView, which takes header views and reports its scroll.
 */
public class HeaderGridView extends ObservableGridView {

    /**
     * The layout inflater calls this (Context, AttributeSet) constructor when it creates the view
     * from XML.
     */
    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
