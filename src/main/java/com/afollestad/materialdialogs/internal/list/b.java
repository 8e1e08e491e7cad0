package com.afollestad.materialdialogs.internal.list;

import nullness.MaybeNull;
import nullness.NeverNull;

import java.util.List;

public interface b<IT, SL> {
    void a(@NeverNull int[] indices);

    void d();

    void e();

    int getItemCount();

    void h(@NeverNull int[] indices);

    void i();

    void m();

    void o(@NeverNull int[] indices);

    void q(@NeverNull int[] indices);

    boolean r(int index);

    void t(@NeverNull List<? extends IT> items, @MaybeNull SL selection);

    final class a_2 {
        // Default-argument bridge for t: bit 2 of the mask means the selection was omitted.
        public static void a(b adapter, List list, Object selection, int mask, Object marker) {
            // A non-null marker means a super call, which cannot go through this bridge and is
            // rejected.
            if (marker == null) {
                if ((mask & 2) != 0) {
                    // Any value passed for an omitted selection is discarded, so the default is
                    // null.
                    selection = null;
                }
                adapter.t(list, selection);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: replaceItems");
        }
    }
}
