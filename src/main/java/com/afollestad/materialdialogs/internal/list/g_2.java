/*
 * Holds the private key string activated_index as a constant.
 */
package com.afollestad.materialdialogs.internal.list;

import org.jetbrains.annotations.NotNull;

public final class g_2 {
    @NotNull
    private static final String a = "activated_index";
}
