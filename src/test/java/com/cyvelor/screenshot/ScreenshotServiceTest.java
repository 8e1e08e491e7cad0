/*
 * Drives the capture service end to end under Robolectric. The main screen's switch starts the
 * service. A tap on its floating icon, or the notification's tap intent, asks for consent, and the
 * consent result decides whether the capture reaches the editor. Robolectric only records the
 * commands the app sends with startService, so the helpers deliver them to the same controller
 * after each looper advance. The receiver fills saved, which awaitSaved polls and savedImage
 * reads, so a capture counts as finished only once the background save has reported back.
 */
package com.cyvelor.screenshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvelor.hoststubs.MediaStoreTestSupport;
import com.cyvelor.screenshot.ui.ScreenshotMain;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlibadmob.ImageEditActivityAdmob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import screendevice.ScreenDevice;

/** The capture service, started as the main switch starts it, then driven by taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.class, ScreenDevice.Display.class})
public class ScreenshotServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	// Each MEM_IMAGE_SAVED broadcast, in arrival order; tests read the first one's
	// extra_image_paths and clear the list before a second capture.
	private final List<Intent> saved = new ArrayList<>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			saved.add(intent);
		}
	};
	// Set only by startService; a test that destroys the service itself nulls it so tearDown does
	// not destroy it twice.
	private ServiceController<ScreenshotService> controller;
	private ScreenshotService service;
	// The main activity left on screen; screenPixels draws its decor view as the expected capture.
	private Activity screen;

	@Before
	public void setUp() {
		// Registered before any capture so the saved image can be inserted and queried. The
		// overlay and notification grants let the service add its icon window and post its
		// foreground notification.
		MediaStoreTestSupport.register();
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		ScreenshotPrefs.setShowTouchIconHint(app, false);
		// Registered before the service starts so no save broadcast is missed; tearDown
		// unregisters it.
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("com.quadavik.imageeditorlib.MEM_IMAGE_SAVED"));
	}

	@After
	public void tearDown() {
		// Null when startService never ran or the test already destroyed the service.
		if (controller != null)
			controller.destroy();
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
	}

	/** The main screen's switch starts the service; the main screen stays on the screen. */
	private void startService() {
		screen = Robolectric.buildActivity(ScreenshotMain.class).setup().get();
		screen.findViewById(R.id.main_switch).performClick();
		// The click only records the start request, so the service is built from that same intent
		// and sees whatever extras the switch put in.
		Intent start = shadowOf(app).getNextStartedService();
		// Flags 0 and start id 1; every later command uses start id 2.
		controller = Robolectric.buildService(ScreenshotService.class, start).create().startCommand(0, 1);
		service = controller.get();
		// Runs due work and the commands it sent; the loop below then drains every started
		// activity, so later checks see only what the test itself triggers.
		idle(0);
		while (shadowOf(app).getNextStartedActivity() != null) ;
	}

	/** Runs the commands the app sent to the service with startService, as the system would. */
	private void runServiceCommands() {
		Intent intent;
		// Each recorded intent goes to the existing service instance, as the system does for a
		// running service, rather than building a new one.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			controller.withIntent(intent).startCommand(0, 2);
	}

	private void idle(long ms) {
		// Work that falls due is run before commands are delivered, because that work is what
		// sends them; idle(0) runs only work already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		runServiceCommands();
	}

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tapIcon() {
		// A down and an up at one point with no move between, then 100 ms of looper time for
		// delayed handling.
		touch(service.monitor.iconView, MotionEvent.ACTION_DOWN, 10, 10);
		touch(service.monitor.iconView, MotionEvent.ACTION_UP, 10, 10);
		idle(100);
	}

	/** Answers the consent screen that the capture started. */
	private void answerConsent(int result) {
		Intent consent = shadowOf(app).getNextStartedActivity();
		assertEquals(CaptureConsentActivity.class.getName(), consent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(CaptureConsentActivity.class, consent).setup().get();
		// The consent activity asked for a result, and the same intent also sits in the
		// application's start queue; the assertEquals pulls it off so it cannot pass for a later
		// start.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(request.intent, shadowOf(app).getNextStartedActivity());
		// RESULT_OK lets the capture go on; RESULT_CANCELED takes the refused path.
		shadowOf(activity).receiveResult(request.intent, result, new Intent());
		idle(0);
	}

	/** Waits for the capture to reach the editor and the background save to report back. */
	private void awaitSaved() throws InterruptedException {
		// The save runs off the main thread and needs wall-clock time, so each of up to 1000
		// rounds advances 50 ms of looper time and sleeps 10 ms for real, about ten seconds in
		// all. Ending with two broadcasts fails just as ending with none does.
		for (int i = 0; i < 1000 && saved.isEmpty(); i++) {
			idle(50);
			Thread.sleep(10);
		}
		assertEquals(1, saved.size());
	}

	private Bitmap screenPixels() {
		View decor = screen.getWindow().getDecorView();
		// Drawn fresh at the decor's current size, so it matches a capture only if the screen has
		// not changed in between.
		Bitmap expected = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(expected));
		return expected;
	}

	private void assertCapturedToEditor() {
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(ImageEditActivityAdmob.class.getName(), editor.getComponent().getClassName());
		assertTrue(editor.getBooleanExtra("load_from_mem", false));
		// The capture is kept on the application object, and a pixel-for-pixel match with a fresh
		// draw proves that the main screen is what was captured.
		Bitmap shot = ((ScreenshotApplication) app).getStoredBitmap();
		assertTrue(shot.sameAs(screenPixels()));
		assertEquals(View.VISIBLE, service.monitor.rootLayout.getVisibility());
	}

	/** The newest image row in the media store: relative path, mime type, and the saved file's bytes. */
	private byte[] savedImage(String mime) throws Exception {
		// Sorting by _ID descending makes the first row the newest insert, the one this capture
		// made; indexes 0, 1 and 2 follow the projection.
		try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
				new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE}, null, null, MediaStore.MediaColumns._ID + " DESC")) {
			c.moveToFirst();
			assertEquals("DCIM/Screenshot/", c.getString(1));
			assertEquals(mime, c.getString(2));
			// The file named by the broadcast must hold the same bytes as the media store entry
			// opened by its id.
			String path = saved.get(0).getStringExtra("extra_image_paths");
			byte[] bytes = Files.readAllBytes(new File(path).toPath());
			assertArrayEquals(bytes, app.getContentResolver().openInputStream(
					android.content.ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), c.getLong(0))).readAllBytes());
			return bytes;
		}
	}

	@Test
	public void startShowsNotificationAndIconThatDragsAndStoresItsPlace() {
		ScreenshotPrefs.setIconX(app, 30);
		ScreenshotPrefs.setIconY(app, 40);
		startService();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notification);
		assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.getForegroundServiceType());
		View root = service.monitor.rootLayout;
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
		assertTrue(root.isAttachedToWindow());
		assertEquals(30, lp.x);
		assertEquals(40, lp.y);

		View icon = service.monitor.iconView;
		// A drag from 10,10 through 60,90 to 110,150 must leave the window at x 100, store that x,
		// and store the window's final y, which must be past the starting 40.
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_MOVE, 60, 90);
		touch(icon, MotionEvent.ACTION_UP, 110, 150);
		assertEquals(100, lp.x);
		assertEquals(100, ScreenshotPrefs.getIconX(app));
		assertEquals(lp.y, ScreenshotPrefs.getIconY(app));
		assertTrue(lp.y > 40);
	}

	@Test
	public void storedIconPositionBelowZeroIsClamped() {
		// Negative stored coordinates start the icon at 0,0.
		ScreenshotPrefs.setIconX(app, -20);
		ScreenshotPrefs.setIconY(app, -5);
		startService();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) service.monitor.rootLayout.getLayoutParams();
		assertEquals(0, lp.x);
		assertEquals(0, lp.y);
	}

	@Test
	public void iconTapAsksConsentThenCapturesOpensEditorAndSavesPng() throws Exception {
		startService();
		tapIcon();
		// The icon stays INVISIBLE from the tap until capture ends; assertCapturedToEditor checks
		// that it is VISIBLE again.
		assertEquals(View.INVISIBLE, service.monitor.rootLayout.getVisibility());
		answerConsent(Activity.RESULT_OK);
		awaitSaved();
		assertCapturedToEditor();
		String path = saved.get(0).getStringExtra("extra_image_paths");
		assertEquals(app.getFilesDir() + "/Screenshot/shot_tmp.png", path);
		byte[] png = savedImage("image/png");
		// The decoded PNG must equal the screen's pixels, and FileLocker must have released the
		// file once the save ended.
		assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).sameAs(screenPixels()));
		assertFalse(FileLocker.getInstance().isFileLocked(path));

		// consent is kept: the next tap captures at once
		saved.clear();
		tapIcon();
		awaitSaved();
		assertCapturedToEditor();
	}

	@Test
	public void notificationTapCaptures() throws Exception {
		startService();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// Delivers the notification's content intent straight to the running service, as a tap on
		// the notification would.
		controller.withIntent(shadowOf(notification.contentIntent).getSavedIntent()).startCommand(0, 2);
		assertEquals(View.INVISIBLE, service.monitor.rootLayout.getVisibility());
		// Half a second of looper time lets delayed capture work fall due before consent is
		// answered.
		idle(500);
		answerConsent(Activity.RESULT_OK);
		awaitSaved();
		assertCapturedToEditor();
	}

	@Test
	public void refusedConsentShowsErrorAndIconAgain() {
		startService();
		tapIcon();
		answerConsent(Activity.RESULT_CANCELED);
		assertEquals(app.getString(R.string.capture_refused), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, service.monitor.rootLayout.getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void captureIsRefusedWhileScreenshotsAreOff() {
		startService();
		// Switched off after the start, so the service is running, yet the tap must start nothing
		// and leave the icon shown.
		ScreenshotPrefs.setScreenshotOn(app, false);
		tapIcon();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(View.VISIBLE, service.monitor.rootLayout.getVisibility());
	}

	@Test
	public void notificationHomeButtonOpensMainScreen() {
		startService();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The notification's custom view is inflated into a throwaway parent so its home button
		// can be clicked.
		View content = notification.contentView.apply(app, new FrameLayout(app));
		content.findViewById(R.id.home_btn).performClick();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenshotMain.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void stopRemovesIconAndNotificationAndReleasesCapture() throws Exception {
		startService();
		tapIcon();
		answerConsent(Activity.RESULT_OK);
		awaitSaved();
		DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
		// A held capture adds a second display; destroying the service must bring the count back
		// to one, detach the icon and remove the foreground notification.
		assertEquals(2, displays.getDisplays().length);
		View root = service.monitor.rootLayout;
		controller.destroy();
		controller = null;
		assertFalse(root.isAttachedToWindow());
		assertTrue(shadowOf(service).isForegroundStopped());
		assertTrue(shadowOf(service).getNotificationShouldRemoved());
		assertEquals(1, displays.getDisplays().length);
	}

	@Test
	public void jpgUsesQualityFromSettingsAndPngTheCompressLevel() throws Exception {
		// Format 1 gives the .jpg name and the image/jpeg row checked below.
		EditorSettings.setSaveImageFormat(app, 1);
		EditorSettings.setJpgImageQuality(app, 5);
		startService();
		tapIcon();
		answerConsent(Activity.RESULT_OK);
		awaitSaved();
		assertEquals(app.getFilesDir() + "/Screenshot/shot_tmp.jpg", saved.get(0).getStringExtra("extra_image_paths"));
		byte[] jpg = savedImage("image/jpeg");
		// 0xFFD8 is the JPEG start-of-image marker.
		assertEquals(0xFFD8, ((jpg[0] & 0xFF) << 8) | (jpg[1] & 0xFF));
		// quality 50 keeps the standard luminance table as it is (first entry 16)
		assertEquals(16, jpegFirstQuantValue(jpg));

		// Format 0 switches back to PNG, with compress level 9.
		EditorSettings.setSaveImageFormat(app, 0);
		EditorSettings.setPngCompressLevel(app, 9);
		saved.clear();
		tapIcon();
		awaitSaved();
		// indexOf finds the IDAT chunk type, and the zlib stream starts 4 bytes later, so +5 is
		// its second header byte, whose top two bits hold the level class.
		byte[] png = savedImage("image/png");
		// the zlib header of the image data names the level: 3 = maximum compression (7..9)
		assertEquals(3, (png[indexOf(png, "IDAT") + 5] & 0xFF) >> 6);
	}

	@Test
	public void ignoredPathOpensNoEditor() {
		startService();
		String path = app.getFilesDir() + "/Pictures/Screenshots/own.png";
		// The ignore request reaches the service as a start command, so it must be delivered
		// before the handler message below.
		ScreenshotService.requestIgnorePath(app, path);
		runServiceCommands();
		// Posts handler message code 8 with the ignored path as its object; no activity may start
		// because of it.
		android.os.Message.obtain(service.handler, 8, path).sendToTarget();
		idle(0);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test(timeout = 60000)
	public void shellCommandWithLongOutputEnds() {
		// The timeout turns a hang on 100000 lines of output into a failure; 0 is the expected
		// return.
		assertEquals(0, ShellCommand.runShellCommandsUnderNonRoot("seq 1 100000"));
	}

	private static int indexOf(byte[] data, String tag) {
		// ISO-8859-1 maps each byte to exactly one char, so the string index equals the byte
		// offset; -1 if the tag is absent.
		return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf(tag);
	}

	private static int jpegFirstQuantValue(byte[] jpg) {
		// Starts just past the start-of-image marker. Each segment is a two-byte marker at i and a
		// big-endian length at i+2 that counts itself but not the marker, so the next segment
		// begins at i + 2 + length. For example, a segment at 2 with length 16 moves i to 20.
		for (int i = 2; i + 5 < jpg.length; ) {
			int marker = jpg[i + 1] & 0xFF, length = ((jpg[i + 2] & 0xFF) << 8) | (jpg[i + 3] & 0xFF);
			// 0xDB is the define-quantization-table marker; i+4 holds the table's precision and
			// id, so i+5 is its first entry.
			if (marker == 0xDB)
				return jpg[i + 5] & 0xFF;
			i += 2 + length;
		}
		// -1 when no table is found before the data runs out.
		return -1;
	}
}
