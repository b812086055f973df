/*
 * Gets bitmaps into ImageViews in two ways. As an AsyncTask, it downloads the URL held in the
 * view's tag when the network is up and saves a copy under the photo file name at quality 80. Back
 * on the UI thread, it shows the bitmap only if the view still carries that URL. The static load
 * methods decode synchronously, first from the asset for the tag and then from the saved photo
 * file, optionally scaled. Both paths pass the bitmap's size to MySizeImageView and switch
 * MyZoomImageView to matrix scaling before display.
 */
package com.galvalix.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galvalix.net.NetworkUtils;
import com.galvalix.net.FileUtils;
import com.galvalix.app.ActivityHelper;
import com.galvalix.app.BitmapUtils;
import com.galvalix.v.view.MySizeImageView;
import com.galvalix.v.view.MyZoomImageView;

public final class ImageLoadTask<T extends ImageView> extends AsyncTask {

   public interface OnLoadedListener { void onLoaded(); }
   
   private T view = null;
   private String key = "";
   private OnLoadedListener listener;
   
   @Override
   protected final Object doInBackground(Object... arguments) {
      // The arguments are the Context at 0, the target view at 1 and optional extras from 2
      // onward; of those extras, the last OnLoadedListener found is kept.
      Object[] values = (Object[]) arguments;
      view = (T) values[1];
      // The tag is read now so that onPostExecute can tell whether the view was given another URL
      // in the meantime.
      key = view.getTag().toString();
      if (values.length >= 3) {
         for (int i = 2; i < values.length; ++i) {
            if (values[i] instanceof OnLoadedListener)
               listener = (OnLoadedListener) values[i];
         }
      }

      Bitmap bitmap = null;
      // When offline, nothing is downloaded and null is returned, so onPostExecute does nothing.
      if (NetworkUtils.isConnected((Context)values[0])) {
         bitmap = BitmapUtils.downloadBitmap(key);
         if (bitmap != null) {
            FileUtils.saveBitmapQuality((Context)values[0], 
                  bitmap, ActivityHelper.getPhotoFileName(key), 80);
         }
      }
      return bitmap;
   }

   @Override
   protected final void onPostExecute(Object result) {
      final Bitmap bitmap = (Bitmap) result;
      System.gc();
      if (bitmap != null) {
         // A view reused for another URL during the download would otherwise show the wrong
         // picture, so the unused bitmap is recycled instead.
         if (view != null && key.equals(view.getTag().toString())) {
            if (view instanceof MySizeImageView) {
               if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                  ((MySizeImageView)view).setRatioWidth(bitmap.getWidth());
                  ((MySizeImageView)view).setRatioHeight(bitmap.getHeight());
               }
            }
            if (view instanceof MyZoomImageView) {
               view.setScaleType(ImageView.ScaleType.MATRIX);
            }
            view.setImageBitmap(bitmap);
            if (listener != null) 
               listener.onLoaded();
         }
         else {
            bitmap.recycle();
         }
      }
   }

   @Override
   protected final void onPreExecute() {
      super.onPreExecute();
   }

   private static<T extends ImageView> boolean loadInto(Context context, T view, int width, int height) {
      boolean result = false;
      System.gc();
      final String key = view.getTag().toString();
      Bitmap bitmap = FileUtils.decodeBitmap(context, FileUtils.getAssetUri(key));
      if (bitmap == null) {
         final String uri = ActivityHelper.getPhotoFileName(key);
         // A width and height of 0 and 0 decode at full size; two positive values go to
         // decodeBitmapScaled.
         if (width == 0 && height == 0) {
            bitmap = FileUtils.decodeBitmap(context, uri);
         }
         else if (width > 0 && height > 0) {
            bitmap = FileUtils.decodeBitmapScaled(context, uri, width, height);
         }
         else {
            // only one side given: read the image bounds and keep its aspect ratio
            int[] dimens = new int[2];
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri, opts);
            dimens[0] = opts.outWidth;
            dimens[1] = opts.outHeight;
            final int w = dimens[0];
            final int h = dimens[1];
            if (w > 0 && h > 0) {
               // Example: with width 300 and a 1200x800 file, the height becomes 300*800/1200 =
               // 200. With height 150, the width becomes 150*1200/800 = 225. Integer division
               // truncates. If the bounds can't be read, or neither side is positive, nothing is
               // decoded.
               if (width > 0)
                  bitmap = FileUtils.decodeBitmapScaled(context, uri, width, width * h / w);
               else if (height > 0)
                  bitmap = FileUtils.decodeBitmapScaled(context, uri, height * w / h, height);
            }
         }
      }
      if (bitmap != null) {
         if (view != null && key.equals(view.getTag().toString())) {
            if (view instanceof MySizeImageView) {
               if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                  ((MySizeImageView)view).setRatioWidth(bitmap.getWidth());
                  ((MySizeImageView)view).setRatioHeight(bitmap.getHeight());
               }
            }
            if (view instanceof MyZoomImageView) {
               view.setScaleType(ImageView.ScaleType.MATRIX);
            }
            view.setImageBitmap(bitmap);
            result = true;
         }
         else bitmap.recycle();
      }
      // True only when a bitmap was decoded and set on a view still tagged with the same key.
      return result;
   }

   public static<T extends ImageView> boolean load(Context context, T view, int width, int height) {
      return loadInto(context, view, width, height);
   }
   
   public static<T extends ImageView> boolean load(Context context, T view) {
     return loadInto(context, view, 0, 0);
   }
}
