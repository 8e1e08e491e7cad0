package com.afollestad.materialdialogs.internal.list;

import nullness.NeverNull;

public final class g_2 {
    /**
     * Private, so only code inside this class can read this key.
     */
    @NeverNull
    private static final String a = "activated_index";
}
