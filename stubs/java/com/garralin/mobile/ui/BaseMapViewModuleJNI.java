/*
 * Plays the part of the native map-view calls in plain Java: camera moves, camera reads and
 * screen/map conversions go to Camera, keyed by the view handle, while listeners, surface size and
 * other settings are stored on the view's NObject and read back with getLong or getFloat.
 * Positions come in and go out as Heap handles, so the position getters and mapToScreen return
 * what Heap.newPos or Heap.newScreenPos give, and pickMapPos passes such a handle straight to the
 * listener's onMapPicked. Several arguments are not read, among them the float after each position
 * or angle, the width, height and options of the Mini conversions, and the last flag of
 * pickMapPos. The drawing, surface, cache and task calls have empty bodies, and registerLicense
 * returns false for any key.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.utils.MapPickListenerModuleJNI;
import com.garralin.mobile.standin.Camera;
import com.garralin.mobile.components.LicenseManagerListener;
import com.garralin.mobile.components.Options;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.renderers.RedrawRequestListener;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.utils.MapPickListener;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native BaseMapView methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class BaseMapViewModuleJNI {
  public static void BaseMapView_cancelAllTasks(long jarg1, BaseMapView jarg1_) {
    // nothing is loaded: no tasks run
  }

  public static void BaseMapView_clearAllCaches(long jarg1, BaseMapView jarg1_) {
    // nothing is cached: nothing is drawn
  }

  public static void BaseMapView_clearPreloadingCaches(long jarg1, BaseMapView jarg1_) {
    // nothing is cached: nothing is drawn
  }

  public static void BaseMapView_enableDoubleClick(long jarg1, BaseMapView jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("doubleClick", jarg2);
  }

  public static long BaseMapView_getCameraPos(long jarg1, BaseMapView jarg1_) {
    return Heap.newPos(Camera.focus(jarg1));
  }

  public static long BaseMapView_getCameraPosMini(long jarg1, BaseMapView jarg1_) {
    return Heap.newPos(Camera.focus(jarg1));
  }

  public static long BaseMapView_getFocusPos(long jarg1, BaseMapView jarg1_) {
    return Heap.newPos(Camera.focus(jarg1));
  }

  public static long BaseMapView_getFocusPosMini(long jarg1, BaseMapView jarg1_) {
    return Heap.newPos(Camera.focus(jarg1));
  }

  public static long BaseMapView_getLayers(long jarg1, BaseMapView jarg1_) {
    return NObject.of(jarg1).getLong("layers");
  }

  public static long BaseMapView_getMapEventListener(long jarg1, BaseMapView jarg1_) {
    return NObject.of(jarg1).getLong("mapEventListener");
  }

  public static long BaseMapView_getMapRenderer(long jarg1, BaseMapView jarg1_) {
    return NObject.of(jarg1).getLong("renderer");
  }

  public static long BaseMapView_getOptions(long jarg1, BaseMapView jarg1_) {
    return NObject.of(jarg1).getLong("options");
  }

  public static long BaseMapView_getOptionsMini(long jarg1, BaseMapView jarg1_) {
    return NObject.of(jarg1).getLong("options");
  }

  public static long BaseMapView_getRedrawRequestListener(long jarg1, BaseMapView jarg1_) {
    return NObject.of(jarg1).getLong("redrawRequestListener");
  }

  public static float BaseMapView_getRotation(long jarg1, BaseMapView jarg1_) {
    return Camera.rotation(jarg1);
  }

  public static String BaseMapView_getSDKVersion() {
    return "stand-in";
  }

  public static float BaseMapView_getTilt(long jarg1, BaseMapView jarg1_) {
    return NObject.of(jarg1).getFloat("tilt", 90);
  }

  public static float BaseMapView_getZoom(long jarg1, BaseMapView jarg1_) {
    return Camera.zoom(jarg1);
  }

  public static long BaseMapView_mapToScreen(long jarg1, BaseMapView jarg1_, long jarg2, MapPos jarg2_) {
    float[] s = Camera.mapToScreen(jarg1, Heap.pos(jarg2));
    return Heap.newScreenPos(s[0], s[1]);
  }

  public static long BaseMapView_mapToScreenMini(long jarg1, BaseMapView jarg1_, long jarg2, MapPos jarg2_, int jarg3, int jarg4, long jarg5, Options jarg5_) {
    float[] s = Camera.mapToScreen(jarg1, Heap.pos(jarg2));
    return Heap.newScreenPos(s[0], s[1]);
  }

  public static void BaseMapView_moveToFitBounds__SWIG_0(long jarg1, BaseMapView jarg1_, long jarg2, MapBounds jarg2_, long jarg3, ScreenBounds jarg3_, boolean jarg4, float jarg5) {
    Camera.fitBounds(jarg1, (double[][]) Heap.get(jarg2), (float[][]) Heap.get(jarg3), jarg4);
  }

  public static void BaseMapView_moveToFitBounds__SWIG_1(long jarg1, BaseMapView jarg1_, long jarg2, MapBounds jarg2_, long jarg3, ScreenBounds jarg3_, boolean jarg4, boolean jarg5, boolean jarg6, float jarg7) {
    if (jarg5) {
      Camera.setRotation(jarg1, 0);
    }
    if (jarg6) {
      Camera.setTilt(jarg1, 90);
    }
    Camera.fitBounds(jarg1, (double[][]) Heap.get(jarg2), (float[][]) Heap.get(jarg3), jarg4);
  }

  public static void BaseMapView_onDrawFrame(long jarg1, BaseMapView jarg1_) {
    // nothing is drawn
  }

  public static void BaseMapView_onInputEvent(long jarg1, BaseMapView jarg1_, int jarg2, float jarg3, float jarg4, float jarg5, float jarg6) {
    Camera.input(jarg1, jarg2, jarg3, jarg4, jarg5, jarg6);
  }

  public static void BaseMapView_onSurfaceChanged(long jarg1, BaseMapView jarg1_, int jarg2, int jarg3) {
    NObject.of(jarg1).set("width", jarg2).set("height", jarg3);
  }

  public static void BaseMapView_onSurfaceCreated(long jarg1, BaseMapView jarg1_) {
    // no GL surface: nothing to set up
  }

  public static void BaseMapView_onSurfaceDestroyed(long jarg1, BaseMapView jarg1_) {
    // no GL surface: nothing to release
  }

  public static void BaseMapView_pan(long jarg1, BaseMapView jarg1_, long jarg2, MapVec jarg2_, float jarg3) {
    double[] f = Camera.focus(jarg1);
    double[] d = Heap.pos(jarg2);
    Camera.setFocus(jarg1, new double[] { f[0] + d[0], f[1] + d[1], 0 });
  }

  public static void BaseMapView_pickMapPos(long jarg1, BaseMapView jarg1_, long jarg2, ScreenPos jarg2_, long jarg3, MapPickListener jarg3_, boolean jarg4) {
    double[] pos = Camera.screenToMap(jarg1, Heap.screenPos(jarg2)[0], Heap.screenPos(jarg2)[1]);
    if (jarg3_ != null) {
      MapPickListenerModuleJNI.SwigDirector_MapPickListener_onMapPicked(jarg3_, Heap.newPos(pos));
    }
  }

  public static boolean BaseMapView_registerLicense(String jarg1, long jarg2, LicenseManagerListener jarg2_) {
    // the stand-in knows no licence key: every key is refused
    return false;
  }

  public static void BaseMapView_requestComponentsDraw(long jarg1, BaseMapView jarg1_) {
    // nothing is drawn
  }

  public static void BaseMapView_rotate__SWIG_0(long jarg1, BaseMapView jarg1_, float jarg2, float jarg3) {
    Camera.setRotation(jarg1, Camera.rotation(jarg1) + jarg2);
  }

  public static void BaseMapView_rotate__SWIG_1(long jarg1, BaseMapView jarg1_, float jarg2, long jarg3, MapPos jarg3_, float jarg4) {
    Camera.setRotation(jarg1, Camera.rotation(jarg1) + jarg2);
  }

  public static long BaseMapView_screenToMap(long jarg1, BaseMapView jarg1_, long jarg2, ScreenPos jarg2_) {
    float[] s = Heap.screenPos(jarg2);
    return Heap.newPos(Camera.screenToMap(jarg1, s[0], s[1]));
  }

  public static long BaseMapView_screenToMapMini(long jarg1, BaseMapView jarg1_, long jarg2, ScreenPos jarg2_, long jarg3, Options jarg3_) {
    float[] s = Heap.screenPos(jarg2);
    return Heap.newPos(Camera.screenToMap(jarg1, s[0], s[1]));
  }

  public static void BaseMapView_setCameraPos(long jarg1, BaseMapView jarg1_, long jarg2, MapPos jarg2_, float jarg3, float jarg4, float jarg5, float jarg6) {
    Camera.setFocus(jarg1, Heap.pos(jarg2));
    Camera.setZoom(jarg1, jarg3);
    Camera.setRotation(jarg1, jarg4);
    Camera.setTilt(jarg1, jarg5);
  }

  public static void BaseMapView_setCameraPosMini(long jarg1, BaseMapView jarg1_, long jarg2, MapPos jarg2_, float jarg3, float jarg4, float jarg5) {
    Camera.setFocus(jarg1, Heap.pos(jarg2));
    Camera.setZoom(jarg1, jarg3);
    Camera.setRotation(jarg1, jarg4);
    Camera.setTilt(jarg1, jarg5);
  }

  public static void BaseMapView_setFocusPos(long jarg1, BaseMapView jarg1_, long jarg2, MapPos jarg2_, float jarg3) {
    Camera.setFocus(jarg1, Heap.pos(jarg2));
  }

  public static void BaseMapView_setKineticRatio(long jarg1, BaseMapView jarg1_, double jarg2) {
    NObject.of(jarg1).set("kineticRatio", jarg2);
  }

  public static void BaseMapView_setMapEventListener(long jarg1, BaseMapView jarg1_, long jarg2, MapEventListener jarg2_) {
    NObject.of(jarg1).setRef("mapEventListener", jarg2, jarg2_);
  }

  public static void BaseMapView_setMapMoveListener(long jarg1, BaseMapView jarg1_, long jarg2, MapMoveListener jarg2_) {
    NObject.of(jarg1).setRef("mapMoveListener", jarg2, jarg2_);
  }

  public static void BaseMapView_setMapZoomEventListener(long jarg1, BaseMapView jarg1_, long jarg2, MapZoomEventListener jarg2_) {
    NObject.of(jarg1).setRef("mapZoomEventListener", jarg2, jarg2_);
  }

  public static void BaseMapView_setRedrawRequestListener(long jarg1, BaseMapView jarg1_, long jarg2, RedrawRequestListener jarg2_) {
    NObject.of(jarg1).setRef("redrawRequestListener", jarg2, jarg2_);
  }

  public static void BaseMapView_setRotation__SWIG_0(long jarg1, BaseMapView jarg1_, float jarg2, float jarg3) {
    Camera.setRotation(jarg1, jarg2);
  }

  public static void BaseMapView_setRotation__SWIG_1(long jarg1, BaseMapView jarg1_, float jarg2, long jarg3, MapPos jarg3_, float jarg4) {
    Camera.setRotation(jarg1, jarg2);
  }

  public static void BaseMapView_setTilt(long jarg1, BaseMapView jarg1_, float jarg2, float jarg3) {
    Camera.setTilt(jarg1, jarg2);
  }

  public static void BaseMapView_setZoom__SWIG_0(long jarg1, BaseMapView jarg1_, float jarg2, float jarg3) {
    Camera.setZoom(jarg1, jarg2);
  }

  public static void BaseMapView_setZoom__SWIG_1(long jarg1, BaseMapView jarg1_, float jarg2, long jarg3, MapPos jarg3_, float jarg4) {
    Camera.setZoom(jarg1, jarg2, Heap.pos(jarg3));
  }

  public static void BaseMapView_tilt(long jarg1, BaseMapView jarg1_, float jarg2, float jarg3) {
    Camera.setTilt(jarg1, NObject.of(jarg1).getFloat("tilt", 90) + jarg2);
  }

  public static void BaseMapView_zoom__SWIG_0(long jarg1, BaseMapView jarg1_, float jarg2, float jarg3) {
    Camera.setZoom(jarg1, Camera.zoom(jarg1) + jarg2);
  }

  public static void BaseMapView_zoom__SWIG_1(long jarg1, BaseMapView jarg1_, float jarg2, long jarg3, MapPos jarg3_, float jarg4) {
    Camera.setZoom(jarg1, Camera.zoom(jarg1) + jarg2, Heap.pos(jarg3));
  }

  public static void delete_BaseMapView(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_BaseMapView() {
    return Camera.newView();
  }
}
