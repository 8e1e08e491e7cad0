/*
 * Saves a bitmap as JPEG or PNG to a file path on a background thread. On Android Q and later it
 * also copies that file into the shared MediaStore images collection. The task then reports to a
 * callback on the main thread. configure must run before execute, because doInBackground and
 * onPostExecute read only the fields it sets, and it must be given a callback.
 */
package com.cyvelor.screenshot;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import compat.ApiLevelUtils;
import com.quadavik.imageeditorlib.utils.BitmapUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveImageTask extends AsyncTask<Void, Integer, Exception> {
	private String filePath;
	private android.graphics.Bitmap bitmap;
	/**
	 * Chooses both the encoder and the MIME type; quality is passed to the PNG encoder as well as
	 * the JPEG one.
	 */
	private boolean jpeg;
	private int quality;
	/**
	 * Plays no part in saving and is only handed back through onSaved.
	 */
	private long timestamp;
	public interface SaveCallback {
		void onSaved(String filePath, long timestamp);
		void onFailure(Exception ex);
	}
	SaveCallback callback;
	public static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 4 KiB chunks until read returns 0 or -1, then closes both streams, also when a
		// read or write throws, so the caller must not reuse them.
		final byte[] buffer = new byte[4 * 1024];
		int read;
		try {
			read = in.read(buffer);
			while ( read > 0 ) {
				out.write(buffer, 0, read);
				read = in.read(buffer);
			}
		} finally {
			in.close();
			out.close();
		}
	}
	@Override
	protected Exception doInBackground(Void... params) {
		// Every exception is printed and returned as the task result, so onPostExecute sees null
		// only on success.
		try {
			if (jpeg) {
				BitmapUtils.saveJpeg(bitmap, filePath,
						quality);
			} else {
				BitmapUtils.savePng(bitmap, filePath, quality);
			}
			if(ApiLevelUtils.isAtLeastQ()) {
				ContentValues values = new ContentValues();
				if (jpeg)
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				else
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				values.put(MediaStore.Images.Media.RELATIVE_PATH, ScreenshotPrefs.getSaveLocation(ScreenshotApplication.getAppContext()));
				// A pending entry stays hidden from other apps until IS_PENDING is set back to 0
				// once the bytes are written.
				values.put(MediaStore.Images.Media.IS_PENDING, 1);
				ContentResolver resolver = ScreenshotApplication.getAppContext().getContentResolver();
				Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
				Uri uri = resolver.insert(collection, values);
				// A failure after the insert deletes the unfinished entry, then is reported.
				try {
					OutputStream os = resolver.openOutputStream(uri);
					copyStream(new FileInputStream(filePath), os);
					values.clear();
					values.put(MediaStore.Images.Media.IS_PENDING, 0);
					// update returns the number of rows changed; zero means the entry was never
					// marked finished, and the catch below treats that as a failure.
					if(resolver.update(uri, values, null ,null)<=0)
						throw new Exception("error writing file");
				} catch (Exception e) {
					resolver.delete(uri, null, null);
					throw e;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Exception result) {
		super.onPostExecute(result);
		// Runs on the main thread, so the callback may touch views.
		if (result == null) {
			callback.onSaved(filePath, timestamp);
		} else {
			callback.onFailure(result);
		}
	}
	public void configure(String filePath, Bitmap bitmap, boolean jpeg,
                          int quality, SaveCallback callback, long timestamp) {
		this.filePath = filePath;
		this.bitmap = bitmap;
		this.jpeg = jpeg;
		this.quality = quality;
		this.callback = callback;
		this.timestamp = timestamp;
	}
}
