/*
 * Empty final class in the adapter package that declares no members.
 */
package com.quadavik.imageeditorlib.adapter;

public final class AdapterConstants {}
