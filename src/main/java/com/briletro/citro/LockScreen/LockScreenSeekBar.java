/*
 * A SeekBar that ignores a touch starting far from its thumb, so it moves only when dragged from
 * where it sits. Only ACTION_DOWN is checked; other events go to SeekBar unchanged.
 */
package com.briletro.citro.LockScreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class LockScreenSeekBar extends SeekBar {

    public LockScreenSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockScreenSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreenSeekBar(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // The touch x is mapped to a 0..1 fraction of the padded track. For example, width
                // 300 with padding 10 on each side gives available 280; x 150 gives 140/280 = 0.5,
                // and with max 100 that is progress 50.
                int width = this.getWidth();
                int available = width - getPaddingLeft() - getPaddingRight();

                int x = (int) event.getX();
                float scale;
                float progress;

                if (x < getPaddingLeft()) {
                    scale = 0.0f;
                } else if (x > width - getPaddingRight()) {
                    scale = 1.0f;
                } else {
                    scale = (float) (x - getPaddingLeft()) / available;
                }

                int range = getMax();
                progress = scale * range;

                if (progress < 0) {
                    progress = 0;
                } else if (progress > range) {
                    progress = range;
                }

                // Only accept a touch that starts close to the current thumb position
                if(Math.abs(progress - this.getProgress()) < 10) {
                    return super.onTouchEvent(event);
                }
                else {
                    return false;
                }
        }

        return super.onTouchEvent(event);
    }
}
