package com.briletro.sdk.api2;

import android.graphics.Bitmap;

/**
 * In BitmapLoadTask, onError can run on the background thread before onLoaded.
 */
public interface BitmapCallback {
    public void onLoaded(Bitmap bitmap);
    public void onError(String message);
}
