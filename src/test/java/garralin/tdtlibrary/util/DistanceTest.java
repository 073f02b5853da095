package garralin.tdtlibrary.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DistanceTest {
  @Test
  public void shortDistanceKeepsItsFractionOfAMetre() {
    // 10 microdegrees of latitude on a sphere of radius 6378137 m: 1.1132 m
    float metres = Spatialcalculate.toMeters(new GeoPoint(36050000, 103800000), new GeoPoint(36050010, 103800000));
    assertEquals(1.1132, metres, 1e-4);
  }
}
