package com.garralin.mobile;

/**
 * Shared definitions of the map library's Java side.
 */
public class PubDef {
  /** One key frame of a camera flight (see FlyControl): where, how high and how turned. */
  public static class FLY_PARA {
    public double time;
    public double lon;
    public double lat;
    public double altitude;
    public double ang;
    public double tilt;
  }
}
