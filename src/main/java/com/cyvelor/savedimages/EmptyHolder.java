/*
 * A final class that declares no fields, constructors or methods.
 */
package com.cyvelor.savedimages;

public final class EmptyHolder
{
}
