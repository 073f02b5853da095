package com.garralin.mobile.datasources;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native NMLModelLODTreeDataSource methods; the state is kept behind the handle (standin.Heap).
 */
public class NMLModelLODTreeDataSourceModuleJNI {
  public static void delete_NMLModelLODTreeDataSource(long jarg1) {
    Heap.free(jarg1);
  }

  public static String NMLModelLODTreeDataSource_swigGetClassName(long jarg1, NMLModelLODTreeDataSource jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object NMLModelLODTreeDataSource_swigGetDirectorObject(long jarg1, NMLModelLODTreeDataSource jarg1_) {
    return NObject.of(jarg1).peer;
  }
}
