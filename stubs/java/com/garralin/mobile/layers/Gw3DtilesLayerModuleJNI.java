package com.garralin.mobile.layers;

import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.Gw3DtilesDataSource;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Gw3DtilesLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class Gw3DtilesLayerModuleJNI {
  public static long Gw3DtilesLayer_getGeoCenter(long jarg1, Gw3DtilesLayer jarg1_) {
    return NObject.of(jarg1).getValue("geoCenter");
  }

  public static long Gw3DtilesLayer_getVectorElementEventListener(long jarg1, Gw3DtilesLayer jarg1_) {
    return NObject.of(jarg1).getLong("vectorElementEventListener");
  }

  public static boolean Gw3DtilesLayer_isUpdateInProgress(long jarg1, Gw3DtilesLayer jarg1_) {
    return NObject.of(jarg1).getBool("updateInProgress", false);
  }

  public static long Gw3DtilesLayer_screenToMap(long jarg1, Gw3DtilesLayer jarg1_, long jarg2, ScreenPos jarg2_) {
    // the 3D tiles are not drawn: nothing is under a screen position
    return Heap.newPos(0, 0, 0);
  }

  public static void Gw3DtilesLayer_setVectorElementEventListener(long jarg1, Gw3DtilesLayer jarg1_, long jarg2, VectorElementEventListener jarg2_) {
    NObject.of(jarg1).setRef("vectorElementEventListener", jarg2, jarg2_);
  }

  public static String Gw3DtilesLayer_swigGetClassName(long jarg1, Gw3DtilesLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Gw3DtilesLayer_swigGetDirectorObject(long jarg1, Gw3DtilesLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_Gw3DtilesLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_Gw3DtilesLayer(long jarg1, Gw3DtilesDataSource jarg1_) {
    NObject obj = new NObject("Gw3DtilesLayer");
    obj.setRef("gw3DtilesDataSource", jarg1, jarg1_);
    return Heap.put(obj);
  }
}
