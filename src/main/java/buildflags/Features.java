/*
 * Reports whether scoped storage applies, as compat.ApiLevelUtils decides it.
 */
package buildflags;

public class Features {
    public static boolean useScopedStorage() {
        return compat.ApiLevelUtils.isScopedStorage();
    }
}
