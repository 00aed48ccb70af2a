/*
 * Downloads and decodes the image at the first URL off the main thread; onPostExecute then calls
 * onError with the caught exception's message or onLoaded with the bitmap, both on the main
 * thread.
 */
package com.briletro.sdk.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.briletro.sdk.api2.BitmapCallback;

import java.net.URL;

public abstract class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> implements BitmapCallback {

    private Exception error;

    @Override
    protected Bitmap doInBackground(final String... urls) {
        return loadBitmap(urls);
    }

    protected Bitmap loadBitmap(final String... urls) {
        // Only the first URL is used, and calling with none throws here, outside the try.
        final String url = urls[0];
        Bitmap bitmap = null;

        try {
            // decodeStream returns null for data it cannot decode without throwing, and onLoaded
            // then gets null.
            bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
        } catch (Exception e) {
            // Kept for deliverBitmap, which reports it on the main thread instead of onLoaded.
            error = e;
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        deliverBitmap(bitmap);
    }

    protected void deliverBitmap(final Bitmap bitmap) {
        if (error != null) {
            onError(error.getMessage());
        } else {
            onLoaded(bitmap);
        }
    }
}
