/*
 * A final utility class declared with no members or behavior.
 */
package com.cyvelor.savedimages;

public final class PlaceholderUtils {
}
