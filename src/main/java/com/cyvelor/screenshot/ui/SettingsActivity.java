/*
 * Settings screen for screenshot saving, with rows for image format, save folder and MIUI help.
 * Row taps go through onClick by view id, and each opens a dialog or the folder picker. The
 * displayed values are reloaded on create, on every resume, after the format dialog confirms and
 * after a folder comes back from the picker. A picked folder gets a trailing slash and is stored
 * in the screenshot settings, and also in the saved-images preferences when storage is not scoped.
 */
package com.cyvelor.screenshot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.common.customdialog.SelDirActivity;
import com.cyvelor.common.materialdlg.DialogUtils;
import com.cyvelor.savedimages.AppPreferences;
import com.cyvelor.screenshot.R;
import com.cyvelor.screenshot.ScreenshotDialogs;
import com.cyvelor.screenshot.ScreenshotPrefs;
import com.cyvelor.screenshot.ScreenshotSettings;
import com.quadavik.imageeditorlib.EditorSettings;

import util.ApiLevelUtils;
import util.DeviceUtils;

import kotlin.Unit;

import app.binding.SettingsBinding;

public class SettingsActivity extends LanguageActivity implements View.OnClickListener {
    private void onNavigateUp(View view) {
        finish();
    }

    /**
     * Clears the first-run flag, then applies the workaround. Unit is returned because the dialog
     * callback is a Kotlin function type.
     */
    private Unit onMiuiFixConfirmed(MaterialDialog dialog) {
        ScreenshotPrefs.setMiuiFirstRun(this, false);
        ApiLevelUtils.applyMiuiWorkaround(this);
        return Unit.INSTANCE;
    }

    private void showMiuiNotWorkingDialog() {
        DialogUtils.showMiuiHelpDialog(this, dialog -> onMiuiFixConfirmed(dialog));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result carrying a "path" extra is taken as the
        // chosen folder, e.g. "Pictures" is stored as "Pictures/".
        if (resultCode == android.app.Activity.RESULT_OK && data != null) {
            String curSaveDir = data.getStringExtra("path");
            if (curSaveDir != null) {
                if (!curSaveDir.endsWith("/"))
                    curSaveDir += "/";
                ScreenshotSettings.setSaveDir(this, curSaveDir);
                // Under scoped storage only the screenshot setting is updated.
                if (!ApiLevelUtils.isScopedStorage())
                    AppPreferences.setSavedFilesDir(this, curSaveDir);
                refreshSettingsValues();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids not listed here are ignored.
        switch (id) {
            case R.id.image_format_settings:
                ScreenshotDialogs.showQualityDialog(this, dialog -> onImageFormatConfirmed(dialog));
                break;
            case R.id.save_dir_settings:
                chooseSaveDirectory();
                break;
            case R.id.miui_not_working_settings:
                showMiuiNotWorkingDialog();
                break;
        }
    }

    /**
     * Refreshes so the format row shows the newly confirmed choice.
     */
    private Unit onImageFormatConfirmed(MaterialDialog dialog) {
        refreshSettingsValues();
        return Unit.INSTANCE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsBinding binding = SettingsBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        binding.imageFormatSettings.setOnClickListener(this);
        binding.saveDirSettings.setOnClickListener(this);
        binding.miuiNotWorkingSettings.setOnClickListener(this);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.common_settings);
        binding.toolbar.setNavigationOnClickListener(view -> onNavigateUp(view));

        refreshSettingsValues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume keeps the rows current when returning from other screens.
        refreshSettingsValues();
    }

    void chooseSaveDirectory() {
        // Without mounted external storage there is nothing to browse, so a toast is shown and the
        // picker does not open.
        if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, SelDirActivity.class);
        intent.putExtra("result_class_name", SettingsActivity.class.getName());
        // The picker opens at the current save location, and its result returns to
        // onActivityResult.
        intent.putExtra("default_folder", ScreenshotPrefs.getSaveLocation(this));
        startActivityForResult(intent, 0);
    }

    void refreshSettingsValues() {
        // Rows are only hidden here, never made visible again. The MIUI row stays only on MIUI
        // version 7 or later.
        if (ApiLevelUtils.isScopedStorage()) {
            findViewById(R.id.save_dir_settings).setVisibility(View.GONE);
            findViewById(R.id.save_dir_sep).setVisibility(View.GONE);
        }
        if (!DeviceUtils.isMiui() || DeviceUtils.getMiuiVersion() < 7) {
            findViewById(R.id.miui_not_working_settings).setVisibility(View.GONE);
            findViewById(R.id.miui_not_working_sep).setVisibility(View.GONE);
        }
        TextView tv = findViewById(R.id.save_dir_settings_value);
        tv.setText(ScreenshotPrefs.getSaveLocation(this));
        tv = findViewById(R.id.image_format_settings_value);
        // Format 0 shows png with its compression level. Any other value shows jpg with the stored
        // quality times ten as a percent, e.g. 9 shows "jpg (90%)".
        if (EditorSettings.getSaveImageFormat(this) == 0)
            tv.setText("png (" + EditorSettings.getPngCompressLevel(this) + ")");
        else
            tv.setText("jpg (" + (EditorSettings.getJpgImageQuality(this)) * 10 + "%)");
    }
}
