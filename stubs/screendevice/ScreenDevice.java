package screendevice;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the screen device, for Robolectric only (Robolectric has no screen: its
 * getMediaProjection returns null and nothing draws into a VirtualDisplay's Surface). Registered
 * by tests as shadows: {@code @Config(shadows = {ScreenDevice.class, ScreenDevice.Display.class})}.
 * The app's own code never names it.
 * <p>
 * ScreenDevice (MediaProjectionManager): a consent answered RESULT_OK gives a real MediaProjection
 * on a stand-in token. Display (VirtualDisplay): a Surface set on the display receives one frame
 * of the screen, composed as a device would: every visible window, in z-order, placed by its
 * gravity and offsets, with the dim a window asks for behind it.
 */
@Implements(MediaProjectionManager.class)
public class ScreenDevice {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null)
            return null;
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder": return new Binder();
                        case "applyVirtualDisplayFlags": return args[0];
                        case "canProjectVideo": case "isValid": return true;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
        return new MediaProjection(ActivityThread.currentApplication(), token);
    }

    @Implements(VirtualDisplay.class)
    public static class Display {
        @Implementation
        protected void setSurface(Surface surface) {
            if (surface != null)
                new Handler(Looper.getMainLooper()).post(() -> compose(surface));
        }
    }

    static void compose(Surface surface) {
        if (!surface.isValid())
            return;
        Canvas screen = surface.lockHardwareCanvas();
        screen.drawColor(Color.BLACK);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getVisibility() != View.VISIBLE || window.getWidth() <= 0 || window.getHeight() <= 0)
                continue;
            Bitmap pixels = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(pixels));
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                screen.drawColor(Color.argb(lp.dimAmount, 0, 0, 0));
            Rect frame = new Rect();
            Gravity.apply(lp.gravity, pixels.getWidth(), pixels.getHeight(),
                    new Rect(0, 0, screen.getWidth(), screen.getHeight()), lp.x, lp.y, frame);
            screen.drawBitmap(pixels, frame.left, frame.top, null);
        }
        surface.unlockCanvasAndPost(screen);
    }
}
