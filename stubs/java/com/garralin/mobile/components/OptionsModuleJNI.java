package com.garralin.mobile.components;

import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Options methods; the state is kept behind the handle (standin.Heap).
 */
public class OptionsModuleJNI {
  public static void delete_Options(long jarg1) {
    Heap.free(jarg1);
  }

  public static long Options_getBaseProjection(long jarg1, Options jarg1_) {
    NObject obj = NObject.of(jarg1);
    if (obj.getLong("baseProjection") == 0) {
      obj.set("baseProjection", com.garralin.mobile.projections.EPSG3857ModuleJNI.new_EPSG3857());
    }
    return obj.getLong("baseProjection");
  }

  public static void Options_setBaseProjection(long jarg1, Options jarg1_, long jarg2, Projection jarg2_) {
    NObject.of(jarg1).setRef("baseProjection", jarg2, jarg2_);
  }

  public static void Options_setRotatable(long jarg1, Options jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("rotatable", jarg2);
  }

  public static void Options_setBackGroundColor(long jarg1, Options jarg1_, long jarg2, Color jarg2_) {
    NObject.of(jarg1).setValue("backGroundColor", jarg2);
  }

  public static void Options_setZoomRange(long jarg1, Options jarg1_, long jarg2, MapRange jarg2_) {
    NObject.of(jarg1).setValue("zoomRange", jarg2);
  }

  public static boolean Options_isTiltable(long jarg1, Options jarg1_) {
    return NObject.of(jarg1).getBool("tiltable", true);
  }

  public static void Options_setTiltable(long jarg1, Options jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("tiltable", jarg2);
  }

  public static void Options_setCompassEnble(long jarg1, Options jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("compassEnble", jarg2);
  }

  public static void Options_setCompassAlignment(long jarg1, Options jarg1_, float jarg2, float jarg3) {
    NObject.of(jarg1).set("compassAlignment", new float[] { jarg2, jarg3 });
  }

  public static void Options_setCompassPadding(long jarg1, Options jarg1_, long jarg2, ScreenPos jarg2_) {
    NObject.of(jarg1).setValue("compassPadding", jarg2);
  }

  public static void Options_setScaleBarAlignment(long jarg1, Options jarg1_, float jarg2, float jarg3) {
    NObject.of(jarg1).set("scaleBarAlignment", new float[] { jarg2, jarg3 });
  }

  public static void Options_setScaleBarPadding(long jarg1, Options jarg1_, long jarg2, ScreenPos jarg2_) {
    NObject.of(jarg1).setValue("scaleBarPadding", jarg2);
  }

  public static void Options_setZoomViewEnble(long jarg1, Options jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("zoomViewEnble", jarg2);
  }
}
