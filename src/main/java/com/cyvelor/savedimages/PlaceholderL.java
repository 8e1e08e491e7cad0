/*
 * Declares an empty final class with no fields or methods.
 */
package com.cyvelor.savedimages;

public final class PlaceholderL {
}
