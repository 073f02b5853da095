/*
 * Answers each redraw request by asking the MapView to render again; the view is held only weakly,
 * so requests arriving after it is collected are ignored.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.renderers.RedrawRequestListener;

import java.lang.ref.WeakReference;

public class MapRedrawRequestListener extends RedrawRequestListener {
  private final WeakReference<MapView> mapViewRef;
  
  public MapRedrawRequestListener(MapView mapView) {
    this.mapViewRef = new WeakReference<MapView>(mapView);
  }
  
  @Override
  public void onRedrawRequested() {
    MapView mapView = this.mapViewRef.get();
    if (mapView != null)
      mapView.requestRender(); 
  }
}
