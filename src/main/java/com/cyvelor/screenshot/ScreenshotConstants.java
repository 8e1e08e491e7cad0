/*
 * A final class with no members, so it cannot be subclassed.
 */
package com.cyvelor.screenshot;

public final class ScreenshotConstants
{
}
