/*
 * Each constructor stores an NObject in Heap holding a geometry (built by Geo.point from the
 * MapPos behind a handle, or the given geometry), a style reference and the string, and the
 * accessors read or replace these by the returned handle.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.styles.TextStyle;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Text methods; the state is kept behind the handle (standin.Heap).
 */
public class TextModuleJNI {
  public static void delete_Text(long jarg1) {
    Heap.free(jarg1);
  }

  public static String Text_swigGetClassName(long jarg1, Text jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Text_swigGetDirectorObject(long jarg1, Text jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_Text__SWIG_0(long jarg1, MapPos jarg1_, long jarg2, TextStyle jarg2_, String jarg3) {
    NObject obj = new NObject("Text");
    obj.set("geometry", Geo.point(Heap.pos(jarg1)));
    obj.setRef("style", jarg2, jarg2_);
    obj.set("text", jarg3);
    return Heap.put(obj);
  }

  public static long new_Text__SWIG_1(long jarg1, Geometry jarg1_, long jarg2, TextStyle jarg2_, String jarg3) {
    NObject obj = new NObject("Text");
    obj.set("geometry", jarg1);
    obj.setRef("style", jarg2, jarg2_);
    obj.set("text", jarg3);
    return Heap.put(obj);
  }

  public static String Text_getText(long jarg1, Text jarg1_) {
    return NObject.of(jarg1).getString("text");
  }

  public static void Text_setText(long jarg1, Text jarg1_, String jarg2) {
    NObject.of(jarg1).set("text", jarg2);
  }

  public static long Text_getStyle(long jarg1, Text jarg1_) {
    return NObject.of(jarg1).getLong("style");
  }

  public static void Text_setStyle(long jarg1, Text jarg1_, long jarg2, TextStyle jarg2_) {
    NObject.of(jarg1).setRef("style", jarg2, jarg2_);
  }
}
