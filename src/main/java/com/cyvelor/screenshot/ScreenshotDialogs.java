/*
 * Builds two MaterialDialog dialogs on an activity. The first holds a format spinner and a second
 * spinner. The second spinner lists JPEG qualities when the stored format is 1 and PNG compress
 * levels otherwise. Each spinner change is written to EditorSettings at once. The second dialog is
 * a touch-icon hint with a "don't show again" toggle kept in ScreenshotPrefs, and its OK button
 * finishes the activity.
 */
package com.cyvelor.screenshot;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.binding.ImageQualityDialogBinding;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.cyvelor.common.materialdlg.MaterialDialogHelper;
import com.cyvelor.common.widget.MaterialSpinner;
import com.quadavik.imageeditorlib.EditorSettings;

import java.util.Arrays;

import kotlin.Unit;

public class ScreenshotDialogs {
	/**
	 * The callback runs only when OK is pressed; the choices are already saved by then, because
	 * the listener stores each one when it is picked.
	 */
	public static void showQualityDialog(final AppCompatActivity activity, MaterialDialogHelper.ButtonCallback callback) {
        final ImageQualityDialogBinding binding = ImageQualityDialogBinding.inflate(LayoutInflater.from(activity));
        String[] qualities = activity.getResources().getStringArray(R.array.image_qualities);
        String[] compress_levels = activity.getResources().getStringArray(R.array.compress_levels);
		// Each spinner position is stored and read back as a plain index into its string array, so
		// the array order must match what EditorSettings expects.
		if (EditorSettings.getSaveImageFormat(activity) == 1) {
			binding.qualityTitle.setText(R.string.screenshot_quality_title);
			binding.qualitySpinner.setItems(Arrays.asList(qualities));
			binding.qualitySpinner.setSelectedIndex(EditorSettings.getJpgImageQuality(activity));
		} else {
			binding.qualityTitle.setText(R.string.screenshot_compress_level_title);
			binding.qualitySpinner.setItems(Arrays.asList(compress_levels));
			binding.qualitySpinner.setSelectedIndex(EditorSettings.getPngCompressLevel(activity));
		}

        String[] formats = activity.getResources().getStringArray(R.array.image_format);
        binding.formatSpinner.setItems(Arrays.asList(formats));
        binding.formatSpinner.setSelectedIndex(EditorSettings.getSaveImageFormat(activity));
        // One listener serves both spinners and tells them apart by view id.
        MaterialSpinner.OnItemSelectedListener selectedListener = new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final MaterialSpinner view, int position, long id, Object item) {
                int viewId = view.getId();
                if (viewId == R.id.quality_spinner) {
                	// The position is saved to the setting of the current format; for example,
                	// with format 0, picking position 3 stores PNG compress level 3.
                	if(EditorSettings.getSaveImageFormat(activity) == 0) {
						EditorSettings.setPngCompressLevel(activity, position);
					}else {
						EditorSettings.setJpgImageQuality(activity, position);
					}
                } else if (viewId == R.id.format_spinner) {
                    // The format is saved first, so the reads below see the new value. The quality
                    // spinner is then refilled from the other array and preselected with that
                    // format's own stored index, so each format keeps its own choice; switching
                    // from 0 to 1 shows the quality list at getJpgImageQuality.
                    EditorSettings.setSaveImageFormat(activity, position);
                    if (EditorSettings.getSaveImageFormat(activity) == 1) {
                        binding.qualityTitle.setText(R.string.screenshot_quality_title);
                        binding.qualitySpinner.setItems(Arrays.asList(qualities));
                        binding.qualitySpinner.setSelectedIndex(EditorSettings.getJpgImageQuality(activity));
                    } else {
                        binding.qualityTitle.setText(R.string.screenshot_compress_level_title);
                        binding.qualitySpinner.setItems(Arrays.asList(compress_levels));
                        binding.qualitySpinner.setSelectedIndex(EditorSettings.getPngCompressLevel(activity));
                    }
                    // Refills the format spinner and reselects it from the stored value, which is
                    // the position just picked.
                    String[] formats = activity.getResources().getStringArray(R.array.image_format);
                    binding.formatSpinner.setItems(Arrays.asList(formats));
                    binding.formatSpinner.setSelectedIndex(EditorSettings.getSaveImageFormat(activity));
                }
            }
        };
        binding.formatSpinner.setOnItemSelectedListener(selectedListener);
        binding.qualitySpinner.setOnItemSelectedListener(selectedListener);
		MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
		// Both dialogs use the same background colour and corner radius from resources.
		dlg.getDialogBehavior().setBackgroundColor(dlg.getView(), activity.getResources().getColor(R.color.dlg_bg_color),
                activity.getResources().getDimension(R.dimen.material_dlg_raius));
		// The method reference adapts the helper's callback to the dialog's click listener.
		dlg.positiveButton(R.string.common_dialog_ok, null, callback::onClick);
        DialogCustomViewExtKt.customView(dlg, null, binding.getRoot(), true, false, false, false).show();
	}

	/**
	 * Returns Unit because the dialog's Kotlin click listener expects it; the dialog argument is
	 * not used.
	 */
	private static Unit dismissAndFinish(AppCompatActivity activity, MaterialDialog dialog) {
		activity.finish();
		return Unit.INSTANCE;
	}

	public static void showTouchHint(final AppCompatActivity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.touch_hint, null);
        AppCompatImageView checkbox = view.findViewById(R.id.checkbox);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored preference, and the image follows it: a stored false
                // shows the box as checked.
                boolean showHint = !ScreenshotPrefs.isShowTouchIconHint(activity);
                ScreenshotPrefs.setShowTouchIconHint(activity, showHint);

                // the checkbox stands for "don't show again"
                if (!showHint) {
                    checkbox.setImageResource(R.drawable.ic_checkbox_on);
                } else {
                    checkbox.setImageResource(R.drawable.ic_checkbox_off);
                }
            }
        };
        checkbox.setOnClickListener(clickListener);
        // Tapping the label flips the setting just like tapping the box.
        view.findViewById(R.id.dontshow_text).setOnClickListener(clickListener);

        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.getDialogBehavior().setBackgroundColor(dlg.getView(), activity.getResources().getColor(R.color.dlg_bg_color),
                activity.getResources().getDimension(R.dimen.material_dlg_raius));
        // OK calls finish on the host activity.
        dlg.positiveButton(R.string.common_dialog_ok, null, (d)->{
            return dismissAndFinish(activity, d);
        });
        DialogCustomViewExtKt.customView(dlg, null, view, true, false, false, false).show();
    }
}
