package com.briletro.sdk.api2;

import android.graphics.Bitmap;

/**
 * In BitmapLoadTask, one of the two runs, on the main thread.
 */
public interface BitmapCallback {
    public void onLoaded(Bitmap bitmap);
    public void onError(String message);
}
