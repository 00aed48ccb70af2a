// Stand-in for the parallax page transformer library's ParallaxPagerTransformer (not served): it
// moves the view with the given id inside each page against the page's scroll.
package com.xgc1986.parallaxPagerTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {
    private final int viewId;

    public ParallaxPagerTransformer(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public void transformPage(View page, float position) {
        View view = page.findViewById(viewId);
        if (view != null && position > -1 && position < 1) {
            // The page moves by position * width; the view moves back by half of that.
            view.setTranslationX(-position * page.getWidth() / 2);
        }
    }
}
