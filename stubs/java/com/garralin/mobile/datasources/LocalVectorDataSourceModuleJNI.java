package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native LocalVectorDataSource methods; the state is kept behind the handle (standin.Heap).
 */
public class LocalVectorDataSourceModuleJNI {
  public static void delete_LocalVectorDataSource(long jarg1) {
    Heap.free(jarg1);
  }

  public static String LocalVectorDataSource_swigGetClassName(long jarg1, LocalVectorDataSource jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object LocalVectorDataSource_swigGetDirectorObject(long jarg1, LocalVectorDataSource jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_LocalVectorDataSource__SWIG_0(long jarg1, Projection jarg1_) {
    NObject ds = new NObject("LocalVectorDataSource");
    ds.setRef("projection", jarg1, jarg1_);
    ds.set("elements", new java.util.ArrayList<Long>());
    return Heap.put(ds);
  }

  public static long new_LocalVectorDataSource__SWIG_1(long jarg1, Projection jarg1_, int jarg2) {
    NObject ds = new NObject("LocalVectorDataSource");
    ds.setRef("projection", jarg1, jarg1_);
    ds.set("spatialIndexType", jarg2);
    ds.set("elements", new java.util.ArrayList<Long>());
    return Heap.put(ds);
  }

  public static void LocalVectorDataSource_add(long jarg1, LocalVectorDataSource jarg1_, long jarg2, VectorElement jarg2_) {
    NObject.bind(jarg2, jarg2_);
    elements(jarg1).add(jarg2);
  }

  public static void LocalVectorDataSource_addAll(long jarg1, LocalVectorDataSource jarg1_, long jarg2, VectorElementVector jarg2_) {
    for (Object element : Heap.list(jarg2)) {
      elements(jarg1).add((Long) element);
    }
  }

  public static boolean LocalVectorDataSource_remove(long jarg1, LocalVectorDataSource jarg1_, long jarg2, VectorElement jarg2_) {
    return elements(jarg1).remove(jarg2);
  }

  public static boolean LocalVectorDataSource_removeAll(long jarg1, LocalVectorDataSource jarg1_, long jarg2, VectorElementVector jarg2_) {
    return elements(jarg1).removeAll(Heap.list(jarg2));
  }

  public static void LocalVectorDataSource_clear(long jarg1, LocalVectorDataSource jarg1_) {
    elements(jarg1).clear();
  }

  public static long LocalVectorDataSource_getAll(long jarg1, LocalVectorDataSource jarg1_) {
    return Heap.newHandles(elements(jarg1));
  }

  public static void LocalVectorDataSource_setAll(long jarg1, LocalVectorDataSource jarg1_, long jarg2, VectorElementVector jarg2_) {
    elements(jarg1).clear();
    for (Object element : Heap.list(jarg2)) {
      elements(jarg1).add((Long) element);
    }
  }

  public static void LocalVectorDataSource_notifyElementChanged(long jarg1, LocalVectorDataSource jarg1_, long jarg2, VectorElement jarg2_) {
    // nothing is drawn: the state of the element is current
  }

  /** The element handles of a data source, in the order they were added. */
  @SuppressWarnings("unchecked")
  public static java.util.List<Long> elements(long dataSource) {
    NObject ds = NObject.of(dataSource);
    if (ds.get("elements") == null) {
      ds.set("elements", new java.util.ArrayList<Long>());
    }
    return (java.util.List<Long>) ds.get("elements");
  }
}
