package com.cyvelor.savedimages;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares uris with an app the user picks: one uri goes as ACTION_SEND, several as
 * ACTION_SEND_MULTIPLE, with read access granted. The apps that take the intent are listed in a
 * dialog through AppChooserAdapter. execute takes the MIME type. Also used by
 * com.cyvelor.screenshot.utils.FileUtil.
 */
public class ShareTask extends AsyncTask<String, Void, Boolean> {
    private final WeakReference<Activity> activityRef;
    private final ArrayList<Uri> uris;
    private final List<Intent> intents = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<Drawable> icons = new ArrayList<>();

    public ShareTask(Activity activity, ArrayList<Uri> uris) {
        activityRef = new WeakReference<>(activity);
        this.uris = uris;
    }

    @Override
    protected Boolean doInBackground(String... mimeTypes) {
        Activity activity = activityRef.get();
        if (activity == null)
            return false;
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeTypes[0]);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager pm = activity.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            Intent target = new Intent(intent);
            target.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intents.add(target);
            labels.add(info.loadLabel(pm).toString());
            icons.add(info.loadIcon(pm));
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || !done)
            return;
        if (intents.isEmpty()) {
            Toast.makeText(activity, R.string.no_apps_to_handle, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            AppChooserAdapter adapter = new AppChooserAdapter(activity, intents, labels, icons);
            MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR())
                    .title(R.string.main_button_send, null);
            DialogListExtKt.customListAdapter(dialog, adapter, null);
            adapter.setDialog(dialog);
            dialog.show();
        } catch (Exception e) {
            Toast.makeText(activity, R.string.bluetooth_compatible_error, Toast.LENGTH_LONG).show();
        }
    }
}
