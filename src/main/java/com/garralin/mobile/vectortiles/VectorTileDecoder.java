/*
 * Base wrapper for native vector tile decoders. It holds a native pointer and an ownership flag
 * that subclasses such as CustomVectorTileDecoder reuse in their own delete.
 * swigCreatePolymorphicInstance returns a bound Java object if there is one; otherwise it picks
 * the Java class in this package from the native class name.
 */
package com.garralin.mobile.vectortiles;

import com.garralin.mobile.utils.Log;

/**
 * Base class of vector tile decoders.
 */
public class VectorTileDecoder {
  private transient long swigCPtr;
  /**
   * Protected so that subclasses can clear it before they free, which keeps any path from freeing
   * twice.
   */
  protected transient boolean swigCMemOwn;

  public VectorTileDecoder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorTileDecoder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    // The finalizer frees an owned decoder that was never deleted explicitly.
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the native call, so a repeated delete finds it false.
        swigCMemOwn = false;
        VectorTileDecoderModuleJNI.delete_VectorTileDecoder(swigCPtr);
      }
      // The pointer is zeroed whether or not this wrapper owned it.
      swigCPtr = 0;
    }
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static VectorTileDecoder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // Null is passed as the owner because no Java object exists yet for cPtr.
    Object director = VectorTileDecoderModuleJNI.VectorTileDecoder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (VectorTileDecoder) director;
    }
    String className = VectorTileDecoderModuleJNI.VectorTileDecoder_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.vectortiles." + className);
      // A class that cannot be found, constructed or cast is logged and gives null.
      return (VectorTileDecoder) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return VectorTileDecoderModuleJNI.VectorTileDecoder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return VectorTileDecoderModuleJNI.VectorTileDecoder_swigGetDirectorObject(swigCPtr, this);
  }
}
