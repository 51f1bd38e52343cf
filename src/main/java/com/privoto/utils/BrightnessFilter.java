/*
 * A Glide bitmap transformation that redraws the source through a colour matrix, adding one offset
 * to red, green and blue and leaving alpha as it is. transform draws into a bitmap of the source's
 * own size, taken from Glide's pool or newly created, so outWidth and outHeight never change the
 * output. It returns that bitmap as a pooled resource, and getId gives Glide a separate key for
 * each brightness.
 */
package com.privoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

// Brightens a bitmap: brightness in -1..1 is added to R, G and B as brightness * 255.
public class BrightnessFilter implements Transformation<Bitmap> {
    private final BitmapPool pool;
    private final float brightness;

    public BrightnessFilter(Context context, float brightness) {
        this.pool = Glide.get(context).getBitmapPool();
        this.brightness = brightness;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // A bitmap whose config is unknown (null) falls back to ARGB_8888, so the pool and
        // createBitmap always get a valid config.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), config);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        }
        // Example: brightness 0.2 gives offset 51, so a channel at 100 becomes 151; values past
        // 255 or below 0 are clamped, and a negative brightness darkens.
        float offset = brightness * 255;
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0})));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return BitmapResource.obtain(result, pool);
    }

    @Override
    public String getId() {
        // Because the value is part of the key, results cached for one brightness are not served
        // for another.
        return "BrightnessFilter(brightness=" + brightness + ")";
    }
}
