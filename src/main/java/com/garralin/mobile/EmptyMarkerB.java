/*
 * Empty final class: no members, and no subclass is allowed.
 */
package com.garralin.mobile;

public final class EmptyMarkerB {}
