package com.garralin.mobile.datasources;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Gw3DtilesDataSource methods; the state is kept behind the handle (standin.Heap).
 */
public class Gw3DtilesDataSourceModuleJNI {
  public static long new_Gw3DtilesDataSource(String jarg1) {
    NObject obj = new NObject("Gw3DtilesDataSource");
    obj.set("tilesetPath", jarg1);
    return Heap.put(obj);
  }

  public static void delete_Gw3DtilesDataSource(long jarg1) {
    Heap.free(jarg1);
  }

  public static String Gw3DtilesDataSource_swigGetClassName(long jarg1, Gw3DtilesDataSource jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Gw3DtilesDataSource_swigGetDirectorObject(long jarg1, Gw3DtilesDataSource jarg1_) {
    return NObject.of(jarg1).peer;
  }
}
