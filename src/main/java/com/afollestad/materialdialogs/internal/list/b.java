/*
 * Declares a list adapter contract over item type IT and selection type SL, plus a static bridge
 * that fills in an omitted selection before calling t.
 */
package com.afollestad.materialdialogs.internal.list;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface b<IT, SL> {
    void a(@NotNull int[] indices);

    void d();

    void e();

    int getItemCount();

    void h(@NotNull int[] indices);

    void i();

    void m();

    void o(@NotNull int[] indices);

    void q(@NotNull int[] indices);

    boolean r(int index);

    void t(@NotNull List<? extends IT> items, @Nullable SL selection);

    final class a_2 {
        // Default-argument bridge for t: bit 2 of the mask means the selection was omitted.
        public static void a(b adapter, List list, Object selection, int mask, Object marker) {
            // Any non-null marker leads to the exception below; otherwise, for example, a mask of
            // 2 turns a passed selection into null before t runs.
            if (marker == null) {
                if ((mask & 2) != 0) {
                    selection = null;
                }
                adapter.t(list, selection);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: replaceItems");
        }
    }
}
