package com.garralin.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapViewTest {
  private MapView mapView;
  private Projection proj;

  @Before
  public void setUp() {
    mapView = new MapView(RuntimeEnvironment.getApplication());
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
    MapPos back = proj.toWgs84(mapView.screenToMap(screen));
    assertEquals(wgs.getX(), back.getX(), 1e-7);
    assertEquals(wgs.getY(), back.getY(), 1e-7);
    ScreenPos centre = mapView.mapToScreen(mapView.getFocusPos());
    assertEquals(500, centre.getX(), 1e-3);
    assertEquals(400, centre.getY(), 1e-3);
  }

  @Test
  public void clickOnAnElementReachesTheLayerListenerElseTheMapListener() {
    LocalVectorDataSource source = new LocalVectorDataSource(proj);
    MapPosVector ring = new MapPosVector();
    for (double[] p : new double[][] { { 103.79, 36.04 }, { 103.81, 36.04 }, { 103.81, 36.06 }, { 103.79, 36.06 } }) {
      ring.add(proj.fromWgs84(new MapPos(p[0], p[1])));
    }
    Polygon polygon = new Polygon(ring, new PolygonStyleBuilder().buildStyle());
    source.add(polygon);
    VectorLayer layer = new VectorLayer(source);
    mapView.getLayers().add(layer);
    final List<VectorElement> clicked = new ArrayList<>();
    layer.setVectorElementEventListener(new VectorElementEventListener() {
      @Override
      public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
        clicked.add(clickInfo.getVectorElement());
        return true;
      }
    });
    final List<MapPos> mapClicks = new ArrayList<>();
    mapView.setMapEventListener(new MapEventListener() {
      @Override
      public void onMapClicked(MapClickInfo clickInfo) {
        mapClicks.add(clickInfo.getClickPos());
      }
    });

    tap(500, 400);
    assertEquals(1, clicked.size());
    assertSame(polygon, clicked.get(0));
    assertTrue(mapClicks.isEmpty());

    tap(20, 20);
    assertEquals(1, clicked.size());
    assertEquals(1, mapClicks.size());
    assertNotNull(mapClicks.get(0));
    MapPos expected = mapView.screenToMap(new ScreenPos(20, 20));
    assertEquals(expected.getX(), mapClicks.get(0).getX(), 1e-6);
  }

  private void tap(float x, float y) {
    long t = SystemClock.uptimeMillis();
    mapView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    mapView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
  }
}
