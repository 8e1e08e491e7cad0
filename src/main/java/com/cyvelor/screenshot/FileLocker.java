/*
 * Keeps a process-wide set of file paths marked as locked, reached through a lazily created single
 * instance. Adding a path twice keeps one entry, and removing an absent path changes nothing. All
 * three set methods are synchronized on the instance.
 */
package com.cyvelor.screenshot;

import java.util.HashSet;
import java.util.Set;

public class FileLocker {
    private static FileLocker self;
    Set<String> lockedFiles = new HashSet<>();

    public static FileLocker getInstance() {
        if (self == null)
            self = new FileLocker();
        return self;
    }

    public synchronized boolean isFileLocked(String filePath) {
        if (lockedFiles.contains(filePath)) {
            return true;
        } else
            return false;
    }

    public synchronized void addLockedFile(String filePath) {
        lockedFiles.add(filePath);
    }

    public synchronized void removeLockedFile(String filePath) {
        lockedFiles.remove(filePath);
    }
}
