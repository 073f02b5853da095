package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native VectorDataSource methods; the state is kept behind the handle (standin.Heap).
 */
public class VectorDataSourceModuleJNI {
  public static void delete_VectorDataSource(long jarg1) {
    Heap.free(jarg1);
  }

  public static String VectorDataSource_swigGetClassName(long jarg1, VectorDataSource jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object VectorDataSource_swigGetDirectorObject(long jarg1, VectorDataSource jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long VectorDataSource_getProjection(long jarg1, VectorDataSource jarg1_) {
    return NObject.of(jarg1).getLong("projection");
  }
}
