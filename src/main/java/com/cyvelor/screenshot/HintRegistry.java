/*
 * Holds one shared set of string tags, reached through a lazily created single instance, with
 * synchronized add, lookup and remove.
 */
package com.cyvelor.screenshot;

import java.util.HashSet;
import java.util.Set;

public class HintRegistry {
    Set<String> hints = new HashSet<String>();
	private static HintRegistry instance = null;
    public static HintRegistry getInstance() {
        if (instance == null) {
            instance = new HintRegistry();
        }
        return instance;
    }
    /**
     * Adding a tag twice keeps one entry, so one removeHint call clears it.
     */
    public synchronized void addHint(String tag) {
        hints.add(tag);
    }
    public synchronized boolean containsHint(String tag) {
        if(hints.contains(tag))
            return true;
        return false;
    }
    public synchronized void removeHint(String tag) {
        hints.remove(tag);
    }
}
