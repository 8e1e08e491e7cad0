/*
 * Probes the device: total RAM from /proc/meminfo, the largest GL texture size through a
 * short-lived EGL context, network presence, whether a package is installed, and whether the
 * default locale is Chinese. getTotalMemoryMb finds the "MemTotal" label with matchesAt, then
 * parseKilobytes turns the digits after it into bytes. No method keeps state.
 */
package com.quadavik.imageeditorlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES10;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class DeviceUtils {
  /**
   * Scans forward from index to the first digit, then reads that run of digits. It returns 0 if a
   * newline or the end of buff comes before any digit.
   */
  public static long parseKilobytes(byte[] buff, int index) {
    int beginIndex, endIndex;

    for (beginIndex = index; beginIndex < buff.length; beginIndex++) {
      if (buff[beginIndex] == '\n') {
        return 0;
      }
      if (buff[beginIndex] >= '0' && buff[beginIndex] <= '9') {
        break;
      }
    }
    if (beginIndex >= buff.length) {
      return 0;
    }

    int kilobytes;
    for (endIndex = beginIndex + 1; endIndex < buff.length; endIndex++) {
      if (buff[endIndex] < '0' || buff[endIndex] > '9') {
        break;
      }
    }
    // This String constructor with high byte 0 maps each ASCII byte straight to a char.
    kilobytes = Integer.parseInt(new String(buff, 0, beginIndex, endIndex - beginIndex));
    // The long multiply avoids int overflow, so 3854336 kB becomes 3946840064 bytes.
    return kilobytes * 1024L;
  }

  /**
   * glGetIntegerv needs a current context, so a 64x64 pbuffer and a version-1 context exist only
   * for this query.
   */
  public static int getMaxTextureSize() {
    EGL10 egl = (EGL10) EGLContext.getEGL();
    EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    int[] version = new int[2];
    egl.eglInitialize(display, version);

    int[] configAttributes =
      {
        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER, EGL10.EGL_LEVEL, 0,
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE
      };

    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfig = new int[1];
    egl.eglChooseConfig(display, configAttributes, configs, 1, numConfig);
    EGLConfig config = configs[0];
    int[] surfAttr = {EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE};
    EGLSurface surf = egl.eglCreatePbufferSurface(display, config, surfAttr);

    final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    int[] ctxAttrib = {EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE};
    EGLContext ctx = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, ctxAttrib);

    egl.eglMakeCurrent(display, surf, surf, ctx);
    int[] maxSize = new int[1];
    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

    // Unbinds first, then frees the surface, the context and the display, in reverse order of
    // setup.
    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    egl.eglDestroySurface(display, surf);
    egl.eglDestroyContext(display, ctx);
    egl.eglTerminate(display);

    return maxSize[0];
  }

  public static boolean matchesAt(byte[] buff, int index, String search) {

    int length = search.length();

    // The match must end before the last byte of buff, so text touching the end is not matched.
    if (index + length >= buff.length) {
      return false;
    }

    for (int i = 0; i < length; i++) {
      if (buff[index + i] != search.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  public static long getTotalMemoryMb() {


    byte[] buff = new byte[1024];
    try {
      int length;
      FileInputStream stream = new FileInputStream("/proc/meminfo");
      length = stream.read(buff);
      stream.close();

      for (int i = 0; i < length; i++) {

        if (matchesAt(buff, i,"MemTotal")) {
          // Moves i onto the label's last letter; parseKilobytes then skips the colon and spaces.
          i += 7;
          long total = parseKilobytes(buff, i);
          // A missing number falls back to 512 MiB. For 3854336 kB, 3946840064 / 1048576 gives
          // 3764 MB.
          if(total <= 0) {
            total =  512 * 1024 * 1024L;
          }
          return total / (1024 * 1024);
        }
      }
    }
    catch(IOException ex) {

    }

    // Reached when reading fails, when MemTotal is not within the 1024 bytes read, or when read
    // returns -1.
    return 512;
  }


  /**
   * Check if network is available
   *
   * @param c context used to get the connectivity service
   * @return true if network is available else False
   */
  public static boolean isNetworkAvailable(Context c) {
    ConnectivityManager conMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
    // True whenever an active network is reported; its connection state is not read.
    return netInfo != null;
  }

  public static boolean isPackageInstalled(Context context, String packageName) {
    boolean found = true;

    try {
      // Only whether this lookup throws decides the result.
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      int versionCode = info.versionCode;
    }
    catch (PackageManager.NameNotFoundException e) {
      found = false;
      e.printStackTrace();
    }

    return found;
  }

  public static boolean isChineseLocale() {
    Locale locale = Locale.getDefault();
    String country = locale.getCountry();
    String language = locale.getLanguage();

    // A non-empty country decides alone, so language "zh" with country "TW" gives false.
    if(country != null && country.length() > 0) {
      return country.compareToIgnoreCase("CN") == 0;
    }

    if(language != null && language.length() > 0) {
      return language.compareToIgnoreCase("zh") == 0;
    }

    return false;
  }
}
