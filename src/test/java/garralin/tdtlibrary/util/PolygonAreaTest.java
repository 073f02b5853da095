/*
 * Builds a square parcel 0.01 degrees on a side, from 103.80 to 103.81 E and 36.05 to 36.06 N, in
 * EPSG3857 as a Polygon. It checks that the geometry bounds convert back to the WGS84 corners. It
 * also checks that Spatialcalculate.toAreaMapPos on the poses taken back to WGS84 matches a
 * spherical estimate within 1 percent, and gives 0 for two points.
 */
package garralin.tdtlibrary.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.projections.EPSG3857;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolygonAreaTest {
  @Test
  public void areaAndBoundsOfAParcelDrawnOnTheMap() {
    Projection proj = new EPSG3857();
    double[][] corners = { { 103.80, 36.05 }, { 103.81, 36.05 }, { 103.81, 36.06 }, { 103.80, 36.06 } };
    MapPosVector ring = new MapPosVector();
    for (double[] c : corners) {
      ring.add(proj.fromWgs84(new MapPos(c[0], c[1])));
    }
    Polygon parcel = new Polygon(ring);

    // Bounds come out in projected metres. Converting min and max back gives the corners because
    // in Web Mercator x depends only on longitude and y only on latitude, both increasing.
    MapBounds bounds = parcel.getGeometry().getBounds();
    MapPos min = proj.toWgs84(bounds.getMin());
    MapPos max = proj.toWgs84(bounds.getMax());
    assertEquals(103.80, min.getX(), 1e-9);
    assertEquals(36.05, min.getY(), 1e-9);
    assertEquals(103.81, max.getX(), 1e-9);
    assertEquals(36.06, max.getY(), 1e-9);

    List<MapPos> wgs = new ArrayList<>();
    MapPosVector poses = parcel.getPoses();
    for (int i = 0; i < poses.size(); i++) {
      wgs.add(proj.toWgs84(poses.get(i)));
    }
    // 0.01 degree of longitude at 36.05N by 0.01 degree of latitude: about 900 m by 1110 m
    double expected = 0.01 * 111319.49 * Math.cos(Math.toRadians(36.055)) * 0.01 * 111194.93;
    assertEquals(expected, Spatialcalculate.toAreaMapPos(wgs), expected * 0.01);
    // Two points enclose no area, so the result must be exactly 0.
    assertEquals(0, Spatialcalculate.toAreaMapPos(wgs.subList(0, 2)), 0);
  }
}
