package com.afollestad.materialdialogs.internal.list;

import nullness.NeverNull;

public final class k_2 {
    /**
     * Single shared instance; the private constructor prevents creating any other.
     */
    @NeverNull
    public static final k_2 a = new k_2();

    private k_2() {
    }
}
