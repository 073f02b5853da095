package com.garralin.mobile.vectortiles;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native VectorTileDecoder methods; the state is kept behind the handle (standin.Heap).
 */
public class VectorTileDecoderModuleJNI {
  public static void delete_VectorTileDecoder(long jarg1) {
    Heap.free(jarg1);
  }

  public static String VectorTileDecoder_swigGetClassName(long jarg1, VectorTileDecoder jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object VectorTileDecoder_swigGetDirectorObject(long jarg1, VectorTileDecoder jarg1_) {
    return NObject.of(jarg1).peer;
  }
}
