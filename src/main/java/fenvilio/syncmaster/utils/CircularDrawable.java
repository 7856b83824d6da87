/*
 * Draws a bitmap clipped to a circle. The paint carries a BitmapShader with CLAMP on both axes,
 * and draw fills the largest circle centred in the current bounds with that paint. Alpha and
 * colour filter are set on the same paint, and the intrinsic size is the bitmap's.
 */
package fenvilio.syncmaster.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to the largest circle that fits the bounds, used for the user's picture.
 */
public class CircularDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The shader is not scaled, so bitmap pixels map one to one from the canvas origin; where
        // the circle reaches past the bitmap, CLAMP repeats its edge pixels.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Bounds of 100 by 60 give a centre of (50, 30) and a radius of 30.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Corners outside the circle stay transparent, so the drawable is never reported as
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
