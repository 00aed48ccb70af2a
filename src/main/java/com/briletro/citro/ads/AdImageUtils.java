/*
 * Static, stateless helpers for ad images and display values. They name the screen density bucket,
 * draw or mask bitmaps to a pointy-top hexagon, convert between pixels and dp, give English
 * ordinal suffixes and return the library's default SSL socket factory.
 */
package com.briletro.citro.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

public class AdImageUtils {

    public static String getDensityBucket(Context context)
    {
        float dpiDensity = context.getResources().getDisplayMetrics().density;
        String density = "xxhdpi";

        // Thresholds are tested from highest down, so each density falls into the largest bucket
        // it reaches: 2.625 gives xhdpi and 0.75 gives ldpi. The starting value is always
        // replaced.
        if(dpiDensity >= 4.0f)
            density = "xxxhdpi";
        else if(dpiDensity >= 3.0f)
            density = "xxhdpi";
        else if(dpiDensity >= 2.0f)
            density = "xhdpi";
        else if(dpiDensity >= 1.5f)
            density = "hdpi";
        else if(dpiDensity >= 1.0f)
            density = "mdpi";
        else
            density = "ldpi";

        return density;
    }

    /**
     * Returns a new size-by-size bitmap. A white hexagon is drawn first, then the source is
     * stretched over the whole square with SRC_IN, so only pixels inside the hexagon remain and
     * the corners stay transparent. The source's aspect ratio is not kept.
     */
    public static Bitmap cropToHexagon(Bitmap bitmap, int size) {
        Bitmap output = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Path path = new Path();
        float w = size;
        float h = size;
        float cx = w /2.0f;
        float cy = h /2.0f;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6);
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setAntiAlias(true);

        final Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect dstRect = new Rect(0, 0, size, size);

        float rad = h /2.0f;
        // For size 100, rad is 50 and halfWidth is about 43.3, which gives corners at (50,100),
        // (6.7,75), (6.7,25), (50,0), (93.3,25) and (93.3,75).
        float halfWidth = (float) (Math.sqrt(3)*rad/2.0);
        path.moveTo(cx,cy+rad);
        path.lineTo(cx-halfWidth,cy+rad/2.0f);
        path.lineTo(cx-halfWidth,cy-rad/2.0f);
        path.lineTo(cx,cy-rad);
        path.lineTo(cx+halfWidth,cy-rad/2.0f);
        path.lineTo(cx+halfWidth,cy+rad/2.0f);
        // The path returns to the bottom point and runs one more edge. That makes the bottom
        // corner a joint between two segments, so CornerPathEffect rounds it like the other five.
        path.lineTo(cx,cy+rad);
        path.lineTo(cx-halfWidth,cy+rad/2.0f);
        canvas.drawPath(path,paint);

        ///Ini untuk duplicate image trs crop nya
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        return output;
    }

    /**
     * Draws the same rounded white hexagon as cropToHexagon onto a transparent square, with no
     * source image.
     */
    public static Bitmap createHexagonBitmap(int size) {
        Bitmap output = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Path path = new Path();
        float w = size;
        float h = size;
        float cx = w /2.0f;
        float cy = h /2.0f;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6);
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setAntiAlias(true);

        float rad = h /2.0f;
        float halfWidth = (float) (Math.sqrt(3)*rad/2.0);
        path.moveTo(cx,cy+rad);
        path.lineTo(cx-halfWidth,cy+rad/2.0f);
        path.lineTo(cx-halfWidth,cy-rad/2.0f);
        path.lineTo(cx,cy-rad);
        path.lineTo(cx+halfWidth,cy-rad/2.0f);
        path.lineTo(cx+halfWidth,cy+rad/2.0f);
        path.lineTo(cx,cy+rad);
        path.lineTo(cx-halfWidth,cy+rad/2.0f);
        canvas.drawPath(path,paint);

        return output;
    }

    public static float pxToDp(float input, Context context) {
        // DENSITY_DEFAULT is 160, so on a 480 dpi screen the ratio is 3 and 30 px becomes 10 dp.
        // dpToPx multiplies by the same ratio.
        float convertRatio = context.getResources().getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT;
        return input / convertRatio;
    }

    public static float dpToPx(float input, Context context) {
        float convertRatio = context.getResources().getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT;
        return input * convertRatio;
    }

    public static String getOrdinalSuffix(int number) {
        String suffix;
        // Numbers ending in 11, 12 or 13 take "th", so 112 gives "th" but 121 gives "st". Negative
        // numbers have negative remainders and always get "th".
        switch(number % 100) {
            case 11:
            case 12:
            case 13:
                suffix = "th";
                break;
            default:
                switch(number % 10)
                {
                    case 1:
                        suffix = "st";
                        break;
                    case 2:
                        suffix = "nd";
                        break;
                    case 3:
                        suffix = "rd";
                        break;
                    default:
                        suffix = "th";
                }
        }

        return suffix;
    }

    /**
     * The default SSL socket factory: the platform's trusted certificates and a host name check.
     */
    public static SSLSocketFactory defaultSslSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }
}
