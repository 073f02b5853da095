package com.garralin.mobile.vectortiles;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native CustomVectorTileDecoder methods; the state is kept behind the handle (standin.Heap).
 */
public class CustomVectorTileDecoderModuleJNI {
  public static void delete_CustomVectorTileDecoder(long jarg1) {
    Heap.free(jarg1);
  }

  public static String CustomVectorTileDecoder_swigGetClassName(long jarg1, CustomVectorTileDecoder jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object CustomVectorTileDecoder_swigGetDirectorObject(long jarg1, CustomVectorTileDecoder jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_CustomVectorTileDecoder() {
    return NObject.create("CustomVectorTileDecoder");
  }
}
