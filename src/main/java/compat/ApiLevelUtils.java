package compat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.cyvelor.screenshot.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * API-level checks and small platform actions. "Scoped storage" means Android 10 (API 29) or
 * later everywhere; util.ApiLevelUtils, compat.Features and buildflags.Features ask this class.
 */
public class ApiLevelUtils {
    private static final String MARKET_URL = "market://details?id=";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAndroidQOrAbove() {
        return isAtLeastQ();
    }

    public static boolean hasScopedStorage() {
        return isAtLeastQ();
    }

    public static boolean isScopedStorage() {
        return isAtLeastQ();
    }

    /** Android 13 asks for POST_NOTIFICATIONS at run time. */
    public static boolean isNotificationPermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /** Android 8 or later. */
    public static boolean isRecentApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.canDrawOverlays(context);
        return true;
    }

    /**
     * Opens MIUI's permission editor for this app, or the app's details screen elsewhere. A
     * negative requestCode starts it without asking for a result.
     */
    public static void openAppPermissionSettings(Activity activity, int requestCode) {
        String pkg = activity.getPackageName();
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", pkg);
            activity.startActivityForResult(intent, requestCode);
            return;
        } catch (Exception e) {
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    public static void rateApp(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + pkg)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + pkg)));
            } catch (ActivityNotFoundException e2) {
            }
        }
    }

    public static void sendFeedback(Activity activity, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName(activity) + " " + getVersionName(activity));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.common_no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showAbout(Activity activity, String company, String email) {
        String message = activity.getString(R.string.common_about_message,
                getVersionName(activity), company, email);
        new AlertDialog.Builder(activity)
                .setTitle(getAppName(activity))
                .setMessage(message)
                .setPositiveButton(R.string.common_dialog_ok, null)
                .show();
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName(activity));
        intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.getPackageName());
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.common_share)));
        } catch (ActivityNotFoundException e) {
        }
    }

    /** Copies the stream into dst (creating its folder) and closes both. */
    public static void copyToFile(File dst, InputStream in) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null)
            parent.mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
    }

    private static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
