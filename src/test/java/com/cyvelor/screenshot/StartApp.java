/*
 * Boots the app the way the platform would and follows it until it stops starting its own
 * activities, then reports what is on screen. Providers are created up front. The launch loop then
 * hands each started intent aimed at the app's own package to a fresh activity controller, moving
 * the previous activity through pause and stop in platform order. Finally every visible window is
 * drawn into one bitmap sized to the last activity's decor, and the texts of each window are
 * printed.
 */
package com.cyvelor.screenshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.cyvelor.hoststubs.MediaStoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import screendevice.ScreenDevice;

/**
 * The start command (README, "Start"): {@code mvn -q test -Dtest=StartApp}. Plays only the host's
 * part: registers the host stand-ins, creates the app's providers and starts the launcher activity
 * as Android would, starts each activity of the app that the app asks for, lets the app run, then
 * prints the screen it shows (activity, visible texts) and writes target/start-screen.png. Not a
 * test: its name keeps it out of the default suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDevice.class, ScreenDevice.Display.class})
public class StartApp {

    /** Creates the manifest's providers, as Android does at process start (Robolectric waits for first use). */
    public static void installProviders(Application app) throws Exception {
        // Each provider is created from its class name with its own ProviderInfo, so its authority
        // and metadata match the manifest; a class that is not a ContentProvider fails the cast.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers)
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
    }

    @Test
    public void start() throws Exception {
        MediaStoreTestSupport.register();
        Application app = RuntimeEnvironment.getApplication();
        installProviders(app);
        // The launcher activity comes from the manifest. The loop ends on a null intent, one with
        // no component, or one aimed at another package.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> shown = null;
        while (intent != null && intent.getComponent() != null
                && app.getPackageName().equals(intent.getComponent().getPackageName())) {
            ActivityController<? extends Activity> previous = shown;
            // The old activity is paused before the new one is set up and stopped after it, the
            // order used when one activity starts another. It is destroyed only if it finished
            // itself; otherwise it stays stopped.
            if (previous != null)
                previous.pause();
            shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            if (previous != null) {
                previous.stop();
                if (previous.get().isFinishing())
                    previous.destroy();
            }
            // Ten seconds of looper time lets timers such as a splash delay fire before the next
            // start is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            intent = shadowOf(app).getNextStartedActivity();
        }

        // The last activity set up is the one reported, marked if it is already finishing.
        Activity activity = shown.get();
        System.out.println("Screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View screen = activity.getWindow().getDecorView();
        Bitmap pixels = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pixels);
        // Windows are drawn in WindowManagerGlobal's list order, so later ones land on top; hidden
        // or zero-width ones are skipped.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getVisibility() != View.VISIBLE || window.getWidth() <= 0)
                continue;
            if (window != screen)
                System.out.println("Window on top:");
            printTexts(window);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            canvas.save();
            // The decor is drawn at the origin. Any other window is centered on the screen, then
            // shifted by its layout x and y: for a 1080-wide screen, a 200-wide window and lp.x 0,
            // the shift is 440.
            canvas.translate(lp.x + (screen.getWidth() - window.getWidth()) / 2f * (window == screen ? 0 : 1),
                    lp.y + (screen.getHeight() - window.getHeight()) / 2f * (window == screen ? 0 : 1));
            window.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false if the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown())
            return;
        // Non-empty texts are printed depth first, indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
