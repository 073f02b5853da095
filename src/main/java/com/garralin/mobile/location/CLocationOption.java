package com.garralin.mobile.location;

/**
 * Options of a location request (the clients use their own defaults).
 */
public class CLocationOption {
}
