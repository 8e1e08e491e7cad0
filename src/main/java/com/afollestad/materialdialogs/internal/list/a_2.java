/*
 * Holds one shared instance; the private constructor prevents any others.
 */
package com.afollestad.materialdialogs.internal.list;

import org.jetbrains.annotations.NotNull;

public final class a_2 {
    @NotNull
    public static final a_2 a = new a_2();

    private a_2() {
    }
}
