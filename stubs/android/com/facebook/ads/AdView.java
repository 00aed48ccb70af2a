// Stand-in for Facebook Audience Network's banner AdView: a plain box of the banner's size that
// says it is the banner once loaded and empties itself when destroyed.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    /**
     * Fetches nothing here and cannot fail; Audience Network requests a banner and may report a
     * load error.
     */
    public void loadAd() {
        setText("Banner (" + placementId + ")");
    }

    public void destroy() {
        setText("");
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
