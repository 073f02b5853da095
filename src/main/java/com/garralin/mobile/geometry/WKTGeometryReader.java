/*
 * Parses well-known text into geometry wrappers through a native reader, which this object owns
 * when built with the no-argument constructor.
 */
package com.garralin.mobile.geometry;

/**
 * Reads geometries from well-known text.
 */
public class WKTGeometryReader {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public WKTGeometryReader(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WKTGeometryReader obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WKTGeometryReaderModuleJNI.delete_WKTGeometryReader(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public WKTGeometryReader() {
    this(WKTGeometryReaderModuleJNI.new_WKTGeometryReader(), true);
  }

  public Geometry readGeometry(String wkt) {
    // A 0 result maps to null without calling Geometry.swigCreatePolymorphicInstance; any other
    // pointer is wrapped with true passed for ownership.
    long cPtr = WKTGeometryReaderModuleJNI.WKTGeometryReader_readGeometry(swigCPtr, this, wkt);
    return (cPtr == 0) ? null : Geometry.swigCreatePolymorphicInstance(cPtr, true);
  }
}
