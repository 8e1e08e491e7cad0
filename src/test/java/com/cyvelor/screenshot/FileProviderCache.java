package com.cyvelor.screenshot;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps each authority's roots in a static map for the life of the class, but every
 * Robolectric test has its own data dir: tests that share through FileProvider clear the map
 * before and after, so no test sees another test's roots.
 */
public final class FileProviderCache {
    private FileProviderCache() {
    }

    public static void clear() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        Map<?, ?> map = (Map<?, ?>) cache.get(null);
        synchronized (map) {
            map.clear();
        }
    }
}
