/*
 * Holds one shared instance; the private constructor prevents any others.
 */
package com.afollestad.materialdialogs.internal.list;

import org.jetbrains.annotations.NotNull;

public final class k_2 {
    @NotNull
    public static final k_2 a = new k_2();

    private k_2() {
    }
}
