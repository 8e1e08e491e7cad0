/*
 * Helpers for an ads library: one computes an anchored adaptive banner size from the width
 * available to a banner container, and getTestDeviceList returns a fixed list of hex strings.
 */
package com.cyvelor.admoblib;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

public class AdUtils {
    /**
     * Width comes from the parent view once it has been laid out. A view that has not been
     * measured yet reports 0, so the full screen width is used instead.
     */
    public static AdSize getAdSize(Activity activity, ViewGroup bannerParentView) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = bannerParentView.getWidth();
        if (adWidthPixels == 0)
            adWidthPixels = outMetrics.widthPixels;

        // Converts pixels to density-independent units and truncates. For example, 1080 px at
        // density 2.625 gives 411.4, which is cast to 411 and passed to the ad size lookup.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Builds a new ArrayList of 21 fixed hex strings on every call, so a caller can modify the
     * result without affecting later calls.
     */
    static public List<String> getTestDeviceList() {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("52A79F6E35C6EDE2C794EDE7871ABA81");
        testDeviceIds.add("E8A28C0ED3B61587ECC3CA124321374F");
        testDeviceIds.add("645102C3332B57873E3A81FA15F972FE");
        testDeviceIds.add("844E5FA67D702E58E3051A6ED2187A8D");
        testDeviceIds.add("27CF953ED9D06435AD055E425E4AC705");
        testDeviceIds.add("0CEC26FB0CB8D3875FEC6B77C369E958");
        testDeviceIds.add("9681C27B75B8EE743CCAFF53B054DC41");
        testDeviceIds.add("347E0241288EF39739FDD566FF914775");
        testDeviceIds.add("E948FA805D5976F881338D8208903955");
        testDeviceIds.add("E790168B0C7EA94518BCBEFB03A52A66");
        testDeviceIds.add("E285B6C230E50CB134CEB2D084302C63");
        testDeviceIds.add("A942DE06700B09AED848D1C0681E5B35");
        testDeviceIds.add("0C24AB17F1E7880AED25205E4E21BB6E");
        testDeviceIds.add("A46B9B58A8886F0BFC18D7F0CA4B8FAB");
        testDeviceIds.add("CEEAFCCC5801134E807A0F0E15F711CC");
        testDeviceIds.add("9CD76DEEA40E230294BF6B55182125E3");
        testDeviceIds.add("33583002424CC43F7032122F7A92C732");
        testDeviceIds.add("318885105B505B43DC87688469B041D3");
        testDeviceIds.add("584C7843F63CEA7E81FA7B62827616C1");
        testDeviceIds.add("916F5D00BD94B74D41AA2CFEA1FB2AA1");
        return testDeviceIds;
    }
}
