package com.quadavik.imageeditorlib.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.DrawableRes;
import androidx.exifinterface.media.ExifInterface;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.PngWriter;
import ar.com.hjg.pngj.ImageLineInt;

import com.velnonia.nativephotoprocessor.PhotoProcessing;
import com.quadavik.imageeditorlib.EditorSettings;

import compat.ApiLevelUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Returns a power-of-two sample size at which both dimensions fit within reqWidth × reqHeight;
     * both must be positive. Example: 5000 × 3000 with 1024 × 1024 gives ratios 5 and 3. The
     * larger is rounded up to 8, so the image decodes at 625 × 375.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = (int) Math.ceil((float) height / (float) reqHeight);
            final int widthRatio = (int) Math.ceil((float) width / (float) reqWidth);

            // Choose the larger ratio as inSampleSize value, so that both dimensions
            // of the final image fit within the requested height and width.
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }

        // Round up to the next power of two
        int power2SampleSize = 1;
        // Rounded up here rather than left to the decoder, which rounds other values down to a
        // power of two and could exceed the request.
        while (power2SampleSize < inSampleSize) {
            power2SampleSize *= 2;
        }
        if (inSampleSize != power2SampleSize) {
            inSampleSize = power2SampleSize;
        }
        return inSampleSize;
    }

  /**
   * Width and height are converted with DimensionUtils.toPixels. If the resource is not a
   * VectorDrawable, the returned bitmap is left transparent.
   */
  public static Bitmap drawVectorToBitmap(Context context, @DrawableRes int id, float width, float height) {
    int widthPixels = DimensionUtils.toPixels(width);
    int heightPixels = DimensionUtils.toPixels(height);

    Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Drawable vectorDrawable = context.getResources().getDrawable(id, null);
    if ((vectorDrawable instanceof VectorDrawable)) {
      vectorDrawable.setBounds(0, 0, widthPixels, heightPixels);
      vectorDrawable.draw(canvas);
    }
    return bitmap;
  }

  public static Bitmap loadScaledBitmap(Context context, String path, int maxDimension) {
    InputStream in = null;
    Bitmap result = null;

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;

    // With scoped storage, path is parsed as a content Uri and read through the ContentResolver.
    // Otherwise it is treated as a file path.
    if(ApiLevelUtils.hasScopedStorage()) {

      try {
        Uri uri = Uri.parse(path);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          int relativePathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH);
          if (relativePathIndex >= 0) {
            EditorSettings.getRelativePicturesPath().equals(cursor.getString(relativePathIndex));
          }
        }

        if (cursor != null) {
          cursor.close();
        }
      }
      catch(Exception ex) {
        // Any failure while querying the Uri makes the load return null.
        return null;
      }

        try {
          Uri uri = Uri.parse(path);
          in = context.getContentResolver().openInputStream(uri);
          // The first pass reads only the dimensions. It consumes the stream, so the stream is
          // reopened for the real decode.
          BitmapFactory.decodeStream(in, null, options);
          options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxDimension, maxDimension);
          options.inJustDecodeBounds = false;
          in.close();

          in = context.getContentResolver().openInputStream(uri);
          result = BitmapFactory.decodeStream(in, null, options);

          in.close();
        }
        catch(Exception ex) {
          if (in != null) {
            try {
              in.close();
            }
            catch(Throwable tex) {

            }
          }
          return null;
        }
        finally {
          if (in != null) {
            try {
              in.close();
            }
            catch(Throwable t) { }
          }
        }
        if(result == null) {
          return null;
        }
    }
    else {
      // The same two-pass decode on a file path, with no stream to reopen.
      BitmapFactory.decodeFile(path, options);
      options.inSampleSize = calculateInSampleSize(options, maxDimension, maxDimension);
      options.inJustDecodeBounds = false;
      result = BitmapFactory.decodeFile(path, options);
      if(result == null) {
        return null;
      }
    }

    // Missing or unreadable EXIF data leaves orientation 0, so nothing is rotated. Only the three
    // pure rotations are applied; any other orientation value leaves the image as decoded. With
    // scoped storage the EXIF data is read from the Uri's stream, as the pixels are.
    int orientation = 0;
    try {
      ExifInterface exif;
      if(ApiLevelUtils.hasScopedStorage()) {
        try (InputStream exifIn = context.getContentResolver().openInputStream(Uri.parse(path))) {
          exif = new ExifInterface(exifIn);
        }
      } else {
        exif = new ExifInterface(path);
      }
      orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
    }
    catch(Throwable t) {

    }

    if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
      result = PhotoProcessing.rotate(result, 90);
    }
    else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
      result = PhotoProcessing.rotate(result, 180);
    }
    else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
      result = PhotoProcessing.rotate(result, 270);
    }

    //grab a copy that's ready for editing
    if(!result.isMutable() || result.getConfig() != Bitmap.Config.ARGB_8888) {
      // The result is always a mutable ARGB_8888 bitmap. The original is recycled, so only the
      // copy may be used afterwards.
      Bitmap b = result.copy(Bitmap.Config.ARGB_8888, true);
      result.recycle();
      result = b;
    }

    return result;
  }

  public static Bitmap drawableToBitmap(Context context, @DrawableRes int id) {
    Drawable vectorDrawable = context.getResources().getDrawable(id);
    // If the drawable is already a flat bitmap, just use it as is
    if (vectorDrawable instanceof BitmapDrawable) {
      // A bitmap resource is decoded afresh rather than taken from the drawable, so the caller
      // owns the returned bitmap.
      return BitmapFactory.decodeResource(context.getResources(), id);
    }

    // Other drawables are rasterised at their intrinsic size, which must be positive for
    // createBitmap to accept it.
    final Bitmap bitmap = Bitmap
      .createBitmap(vectorDrawable.getIntrinsicWidth(),
        vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);
    vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    vectorDrawable.draw(canvas);
    return bitmap;
  }


  /**
   * Write the given bitmap to the given filepath as a PNG.
   *
   * @param bitmap bitmap to write
   * @param path path of the file to write the png to
   * @param compressionLevel zlib level passed to the PNG writer
   */
  public static void savePng(Bitmap bitmap, String path, int compressionLevel) throws Exception {

    int imageWidth, imageHeight;
    imageWidth = bitmap.getWidth();
    imageHeight = bitmap.getHeight();
    // One ARGB int per pixel, read in full before any writing starts.
    int[] rgbInts = new int[imageWidth * imageHeight];
    bitmap.getPixels(rgbInts, 0, imageWidth, 0, 0, imageWidth, imageHeight);

    FileOutputStream outputStream = null;
    ImageInfo info;

    // 8 bits per channel, with an alpha channel.
    info = new ImageInfo(imageWidth, imageHeight, 8, true);
    outputStream = new FileOutputStream(path);
    PngWriter pngWriter = new PngWriter(outputStream, info);
    pngWriter.setCompLevel(compressionLevel);
    ImageLineInt line = new ImageLineInt(info);


    try {
      for (int row = 0; row < info.rows; row++) {
        PhotoProcessing.handleOneLine(line.getScanline(), rgbInts, imageWidth, row, info.cols);
        pngWriter.writeRow(line, row);
      }

      pngWriter.end();
    } finally {
      outputStream.close();
    }
  }

    /** Writes the bitmap line by line through the native JPEG encoder. **/
    public static void saveJpeg(Bitmap bitmap, String fileName, int quality) throws Exception {
        // Rows must be written in order from 0 to height - 1 between initJPEG and releaseJPEG.
        PhotoProcessing.initJPEG(bitmap.getWidth(), bitmap.getHeight(), fileName, quality);
        for (int i=0; i<bitmap.getHeight(); i++) {
            PhotoProcessing.writeJPEGLine(bitmap, i);
        }
        PhotoProcessing.releaseJPEG();
    }

}
