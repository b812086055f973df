/*
 * Decodes images from content URIs and network URLs, and rescales, rotates and converts them
 * between Bitmap and Drawable. The decode and transform helpers catch OutOfMemoryError and return
 * null, so callers must check the result. applyGrayscale builds on toBitmap and toDrawable to put
 * a color-matrix filter on a view background, and removeGrayscale clears it again. The loadImage
 * helpers try ImageLoadTask's static load first and fall back to an asynchronous task.
 */
package com.galvalix.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.galvalix.ColorFilters;
import com.galvalix.ui.image.ImageLoadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类
 */

public final class BitmapUtils {

    /**
     * 采样
     */
    public static Bitmap decodeSampledUri(Context context, Uri selectedImage,
                                          int sampleSize) {
        // Stays null when opening or decoding fails or memory runs out, so null is the only
        // failure signal.
        Bitmap result = null;
        try {
            // With sampleSize 4 the decoder reads every fourth pixel in each direction, so a
            // 4000x3000 image comes back near 1000x750; values of 1 or less decode at full size.
            if (sampleSize > 1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                InputStream is = context.getContentResolver()
                        .openInputStream(selectedImage);
                try {
                    result = BitmapFactory.decodeStream(is, null, options);
                } finally {
                    // Closed in finally so the stream is released even when decoding throws.
                    if (is != null) is.close();
                }
            } else {
                InputStream is = context.getContentResolver().openInputStream(selectedImage);
                try {
                    result = BitmapFactory.decodeStream(is);
                } finally {
                    if (is != null) is.close();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取网络图片
     */
    public static Bitmap downloadBitmap(String imageUrl) {

        HttpURLConnection urlConnection = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;

        Bitmap bitmap = null;
        try {
            // Reads the whole response body into memory before decoding; any exception or
            // OutOfMemoryError gives null.
            urlConnection = (HttpURLConnection) new URL(imageUrl)
                    .openConnection();
            urlConnection.setRequestMethod("GET");
            // The request sends its own URL as the Referer header.
            urlConnection.addRequestProperty("Referer", imageUrl);
            urlConnection.connect();
            in = urlConnection.getInputStream();

            out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            // Copies 1024-byte chunks until read returns -1 at end of stream.
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
                out.flush();
            }

            byte[] bytes = out.toByteArray();
            // decodeByteArray returns null when the bytes are not a decodable image.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            out.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap result = null;
        try {
            if (bitmap != null) {
                // The filter flag is true, so scaling is smoothed; a null input or
                // OutOfMemoryError returns null.
                result = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        Bitmap result = null;
        try {
            if (bitmap == null) {
            } else {
                Matrix matrix = new Matrix();
                // rotate is in degrees, so 90 turns a 200x100 bitmap into a 100x200 result.
                matrix.preRotate(rotate);
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                result = bmp;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * bitmap转换成drawable
     */
    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * drawable转换成bitmap
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        // A BitmapDrawable hands back its own bitmap; a NinePatchDrawable is drawn into a new
        // bitmap at its intrinsic size; any other drawable type gives null.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // An opaque drawable needs no alpha, so RGB_565 uses 2 bytes per pixel instead of the
            // 4 that ARGB_8888 uses.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * 异步加载图片
     */
    public static <T extends ImageView> void loadImage(Context context, T imageView) {
        // The task starts only when the static load reports false.
        boolean success = ImageLoadTask.load(context, imageView);
        if (!success) {
            ImageLoadTask<T> task = new ImageLoadTask<T>();
            task.execute(context, imageView);
        }
    }

    /**
     * 异步加载图片
     */
    public static <T extends ImageView> void loadImageSized(Context context, T imageView, int width, int height) {
        // width and height reach only the first attempt; the fallback task is started with the
        // same arguments as in loadImage.
        boolean success = ImageLoadTask.load(context, imageView, width, height);
        if (!success) {
            ImageLoadTask<T> task = new ImageLoadTask<T>();
            task.execute(context, imageView);
        }
    }

    /**
     * 给view的背景加上颜色矩阵滤镜
     */
    public static void applyGrayscale(View v) {
        Drawable background = v.getBackground();
        // toBitmap gives null for types other than BitmapDrawable and NinePatchDrawable.
        Bitmap preBitmap = toBitmap(background);
        // A colour or shape background has no bitmap, so it takes the filter itself.
        Drawable drawable = preBitmap == null && background != null ? background.mutate() : toDrawable(preBitmap);
        // Applies the shared ColorFilters.colorMatrix to whichever drawable was chosen above.
        drawable.setColorFilter(new ColorMatrixColorFilter(ColorFilters.colorMatrix));
        // Setting the background again, then invalidating, makes the view redraw with the filtered
        // drawable.
        v.setBackgroundDrawable(drawable);
        v.invalidate();
    }

    /**
     * 清除view背景的颜色滤镜
     */
    public static void removeGrayscale(View v) {
        // Clears the filter on the current background and sets that same drawable again so the
        // view redraws without it.
        v.getBackground().clearColorFilter();
        v.setBackgroundDrawable(v.getBackground());
        v.invalidate();
    }
}
