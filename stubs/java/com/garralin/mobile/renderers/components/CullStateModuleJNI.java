package com.garralin.mobile.renderers.components;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native CullState methods; the state is kept behind the handle (standin.Heap).
 */
public class CullStateModuleJNI {
  public static void delete_CullState(long jarg1) {
    Heap.free(jarg1);
  }
}
