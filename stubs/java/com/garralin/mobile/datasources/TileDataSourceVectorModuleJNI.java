package com.garralin.mobile.datasources;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native TileDataSourceVector methods; the state is kept behind the handle (standin.Heap).
 */
public class TileDataSourceVectorModuleJNI {
  public static void delete_TileDataSourceVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_TileDataSourceVector() {
    return Heap.newList();
  }

  public static long TileDataSourceVector_size(long jarg1, TileDataSourceVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static void TileDataSourceVector_add(long jarg1, TileDataSourceVector jarg1_, long jarg2, TileDataSource jarg2_) {
    NObject.bind(jarg2, jarg2_);
    Heap.list(jarg1).add(jarg2);
  }

  public static long TileDataSourceVector_get(long jarg1, TileDataSourceVector jarg1_, int jarg2) {
    return (Long) Heap.list(jarg1).get(jarg2);
  }
}
