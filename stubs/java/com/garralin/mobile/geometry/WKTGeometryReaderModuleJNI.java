package com.garralin.mobile.geometry;

import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native WKTGeometryReader methods; the state is kept behind the handle (standin.Heap).
 */
public class WKTGeometryReaderModuleJNI {
  public static void delete_WKTGeometryReader(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_WKTGeometryReader() {
    return NObject.create("WKTGeometryReader");
  }

  public static long WKTGeometryReader_readGeometry(long jarg1, WKTGeometryReader jarg1_, String jarg2) {
    try {
      return Geo.fromJts(new com.vividsolutions.jts.io.WKTReader().read(jarg2));
    } catch (com.vividsolutions.jts.io.ParseException e) {
      return 0;
    }
  }
}
