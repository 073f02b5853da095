/*
 * Final class with no fields or methods; cannot be subclassed.
 */
package com.garralin.mobile;

public final class EmptyMarkerA {}
