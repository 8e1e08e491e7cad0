package com.cyvelor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The stored ad-consent state. AdConsent reads the same state under other names.
 */
public class ConsentPrefs {
    private static final String PREFS_NAME = "common_consent";
    private static final String KEY_CONSENT_OBTAINED = "consent_obtained";
    private static final String KEY_FORM_NOT_REQUIRED = "form_not_required";
    /** Google's vendor id in the IAB TCF vendor list. */
    private static final int GOOGLE_VENDOR_ID = 755;

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setConsentObtained(Context context, boolean obtained) {
        getPrefs(context).edit().putBoolean(KEY_CONSENT_OBTAINED, obtained).apply();
    }

    public static boolean isConsentSettled(Context context) {
        return getPrefs(context).getBoolean(KEY_CONSENT_OBTAINED, false);
    }

    public static void setFormNotRequired(Context context, boolean notRequired) {
        getPrefs(context).edit().putBoolean(KEY_FORM_NOT_REQUIRED, notRequired).apply();
    }

    /** A consent form may be needed until one was found not required. */
    public static boolean needsConsentRefresh(Context context) {
        return !getPrefs(context).getBoolean(KEY_FORM_NOT_REQUIRED, false);
    }

    /**
     * True once "form not required" is set; otherwise decided from the IAB TCF v2 answers the
     * consent SDK stores in the default preferences (no GDPR: true; else storage and Google's
     * vendor consent are needed).
     */
    public static boolean canShowAds(Context context) {
        if (getPrefs(context).getBoolean(KEY_FORM_NOT_REQUIRED, false))
            return true;
        SharedPreferences tcf = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (tcf.getInt("IABTCF_gdprApplies", 0) != 1)
            return true;
        String purposeConsents = tcf.getString("IABTCF_PurposeConsents", "");
        String purposeLI = tcf.getString("IABTCF_PurposeLegitimateInterests", "");
        String vendorConsents = tcf.getString("IABTCF_VendorConsents", "");
        String vendorLI = tcf.getString("IABTCF_VendorLegitimateInterests", "");
        if (!hasBit(purposeConsents, 1))
            return false;
        if (!hasBit(vendorConsents, GOOGLE_VENDOR_ID) && !hasBit(vendorLI, GOOGLE_VENDOR_ID))
            return false;
        for (int purpose : new int[]{2, 7, 9, 10}) {
            if (!hasBit(purposeConsents, purpose) && !hasBit(purposeLI, purpose))
                return false;
        }
        return true;
    }

    private static boolean hasBit(String bits, int position) {
        return bits != null && bits.length() >= position && bits.charAt(position - 1) == '1';
    }
}
