package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native BinaryData methods; the state is kept behind the handle (standin.Heap).
 */
public class BinaryDataModuleJNI {
  public static void delete_BinaryData(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_BinaryData(byte[] jarg1) {
    return Heap.put(jarg1 == null ? new byte[0] : jarg1.clone());
  }

  public static byte[] BinaryData_getData(long jarg1, BinaryData jarg1_) {
    byte[] data = Heap.get(jarg1);
    return data == null ? new byte[0] : data.clone();
  }

  public static long BinaryData_size(long jarg1, BinaryData jarg1_) {
    byte[] data = Heap.get(jarg1);
    return data == null ? 0 : data.length;
  }
}
