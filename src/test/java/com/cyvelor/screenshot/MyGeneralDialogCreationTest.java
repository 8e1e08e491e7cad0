package com.cyvelor.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListPopupWindow;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.common.widget.MaterialSpinner;
import com.cyvelor.screenshot.ui.OptionsActivity;
import com.quadavik.imageeditorlib.EditorSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class MyGeneralDialogCreationTest {

    private static void pick(MaterialSpinner spinner, int position) {
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        popup.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The older quality dialog writes the store that Settings, the service and the editor read. */
    @Test
    public void olderQualityDialogWritesEditorSettings() {
        OptionsActivity host = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        MyGeneralDialogCreation.showImageQualityDlg(host, d -> Unit.INSTANCE);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        pick(dialog.findViewById(R.id.format_spinner), 1);
        pick(dialog.findViewById(R.id.quality_spinner), 7);

        assertEquals(1, EditorSettings.getSaveImageFormat(host));
        assertEquals(7, EditorSettings.getJpgImageQuality(host));
        assertTrue(ScreenshotSettings.getSaveFilePath(host).endsWith(".jpg"));
    }
}
