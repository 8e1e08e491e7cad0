package com.cyvelor.screenshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen capture on MediaProjection. The first request starts the consent screen and returns
 * false; the answer arrives in onRequestResult. The projection and its VirtualDisplay are kept
 * until release. Each capture sets a fresh ImageReader surface on the display, takes the first
 * frame and hands it to the listener on the main thread.
 */
public class ScreenshotCapturer {
	public interface CaptureListener {
		void onMessage(String message);
		void onCaptureStarted();
		void onCaptureStopped();
		void onCaptureBitmap(Bitmap bitmap);
		void onCaptureError(String error);
		void onCaptureSaved(String imageUri);
	}

	private static ScreenshotCapturer instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CaptureListener listener;
	private MediaProjection projection;
	private VirtualDisplay virtualDisplay;
	private ImageReader imageReader;

	private ScreenshotCapturer(Context context) {
		this.context = context;
	}

	public static ScreenshotCapturer getInstance(Context context) {
		if (instance == null)
			instance = new ScreenshotCapturer(context.getApplicationContext());
		return instance;
	}

	public void setCaptureListener(CaptureListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true when a frame is on its way; false when consent is asked for first.
	 */
	public boolean requestCapture() {
		if (projection == null) {
			Intent intent = new Intent(context, CaptureConsentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return false;
		}
		capture();
		return true;
	}

	public void onRequestResult(int resultCode, Intent data) {
		MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		projection = manager.getMediaProjection(resultCode, data);
		if (projection == null) {
			if (listener != null)
				listener.onCaptureError(context.getString(R.string.capture_refused));
			return;
		}
		projection.registerCallback(new MediaProjection.Callback() {
			@Override
			public void onStop() {
				releaseDisplay();
				projection = null;
				if (listener != null)
					listener.onCaptureStopped();
			}
		}, handler);
		if (listener != null)
			listener.onCaptureStarted();
		// lets the consent screen leave the display before the frame is taken
		handler.postDelayed(() -> {
			if (projection != null)
				capture();
		}, 300);
	}

	private void capture() {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
		final int width = metrics.widthPixels, height = metrics.heightPixels;
		if (imageReader != null)
			imageReader.close();
		imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
		imageReader.setOnImageAvailableListener(reader -> {
			Image image = reader.acquireNextImage();
			if (image == null)
				return;
			Image.Plane plane = image.getPlanes()[0];
			// rows may be padded: copy at the row stride, then cut to the display width
			Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
			padded.copyPixelsFromBuffer(plane.getBuffer());
			image.close();
			Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
			virtualDisplay.setSurface(null);
			reader.close();
			if (imageReader == reader)
				imageReader = null;
			if (listener != null)
				listener.onCaptureBitmap(bitmap);
		}, handler);
		if (virtualDisplay == null)
			virtualDisplay = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, null, null, handler);
		else
			virtualDisplay.resize(width, height, metrics.densityDpi);
		virtualDisplay.setSurface(imageReader.getSurface());
	}

	private void releaseDisplay() {
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if (imageReader != null) {
			imageReader.close();
			imageReader = null;
		}
	}

	public void release() {
		releaseDisplay();
		if (projection != null) {
			MediaProjection stopped = projection;
			projection = null;
			stopped.stop();
		}
		listener = null;
		if (instance == this)
			instance = null;
	}
}
