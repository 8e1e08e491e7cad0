package com.cyvelor.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.cyvelor.common.widget.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Test
    public void spinnerFiresOnlyOnUserPick() {
        MaterialSpinner spinner = new MaterialSpinner(RuntimeEnvironment.getApplication());
        List<Object> picks = new ArrayList<>();
        spinner.setOnItemSelectedListener((view, position, id, item) -> {
            picks.add(item);
            // As the quality dialog does: refill and reselect from inside the listener.
            view.setItems(Arrays.asList("a", "b", "c"));
            view.setSelectedIndex(position);
        });

        spinner.setItems(Arrays.asList("a", "b", "c"));
        spinner.setSelectedIndex(2);
        spinner.setSelectedIndex(3);
        assertEquals(0, picks.size());
        assertEquals("c", spinner.getText().toString());

        spinner.performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("b"), picks);
        assertEquals(1, spinner.getSelectedIndex());
        assertEquals("b", spinner.getText().toString());
    }

    @Test
    public void scopedStorageHelpersAgree() {
        int sdk = Build.VERSION.SDK_INT;
        try {
            for (int level : new int[]{28, 29, sdk}) {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
                boolean scoped = level >= 29;
                boolean[] answers = {
                        compat.ApiLevelUtils.isScopedStorage(), compat.ApiLevelUtils.isAtLeastQ(),
                        compat.ApiLevelUtils.hasScopedStorage(), compat.ApiLevelUtils.isAndroidQOrAbove(),
                        util.ApiLevelUtils.isScopedStorage(), util.ApiLevelUtils.usesMediaStoreIds(),
                        buildflags.Features.useScopedStorage(), compat.Features.isQOrLater()};
                for (boolean answer : answers)
                    assertEquals("SDK " + level, scoped, answer);
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
