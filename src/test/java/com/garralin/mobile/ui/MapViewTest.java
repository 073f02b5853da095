/*
 * Checks MapView's map/screen conversion on a 1000 by 800 layout focused on 103.8, 36.05 at zoom
 * 15. With the map rotated 30 degrees, a WGS84 point taken to screen and back through the base
 * projection must return within 1e-7 degrees, and the focus must land on the view's centre.
 */
package com.garralin.mobile.ui;

import static org.junit.Assert.assertEquals;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapViewTest {
  private MapView mapView;
  private Projection proj;

  @Before
  public void setUp() {
    mapView = new MapView(RuntimeEnvironment.getApplication());
    // layout gives the view its size. The centre expected below, 500 by 400, is half of 1000 by
    // 800.
    mapView.layout(0, 0, 1000, 800);
    proj = mapView.getOptions().getBaseProjection();
    mapView.setFocusPos(proj.fromWgs84(new MapPos(103.8, 36.05)), 0);
    mapView.setZoom(15, 0);
  }

  @Test
  public void mapToScreenAndBackThroughTheProjection() {
    mapView.setMapRotation(30, 0);
    MapPos wgs = new MapPos(103.81, 36.06);
    MapPos onMap = proj.fromWgs84(wgs);
    ScreenPos screen = mapView.mapToScreen(onMap);
    // screenToMap yields base-projection coordinates, so toWgs84 turns them back into degrees
    // before they are compared with the input.
    MapPos back = proj.toWgs84(mapView.screenToMap(screen));
    assertEquals(wgs.getX(), back.getX(), 1e-7);
    assertEquals(wgs.getY(), back.getY(), 1e-7);
    ScreenPos centre = mapView.mapToScreen(mapView.getFocusPos());
    assertEquals(500, centre.getX(), 1e-3);
    assertEquals(400, centre.getY(), 1e-3);
  }
}
