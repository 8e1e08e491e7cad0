package com.afollestad.materialdialogs.internal.list;

import nullness.NeverNull;

/**
 * Single shared instance; the private constructor prevents creating any other.
 */
public final class a_2 {
    @NeverNull
    public static final a_2 a = new a_2();

    private a_2() {
    }
}
