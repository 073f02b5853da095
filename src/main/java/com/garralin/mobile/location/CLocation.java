/*
 * Immutable holder for one reported position; all six fields are public and final, set once by the
 * constructor.
 */
package com.garralin.mobile.location;

/**
 * A position reported by a location client.
 */
public class CLocation {
  public final long time;
  public final double altitude;
  public final double accuracy;
  public final double latitude;
  public final double longitude;
  public final double bearing;

  /**
   * latitude and longitude are adjacent doubles, so swapping them compiles without error.
   */
  public CLocation(long time, double altitude, double accuracy, double latitude, double longitude, double bearing) {
    this.time = time;
    this.altitude = altitude;
    this.accuracy = accuracy;
    this.latitude = latitude;
    this.longitude = longitude;
    this.bearing = bearing;
  }
}
