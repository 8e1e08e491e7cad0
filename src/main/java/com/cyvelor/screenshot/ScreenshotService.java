/*
 * Runs as a started and bound Android service that acts on command intents built by the static
 * request methods. onStartCommand hands each intent to handleCommand, which switches on the
 * command number to show or hide the floating touch icon, start a capture, toggle the foreground
 * notification or record paths to ignore. When screen capture is supported, onCreate wires a
 * ScreenshotCapturer whose bitmaps open the image editor and are written to disk one at a time
 * through SaveImageTask and the queuedSaves list. A polling FileWatcherThread runs when capture is
 * unsupported or the device is older than Q. It reports new files in the screenshot folders to
 * ServiceHandler, and onDestroy resets watcherToken to 0 so that the watcher loop exits.
 */
package com.cyvelor.screenshot;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvelor.screenshot.ui.ScreenshotMain;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlibadmob.ImageEditActivityAdmob;

import compat.Features;
import logging.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class ScreenshotService extends Service {
	/**
	 * Port on localhost that fetchFrame connects to. The 1000 ms connect timeout bounds how long a
	 * missing server keeps the caller blocked.
	 */
	private static final int SCREEN_PORT = 42128;
	private static final int CONNECT_TIMEOUT_MS = 1000;
	/**
	 * Monitor shared by fetchFrame and its reader thread. The reader fills latestFrame while
	 * holding it, then notifies the waiting caller.
	 */
	static Object FRAME_LOCK = new Object();

	/**
	 * Intent extra key that carries one of the CMD_ values below. handleCommand reads a missing
	 * key as CMD_UNKNOWN, which matches no case and does nothing.
	 */
	private static final String COMMAND_NAME = "command_name";
	private static final String IGNORE_PATH = "ignore_path";
	private static final int CMD_UNKNOWN = 0;
	private static final int CMD_START_MONITOR = 1;
	private static final int CMD_STOP_MONITOR = 2;
	private static final int CMD_SHOW_NOTIFICATION = 3;
	private static final int CMD_ADD_IGNORED_PATH = 4;
	private static final int CMD_FORWARD_BROADCAST = 6;
	private static final int CMD_CAPTURE_NOW = 7;
	private static final int CMD_PAUSE_MONITOR = 8;
	/**
	 * Sent only by the notification's content intent in showForegroundNotification, not by any
	 * static request method.
	 */
	private static final int CMD_CLOSE_DIALOGS = 9;
	private static final String EXTRA_REQUEST_RESULT_CODE = "request_result_code";
	private static final String EXTRA_REQUEST_RESULT_DATA = "request_result_data";
	/**
	 * Action of the intent built by deliverRequestResult. handleCommand rebroadcasts that intent
	 * locally, and resultReceiver, registered for this action in onCreate, hands it to the
	 * capturer.
	 */
	public static final String ACTION_HANDLE_REQUEST_RESULT = "com.cyvelor.screenshot.HANDLE_REQUEST_RESULT";
	public static final String BIND_ACTION = "com.cyvelor.screenshot.ScreenshotService.BIND";

	/**
	 * ServiceHandler created in onCreate. It receives the watcher's messages and runs the delayed
	 * capture posted by CMD_CLOSE_DIALOGS.
	 */
	Handler handler;

	static public void requestStartMonitor(Context context)
	{
		// On devices that cannot capture the screen, the service is not started for this command
		// at all.
		if(!Features.supportsScreenCapture())
			return;
		Intent intent = new Intent(context, ScreenshotService.class);
		intent.putExtra(COMMAND_NAME, CMD_START_MONITOR);
		context.startService(intent);
	}

	static public void requestIgnorePath(Context context, String path)
	{
		Intent intent = new Intent(context, ScreenshotService.class);
		intent.putExtra(COMMAND_NAME, CMD_ADD_IGNORED_PATH);
		intent.putExtra(IGNORE_PATH, path);
		context.startService(intent);
	}

	static public void requestShowNotification(Context context)
	{
		Intent intent = new Intent(context, ScreenshotService.class);
		intent.putExtra(COMMAND_NAME, CMD_SHOW_NOTIFICATION);
		context.startService(intent);
	}

	static public void requestCapture(Context context)
	{
		Intent intent = new Intent(context, ScreenshotService.class);
		intent.putExtra(COMMAND_NAME, CMD_CAPTURE_NOW);
		context.startService(intent);
	}

	/**
	 * Routes an activity request result through the service. The code and data ride as extras, and
	 * the action lets resultReceiver pick the intent up once CMD_FORWARD_BROADCAST rebroadcasts
	 * it.
	 */
	static public void deliverRequestResult(Context context, int result, Intent resultData)
	{
		Intent intent = new Intent(context, ScreenshotService.class);
		intent.putExtra(COMMAND_NAME, CMD_FORWARD_BROADCAST);
		intent.putExtra(EXTRA_REQUEST_RESULT_CODE, result);
		intent.putExtra(EXTRA_REQUEST_RESULT_DATA, resultData);
		intent.setAction(ACTION_HANDLE_REQUEST_RESULT);
		context.startService(intent);
	}

	static public void requestStopMonitor(Context context)
	{
		Intent intent = new Intent(context, ScreenshotService.class);
		intent.putExtra(COMMAND_NAME, CMD_STOP_MONITOR);
		context.startService(intent);
	}

	static public void requestPauseMonitor(Context context)
	{
		if(!Features.supportsScreenCapture())
			return;
		Intent intent = new Intent(context, ScreenshotService.class);
		intent.putExtra(COMMAND_NAME, CMD_PAUSE_MONITOR);
		context.startService(intent);
	}

	/**
	 * Paths that the watcher must not open in the editor. handleCommand caps the list at 20
	 * entries by dropping the oldest one.
	 */
	List<String> ignoredPaths = new ArrayList<>();

	/**
	 * True while startForeground is in effect. It keeps the notification from being posted twice
	 * and keeps stopForeground from running when the service never went foreground.
	 */
	boolean foregroundActive = false;
	/**
	 * Generation stamp for FileWatcherThread. Each watcher copies the value when it is created and
	 * loops only while the value is unchanged, so storing a new time or 0 ends older watchers.
	 */
	private AtomicLong watcherToken = new AtomicLong(0);
	ScreenshotCapturer captureManager;
	/**
	 * Set when a capture is requested, and cleared by either save callback or by a capture error.
	 */
	boolean capturing = false;
	TouchIcon monitor;
	String lastPath, lastName;
	/**
	 * Non-null while a save runs. startSaveTask sets it and both save callbacks clear it;
	 * onCaptureBitmap checks it to decide whether to queue.
	 */
	SaveImageTask saveTask;
	/**
	 * Captures waiting for the running save, each stored as a bitmap with its target path and id.
	 * saveNextQueued consumes them oldest first.
	 */
	List<Pair<Bitmap, Pair<String, Long>>> queuedSaves = new ArrayList<>();

	// receives request results forwarded by the service and hands them to the capturer
	BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Results that arrive when no capturer exists, as on devices without screen capture,
			// are dropped.
			if(captureManager != null)
			{
				// A missing result code reads as 0.
				int code = intent.getIntExtra(EXTRA_REQUEST_RESULT_CODE, 0);
				Intent data = intent.getParcelableExtra(EXTRA_REQUEST_RESULT_DATA);
				captureManager.onRequestResult(code, data);
			}
		}
	};

	/**
	 * Raw frame read from the local screen server: its width, height, bits per pixel and pixel
	 * bytes.
	 */
	static class CaptureFrame
	{
		public int width, height, bitsPerPixel;
		public Buffer buffer;
		public boolean isValid()
		{
			// A frame counts as valid only with positive dimensions and a non-empty buffer;
			// saveFrame rejects anything else.
			return buffer != null && buffer.capacity() != 0 && buffer.limit() != 0 && width > 0 && height > 0;
		}
	}
	/**
	 * Written by the reader thread in fetchFrame and read back by the caller, both while holding
	 * FRAME_LOCK.
	 */
	static CaptureFrame latestFrame;

	// an empty or missing path counts as ignored
	private boolean isIgnoredPath(String path)
	{
		if(path == null || path.length() == 0)
			return true;
		// Matching uses exact string equality, so the same file written with a different path
		// string is not ignored.
		for (String ignored : ignoredPaths) {
			if (ignored.equals(path))
				return true;
		}
		return false;
	}

	// requests a raw frame from a local screen server; blocks until the reader thread is done
	private CaptureFrame fetchFrame() throws Exception
	{
		// The caller holds the lock while it starts the reader, so the reader cannot run until
		// wait() releases the monitor. This means its notify cannot fire before the caller is
		// waiting.
		synchronized (FRAME_LOCK)
		{
			// Cleared first so that a failed read returns null rather than the previous frame.
			latestFrame = null;

			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					synchronized (FRAME_LOCK)
					{
						try {
							Socket socket = new Socket();
							socket.connect(new InetSocketAddress("localhost", ScreenshotService.SCREEN_PORT), CONNECT_TIMEOUT_MS);
							OutputStream out = socket.getOutputStream();
							out.write("SCREEN".getBytes(StandardCharsets.US_ASCII));
							InputStream in = socket.getInputStream();
							StringBuilder sb = new StringBuilder();
							// header: "<width> <height> <bits per pixel>" terminated by 0 or end of stream
							for(;;)
							{
								int ch = in.read();
								if(ch == -1 || ch == 0)
									break;
								sb.append((char)ch);
							}
							// Example: the header "1080 1920 32" gives a 1080 by 1920 frame and a
							// buffer of 1080*1920*32/8 = 8294400 bytes. Fewer than three tokens
							// leaves latestFrame null, and a non-numeric token throws into the
							// catch below.
							String[] tokens = sb.toString().split(" ");
							if (tokens.length >= 3)
							{
								latestFrame = new CaptureFrame();
								latestFrame.width = Integer.parseInt(tokens[0]);
								latestFrame.height = Integer.parseInt(tokens[1]);
								latestFrame.bitsPerPixel = Integer.parseInt(tokens[2]);
								ByteBuffer buffer = ByteBuffer.allocate(latestFrame.width * latestFrame.height * latestFrame.bitsPerPixel / 8);
								in = new BufferedInputStream(in);
								// read buffer
								byte[] buff = new byte[65536];
								int readBytes = in.read(buff);
								// Chunks are copied until the stream ends or the next chunk would
								// not fit in the space left before the buffer's limit.
								while (readBytes > 0 && buffer.position() + readBytes <= buffer.limit())
								{
									buffer.put(buff, 0, readBytes);
									readBytes = in.read(buff);
								}
								// Rewinds the buffer so that copyPixelsFromBuffer in saveFrame
								// reads from the first byte.
								buffer.position(0);
								latestFrame.buffer = buffer;
							}

							out.close();
							in.close();
							socket.close();
						}
						catch (Exception e)
						{
							// Any connect, read or parse error leaves the caller with a null
							// frame.
							latestFrame = null;
						}
						finally {
							// Runs even after an error, so the waiting caller is always woken and
							// fetchFrame returns.
							FRAME_LOCK.notify();
						}
					}
				}
			};
			thread.start();
			try {
				// Releases FRAME_LOCK so that the reader can run, and resumes after its notify. An
				// interrupt also ends the wait and returns whatever latestFrame holds at that
				// moment.
				FRAME_LOCK.wait();
			}
			catch (Exception e){}
			return latestFrame;
		}
	}

	/**
	 * Hands bound clients the service object itself, which works only for clients in the same
	 * process.
	 */
	public class LocalBinder extends Binder {
		ScreenshotService getService() {
			return ScreenshotService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	// polls the system screenshot folders and reports files that were not there before
	private class FileWatcherThread extends Thread
	{
		Handler handler;
		/**
		 * Value of watcherToken when this watcher was created; run stops once the token differs.
		 */
		long startCount = 0;
		String pendingPath;
		List<String> watchDirs;
		/**
		 * Full paths already seen. It starts with the files already in the folders, so only files
		 * that appear later are reported.
		 */
		Set<String> knownFiles;
		public FileWatcherThread(long count, Handler looper)
		{
			super();
			// Locks the service, the same monitor that run takes for each scan.
			synchronized (ScreenshotService.this) {
				startCount = count;
				handler = looper;
				pendingPath = null;
				watchDirs = new ArrayList<>();
				knownFiles = new HashSet<>();
				String fileRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
				if(fileRoot != null && fileRoot.length() > 0)
				{
					if(!fileRoot.endsWith("/"))
						fileRoot += "/";
					// Watches the two common screenshot folders under the external storage root.
					// The trailing slash added above lets file names be appended directly.
					watchDirs.add(fileRoot + "Pictures/Screenshots/");
					watchDirs.add(fileRoot + "DCIM/Screenshots/");
					for (String dir : watchDirs) {
						File d = new File(dir);
						// Missing folders are created so that later listings can find files in
						// them.
						if (!d.exists())
							d.mkdirs();
						// listFiles returns null when a folder cannot be read, and that folder is
						// then skipped.
						File[] files = d.listFiles();
						if (files == null)
							continue;
						for (File f : files) {
							if (!f.isFile())
								continue;
							knownFiles.add(dir + f.getName());
						}
					}
				}
			}
		}

		@Override
		public void run()
		{
			// Scans every 500 ms until onDestroy sets the token to 0 or a later onCreate stores a
			// newer time.
			while(getWatcherToken(ScreenshotService.this).get() == startCount) {
				synchronized (ScreenshotService.this) {
					for (String dir : watchDirs) {
						File d = new File(dir);
						if (!d.exists())
							d.mkdirs();
						File[] files = d.listFiles();
						if (files != null) {
							for (File f : files) {
								if (!f.isFile())
									continue;
								String filePath = dir + f.getName();
								// Takes only the first new file per folder on each pass, because
								// the break ends that folder's listing. Other new files stay out
								// of knownFiles and are found on later passes.
								if (!knownFiles.contains(filePath)) {
									pendingPath = filePath;
									knownFiles.add(filePath);
									break;
								}
							}
						}
						if (pendingPath != null) {
							// Sends message 8 with the path to ServiceHandler, which runs the
							// ignore check and starts the editor on the handler's thread.
							Message message = Message.obtain(handler);
							message.what = 8;
							message.obj = pendingPath;
							message.sendToTarget();
							pendingPath = null;
						}
					}
				}
				// An interruption only shortens one wait; only the loop condition ends the thread.
				try {
					Thread.sleep(500);
				}
				catch (Exception e)
				{

				}
			}
		}
	}

	/**
	 * Created in onCreate without an explicit looper, so its messages run on the service's main
	 * thread.
	 */
	class ServiceHandler extends Handler
	{
		@Override
		public void handleMessage(Message message)
		{
			// a new screenshot file was found by the watcher; ignored paths open no editor
			if(message.what == 8 && !isIgnoredPath((String)message.obj))
			{
				String path = (String)message.obj;

				Intent intent = new Intent(ScreenshotService.this, ImageEditActivityAdmob.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				// Before Q the editor receives the file path as its save target, with
				// extra_is_des_path true. From Q on it gets extra_is_des_path false and no save
				// path.
				if(!Features.isQOrLater())
				{
					intent.putExtra("save_image_uri", path);
					intent.putExtra("extra_is_des_path", true);
				}
				else
				{
					intent.putExtra("extra_is_des_path", false);
				}
				intent.putExtra("extra_image_paths", path);
				intent.putExtra("extra_is_src_path", true);
				intent.putExtra("default_save_path", ScreenshotPrefs.getSaveLocation(ScreenshotService.this));
				intent.putExtra("EXTRA_ADMOB_ID", "ca-app-pub-0000000000000000/0000000000");
				ScreenshotService.this.startActivity(intent);
				// Repeats the source path, destination flags and default save folder for local
				// receivers of this action.
				Intent updateIntent = new Intent("com.quadavik.imageeditorlib.NEW_IMAGE_UPDATE");
				if(Features.isQOrLater())
				{
					updateIntent.putExtra("extra_is_des_path", false);
				}
				else
				{
					updateIntent.putExtra("save_image_uri", path);
					updateIntent.putExtra("extra_is_des_path", true);
				}
				updateIntent.putExtra("extra_is_src_path", true);
				updateIntent.putExtra("default_save_path", ScreenshotPrefs.getSaveLocation(ScreenshotService.this));
				LocalBroadcastManager.getInstance(ScreenshotService.this).sendBroadcast(updateIntent);
			}
			// Message 8 with an ignored path, and every other message, goes only to the base
			// handler.
			super.handleMessage(message);
		}
	}

	/**
	 * Static accessor that lets FileWatcherThread read the token of the service it belongs to.
	 */
	static AtomicLong getWatcherToken(ScreenshotService service)
	{
		return service.watcherToken;
	}

	/**
	 * Starts one background save, marking the path as pending and locked until a callback runs.
	 * Both callbacks clear saveTask, start the next queued save and reset capturing.
	 */
	void startSaveTask(Bitmap bitmap, String fullPath, long id)
	{
		// A save format of 0 means PNG and any other value means JPG. Example: a JPG quality
		// setting of 9 gives 90, while PNG passes the compress level unchanged.
		boolean isJpg = EditorSettings.getSaveImageFormat(this) != 0;
		int quality = isJpg ? EditorSettings.getJpgImageQuality(this) * 10 : EditorSettings.getPngCompressLevel(this);
		DebugLog.log("Service startSaveTask");
		// The pending mark makes saveNextQueued discard queued entries whose path is still being
		// saved.
		EditorSettings.addPendingFile(this, fullPath);
		FileLocker.getInstance().addLockedFile(fullPath);
		saveTask = new SaveImageTask();
		saveTask.configure(fullPath, bitmap, isJpg, quality, new SaveImageTask.SaveCallback() {
			@Override
			public void onSaved(String path, long id) {
				saveTask = null;
				FileLocker.getInstance().removeLockedFile(path);
				// Errors here are swallowed, so the saved broadcast and the next queued save still
				// happen.
				try {
					EditorSettings.removePendingFile(ScreenshotService.this, path);
					// Before Q, the saved file is announced to the media scanner by broadcast.
					if (!Features.isQOrLater()) {
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
						sendBroadcast(intent);
					}
				}
				catch (Exception e)
				{}
				Intent intent = new Intent("com.quadavik.imageeditorlib.MEM_IMAGE_SAVED");
				intent.putExtra("extra_image_paths", path);
				intent.putExtra("extra_id", id);
				LocalBroadcastManager.getInstance(ScreenshotService.this).sendBroadcast(intent);
				// saveTask was cleared above, so a queued save can start and take its place here.
				saveNextQueued();
				capturing = false;
				DebugLog.log("Service save image OK");
			}

			@Override
			public void onFailure(Exception e) {
				FileLocker.getInstance().removeLockedFile(fullPath);
				EditorSettings.removePendingFile(ScreenshotService.this, fullPath);
				saveTask = null;
				saveNextQueued();
				capturing = false;
			}
		}, id);
		// Runs on the shared thread pool rather than the serial AsyncTask executor.
		saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Dispatches one command intent from onStartCommand or onStart. A null intent returns at once,
	 * and an unknown number matches no case.
	 */
	@SuppressLint("MissingPermission")
	void handleCommand(Intent intent)
	{
		if(intent == null)
			return;
		int command = intent.getIntExtra(COMMAND_NAME, CMD_UNKNOWN);
		switch (command)
		{
			case CMD_CAPTURE_NOW:
			{
				// With screenshots turned off, the icon is shown again and no capture starts.
				if(!ScreenshotPrefs.isScreenshotOn(this)) {
					// the tapped icon made itself invisible
					if (monitor != null)
						monitor.showIcon();
					return;
				}
				capturing = true;
				// The icon is hidden only when the capturer accepts the request.
				if (captureManager.requestCapture()) {
					// hide the icon
					if (monitor != null)
						monitor.hideIcon();
				}
			}
			break;
			case CMD_CLOSE_DIALOGS:
			{
				// ACTION_CLOSE_SYSTEM_DIALOGS is sent only before Android S, and a refused
				// broadcast is ignored.
				if(!Features.isSOrLater()) {
					// close notification pullbar
					Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					try {
						sendBroadcast(closeIntent);
					}
					catch (Exception e)
					{}
				}
				if(monitor != null)
					monitor.hideIcon();
				// The 500 ms delay gives the notification shade and the icon time to leave the
				// screen before the capture starts.
				handler.postDelayed(() -> startCapture(), 500L);
			}
			break;
			case CMD_SHOW_NOTIFICATION:
			{
				// From Oreo on, onCreate always shows the notification, so the preference is not
				// applied here.
				if(Features.isOreoOrLater())
					return;       // forced to show notification
				if(ScreenshotPrefs.isShowNotification(this))
				{
					showForegroundNotification();
				}
				else
				{
					stopForegroundIfActive();
				}
			}
			break;
			case CMD_FORWARD_BROADCAST:
			{
				// Rebroadcasts the intent unchanged; its ACTION_HANDLE_REQUEST_RESULT action is
				// what reaches resultReceiver.
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
			break;
			case CMD_START_MONITOR:
			{
				if(!ScreenshotPrefs.isScreenshotOn(this))
					return;
				// A repeated start request does not add a second icon.
				if (monitor == null) {
					monitor = new TouchIcon(this, this);
					monitor.addToWindow();
				}
			}
			break;
			case CMD_STOP_MONITOR:
			{
				if(monitor != null)
				{
					monitor.removeFromWindow();
					monitor = null;
				}
			}
			break;
			case CMD_PAUSE_MONITOR:
			{
				if(monitor != null)
				{
					monitor.showIcon();
				}
			}
			break;
			case CMD_ADD_IGNORED_PATH:
			{
				String path = intent.getStringExtra(IGNORE_PATH);
				// Empty paths are never stored. When a 21st entry is added, the oldest is removed,
				// so the list holds 20.
				if(path != null && path.length() > 0)
				{
					ignoredPaths.add(path);
					if(ignoredPaths.size() > 20)
						ignoredPaths.remove(0);
				}
			}
			break;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	/**
	 * Only acts from Oreo on. The channel id is the same number used as the notification id and as
	 * the builder's channel.
	 */
	void createNotificationChannel() {
		if(Features.isOreoOrLater()) {
			String CHANNEL_ID = Integer.valueOf(270031125).toString();
			NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			String name = getString(R.string.screenshot_app_name);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			mChannel.setShowBadge(false);
			manager.createNotificationChannel(mChannel);
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// monitor screenshot activity
		handler = new ServiceHandler();
		// receive forwarded request results
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_HANDLE_REQUEST_RESULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, filter);
		// create notification channel
		if(Features.isOreoOrLater()) // for oreo
		{
			createNotificationChannel();
		}
		// Reset before the first showForegroundNotification call, so that call is not skipped.
		foregroundActive = false;
		// From Oreo on, the service always goes foreground; before Oreo it does so only when the
		// preference asks for it.
		if(Features.isOreoOrLater() || ScreenshotPrefs.isShowNotification(this)) {
			showForegroundNotification();
		}

		// Without screen capture, only the file watcher runs, stamped with the current time.
		if(!Features.supportsScreenCapture())
		{
			watcherToken.set(System.currentTimeMillis());
			FileWatcherThread thread = new FileWatcherThread(watcherToken.get(), handler);
			thread.start();
		}
		else {
			// The floating icon is added only when screenshots are on, overlays are allowed and
			// the camera switch preference is set.
			if (ScreenshotPrefs.isScreenshotOn(this) && Features.canDrawOverlays(this) && ScreenshotPrefs.isCameraSwitch(this)) {
				monitor = new TouchIcon(this, this);
				monitor.addToWindow();
			}
			captureManager = ScreenshotCapturer.getInstance(this);
			captureManager.setCaptureListener(new ScreenshotCapturer.CaptureListener() {
				@Override
				public void onMessage(String message) {
				}

				@Override
				public void onCaptureStarted() {
				}

				@Override
				public void onCaptureStopped() {
				}

				@Override
				public void onCaptureBitmap(Bitmap bitmap) {
					((ScreenshotApplication) getApplication()).setStoredBitmap(bitmap);
					DebugLog.log("store bitmap");
					// The time doubles as the id that ties together the editor launch, the update
					// broadcast and the saved broadcast.
					long id = System.currentTimeMillis();
					// Before Q, this path is also handed to the editor as its save target.
					String fullPath = ScreenshotPrefs.buildScreenshotPath(ScreenshotService.this);
					Intent startIntent = new Intent(ScreenshotService.this, ImageEditActivityAdmob.class);
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startIntent.putExtra("extra_id", id);
					startIntent.putExtra("EXTRA_ADMOB_ID", "ca-app-pub-0000000000000000/0000000000");
					startIntent.putExtra("load_from_mem", true);
					if(!Features.isQOrLater())
					{
						startIntent.putExtra("extra_is_des_path", true);
						startIntent.putExtra("save_image_uri", fullPath);
					}
					else
					{
						startIntent.putExtra("extra_is_des_path", false);
					}
					startIntent.putExtra("default_save_path", ScreenshotPrefs.getSaveLocation(ScreenshotService.this));
					// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
					// because it is not an activity.
					getApplicationContext().startActivity(startIntent);
					DebugLog.log("start edit activity");
					Intent updateIntent = new Intent("com.quadavik.imageeditorlib.NEW_IMAGE_UPDATE");
					updateIntent.putExtra("default_save_path", ScreenshotPrefs.getSaveLocation(ScreenshotService.this));
					updateIntent.putExtra("load_from_mem", true);
					if(!Features.isQOrLater())
					{
						updateIntent.putExtra("extra_is_des_path", true);
						updateIntent.putExtra("save_image_uri", fullPath);
					}
					else
					{
						updateIntent.putExtra("extra_is_des_path", false);
					}
					updateIntent.putExtra("extra_id", id);
					LocalBroadcastManager.getInstance(ScreenshotService.this).sendBroadcast(updateIntent);
					if (monitor != null)
						monitor.showIcon();

					// only one save runs at a time; later captures wait in the queue
					if (saveTask != null) {
						queuedSaves.add(new Pair<>(bitmap, new Pair<>(fullPath, id)));
					} else {
						startSaveTask(bitmap, fullPath, id);
					}
				}

				@Override
				public void onCaptureError(String error) {
					if(monitor != null)
						monitor.showIcon();
					// The capturer's error text is shown to the user as is.
					Toast.makeText(ScreenshotService.this, error, Toast.LENGTH_SHORT).show();
					capturing = false;
				}

				@Override
				public void onCaptureSaved(String imageUri) {
				}
			});

			// The token is stamped even when no watcher starts. From Q on, the watcher is skipped
			// and captures come only from the capturer.
			watcherToken.set(System.currentTimeMillis());
			if(!Features.isQOrLater())
			{
				FileWatcherThread thread = new FileWatcherThread(watcherToken.get(), handler);
				thread.start();
			}
		}
	}

	@Override
	public void onDestroy() {
		if(monitor != null)
		{
			monitor.release();
			monitor = null;
		}
		// Drops pending watcher messages and any delayed startCapture posted by CMD_CLOSE_DIALOGS.
		handler.removeCallbacksAndMessages(null);
		if(Features.isOreoOrLater()) {
			stopForegroundIfActive();
		}
		// Cancels a running save; the queued saves are not started.
		if(saveTask != null)
		{
			saveTask.cancel(true);
			saveTask = null;
		}
		// stops the file watcher thread
		watcherToken.set(0);
		if(captureManager != null)
			captureManager.release();
		// Matches the registration made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent, which handleCommand ignores.
		return START_STICKY;
	}

	/**
	 * Returns the display rotation in degrees, always 0, 90, 180 or 270, and 0 when an unexpected
	 * error occurs.
	 */
	private int getDisplayRotation()
	{
		int rotation = 0;
		// get rotation info
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		try
		{
			// Looks up getRotation by reflection; when that method is absent, the older
			// getOrientation path below runs instead.
			Method method = display.getClass().getMethod("getRotation");
			int value = ((Integer) method.invoke(display)).intValue();
			switch (value)
			{
				case Surface.ROTATION_90:
					rotation = 90;
					break;
				case Surface.ROTATION_180:
					rotation = 180;
					break;
				case Surface.ROTATION_270:
					rotation = 270;
					break;
			}
		}
		catch (NoSuchMethodException e)
		{
			// Fallback: a value of 0 is replaced by the configuration orientation, and a
			// configuration of 0 by one derived from the display size. Only a value equal to
			// ORIENTATION_PORTRAIT gives 0, and anything else gives 90.
			int val = display.getOrientation();
			if (val == Surface.ROTATION_0)
			{
				val = getResources().getConfiguration().orientation;
				if (val == 0)
				{
					if (display.getWidth() == display.getHeight())
						val = Configuration.ORIENTATION_SQUARE;
					else if (display.getWidth() < display.getHeight())
						val = Configuration.ORIENTATION_PORTRAIT;
				}
			}
			if (val == Configuration.ORIENTATION_PORTRAIT)
				rotation = 0;
			else
				rotation = 90;
		}
		catch (Exception e)
		{
		}
		return rotation;
	}

	/**
	 * Turns a frame into a bitmap, rotates it upright against the display rotation and writes it
	 * as PNG. An invalid frame or empty path throws IllegalArgumentException, and a path that
	 * cannot be opened throws InvalidParameterException.
	 */
	private void saveFrame(CaptureFrame frame, String path)
	{
		if(frame == null || !frame.isValid())
		{
			throw new IllegalArgumentException();
		}
		if(path == null || path.length() == 0)
			throw new IllegalArgumentException();

		// 16 bits per pixel maps to RGB_565, and any other depth maps to ARGB_8888.
		Bitmap.Config config = frame.bitsPerPixel == 16 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		Bitmap bitmap = Bitmap.createBitmap(frame.width, frame.height, config);
		bitmap.copyPixelsFromBuffer(frame.buffer);
		int rotation = getDisplayRotation();
		if (rotation != 0)
		{
			Matrix m = new Matrix();
			// Example: a rotation of 90 rotates the bitmap by -90 degrees, and createBitmap swaps
			// the width and height to fit.
			m.postRotate(-rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			throw new InvalidParameterException();
		}
		// The quality argument has no effect for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	}

	/**
	 * Takes queued saves oldest first, discarding any whose path is still marked pending, and
	 * starts the first one that remains. The break keeps it to a single running save.
	 */
	void saveNextQueued()
	{
		while (queuedSaves.size() > 0)
		{
			Pair<Bitmap, Pair<String, Long>> q = queuedSaves.get(0);
			queuedSaves.remove(0);
			if(EditorSettings.hasPendingFile(this, q.second.first))
			{
				// discard
			}
			else
			{
				startSaveTask(q.first, q.second.first, q.second.second);
				break;
			}
		}
	}
	void startCapture()
	{
		// Without screen capture support no capturer was created, so there is nothing to start.
		if(captureManager == null)
			return;
		// capturing is set before the request, matching CMD_CAPTURE_NOW; a save callback or a
		// capture error clears it.
		capturing = true;
		captureManager.requestCapture();
	}

	/**
	 * Builds the ongoing notification: tapping its body sends CMD_CLOSE_DIALOGS to this service,
	 * and its home button opens ScreenshotMain. The early return makes repeated calls harmless.
	 */
	@SuppressLint("WrongConstant")
	private void showForegroundNotification()
	{
		if(foregroundActive)
			return;
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(ScreenshotService.this, ScreenshotMain.class), PendingIntent.FLAG_IMMUTABLE);
        contentView.setOnClickPendingIntent(R.id.home_btn, pendingIntent);
		Intent intent = new Intent(this, getClass());
		intent.putExtra(COMMAND_NAME, CMD_CLOSE_DIALOGS);
		PendingIntent contentIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Integer.valueOf(270031125).toString());
        String title = getResources().getString(R.string.screenshot_app_name);
        title = getResources().getString(R.string.touch_to_take_screenshot);
		builder.setAutoCancel(false);
        builder.setCustomContentView(contentView);
        builder.setContentTitle(title);
		builder.setSmallIcon(R.drawable.service_note_logo);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
		if(Features.isOreoOrLater()) {
			builder.setChannelId(Integer.valueOf(270031125).toString());
		}
		Notification notification = builder.build();
		// From Q on, startForeground also declares the media projection service type.
		if(Features.isQOrLater())
			startForeground(270031125, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
		else
			startForeground(270031125, notification);
		foregroundActive = true;
	}
	/**
	 * stopForeground(true) also removes the notification, and clearing the flag lets a later call
	 * show it again.
	 */
	private void stopForegroundIfActive()
	{
		if(foregroundActive)
		{
			foregroundActive = false;
			stopForeground(true);
		}
	}
}
