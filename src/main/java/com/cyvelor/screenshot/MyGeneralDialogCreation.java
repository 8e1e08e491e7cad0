/*
 * Builds two popups for the screenshot feature: a touch-icon hint and an image save options
 * dialog. Each inflates a custom view, gives a MaterialDialog the same background colour and
 * corner radius, attaches the view and shows it at once. The hint's "don't show" toggle writes
 * ScreenshotSettings, and its OK closes the activity. The options dialog's two spinners read and
 * write EditorSettings as soon as a choice is made. The stored save format decides which list and
 * which stored value the quality spinner shows.
 */
package com.cyvelor.screenshot;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.cyvelor.common.materialdlg.GeneralDialogCreation;
import com.cyvelor.common.widget.MaterialSpinner;
import com.cyvelor.screenshot.databinding.ImageQualityDlgBinding;
import com.quadavik.imageeditorlib.EditorSettings;

import java.util.Arrays;

import kotlin.Unit;

public class MyGeneralDialogCreation {

    public static void showShotIconHintDlg(AppCompatActivity activity) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.touch_hint, null);

        AppCompatImageView checkBox = view.findViewById(R.id.checkbox);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored flag and then draws the checkbox as the inverse, so
                // the box means "don't show again"; e.g. stored true becomes false and the icon
                // turns to ic_checkbox_on.
                boolean show = !ScreenshotSettings.showTouchIconHint(activity);
                ScreenshotSettings.setShowTouchIconHint(activity, show);
                if(!show)
                    checkBox.setImageResource(R.drawable.ic_checkbox_on);
                else
                    checkBox.setImageResource(R.drawable.ic_checkbox_off);
            }
        };
        checkBox.setOnClickListener(onClickListener);
        // Sharing the listener lets a tap on the label toggle the setting just like a tap on the
        // box.
        view.findViewById(R.id.dontshow_text).setOnClickListener(onClickListener);

        // dialog
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.getDialogBehavior().setBackgroundColor(dialog.getView(), activity.getResources().getColor(R.color.dlg_bg_color),
                activity.getResources().getDimension(R.dimen.material_dlg_raius));
        // OK closes the hosting activity; the lambda returns Unit.INSTANCE because the Kotlin
        // callback expects a Unit result.
        dialog.positiveButton(R.string.common_dialog_ok, null, (d) -> {
            activity.finish();
            return Unit.INSTANCE;
        });
        // The inflated view is passed directly rather than a layout resource id, and the content
        // is made scrollable.
        DialogCustomViewExtKt.customView(dialog, null, view, true, false, false, false);
        dialog.show();
    }

    public static void showImageQualityDlg(final AppCompatActivity activity, GeneralDialogCreation.Callback callback) {
        ImageQualityDlgBinding binding = ImageQualityDlgBinding.inflate(LayoutInflater.from(activity));
        // image quality
        String[] quality = activity.getResources().getStringArray(R.array.image_qualities);
        // compress levels
        String[] compress = activity.getResources().getStringArray(R.array.compress_levels);
        // Format index 1 shows the quality list with the stored quality; any other index shows the
        // compress level list. Stored values are positions in these arrays, so they feed
        // setSelectedIndex directly.
        if (EditorSettings.getSaveImageFormat(activity) == 1) {
            binding.qualityTitle.setText(R.string.screenshot_quality_title);
            binding.qualitySpinner.setItems(Arrays.asList(quality));
            binding.qualitySpinner.setSelectedIndex(EditorSettings.getJpgImageQuality(activity));
        } else {
            binding.qualityTitle.setText(R.string.screenshot_compress_level_title);
            binding.qualitySpinner.setItems(Arrays.asList(compress));
            binding.qualitySpinner.setSelectedIndex(EditorSettings.getPngCompressLevel(activity));
        }
        String[] formats = activity.getResources().getStringArray(R.array.image_format);

        binding.formatSpinner.setItems(Arrays.asList(formats));
        binding.formatSpinner.setSelectedIndex(EditorSettings.getSaveImageFormat(activity));

        MaterialSpinner.OnItemSelectedListener itemSelectedListener = new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int pos, long id, Object item) {
                // One listener serves both spinners, so the view id tells which one changed.
                switch (view.getId()) {
                    case R.id.quality_spinner:
                        // The position is saved to the setting for the current format, with format
                        // 0 taking the compress level and any other format the quality.
                        if (EditorSettings.getSaveImageFormat(activity) == 0) {
                            EditorSettings.setPngCompressLevel(activity, pos);
                        } else {
                            EditorSettings.setJpgImageQuality(activity, pos);
                        }
                        break;
                    case R.id.format_spinner:
                        // The format is saved before it is read back, so the quality spinner is
                        // rebuilt for the new choice; e.g. picking position 1 switches to the
                        // quality title, the quality list and the stored quality.
                        EditorSettings.setSaveImageFormat(activity, pos);
                        if (EditorSettings.getSaveImageFormat(activity) == 1) {
                            binding.qualityTitle.setText(R.string.screenshot_quality_title);
                            binding.qualitySpinner.setItems(Arrays.asList(quality));
                            binding.qualitySpinner.setSelectedIndex(EditorSettings.getJpgImageQuality(activity));
                        } else {
                            binding.qualityTitle.setText(R.string.screenshot_compress_level_title);
                            binding.qualitySpinner.setItems(Arrays.asList(compress));
                            binding.qualitySpinner.setSelectedIndex(EditorSettings.getPngCompressLevel(activity));
                        }
                        // The format list is rebuilt and reselected from the saved value, so the
                        // shown item matches what was stored.
                        String[] formats = activity.getResources().getStringArray(R.array.image_format);
                        binding.formatSpinner.setItems(Arrays.asList(formats));
                        binding.formatSpinner.setSelectedIndex(EditorSettings.getSaveImageFormat(activity));
                        break;
                }
            }
        };

        binding.formatSpinner.setOnItemSelectedListener(itemSelectedListener);
        binding.qualitySpinner.setOnItemSelectedListener(itemSelectedListener);

        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.getDialogBehavior().setBackgroundColor(dialog.getView(), activity.getResources().getColor(R.color.dlg_bg_color),
                activity.getResources().getDimension(R.dimen.material_dlg_raius));
        // OK only forwards to the caller's callback; the selections were already saved when each
        // spinner changed.
        dialog.positiveButton(R.string.common_dialog_ok, null, callback::buttonPressed);
        DialogCustomViewExtKt.customView(dialog, null, binding.getRoot(), true, false, false, false);
        dialog.show();
    }
}
