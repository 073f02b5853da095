/*
 * Wraps the library's own native vector tile decoder on top of VectorTileDecoder. The no-argument
 * constructor creates the native decoder and owns it. delete frees it once and then runs the base
 * delete. swigCreatePolymorphicInstance maps a native pointer back to a Java wrapper: a bound Java
 * object first, otherwise the class named by native code in com.garralin.mobile.vectortiles.
 */
package com.garralin.mobile.vectortiles;

import com.garralin.mobile.utils.Log;

/**
 * The own vector tile decoder of the library.
 */
public class CustomVectorTileDecoder extends VectorTileDecoder {
  /**
   * This class keeps its own copy of the pointer; the base class keeps another, which super.delete
   * clears.
   */
  private transient long swigCPtr;

  public CustomVectorTileDecoder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CustomVectorTileDecoder obj) {
    // A null decoder gives pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // The ownership flag was cleared on the line before, so a repeated delete or a later
        // finalize skips this free.
        CustomVectorTileDecoderModuleJNI.delete_CustomVectorTileDecoder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static CustomVectorTileDecoder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // A Java object already bound to the native decoder is returned as it is.
    Object director = CustomVectorTileDecoderModuleJNI.CustomVectorTileDecoder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (CustomVectorTileDecoder) director;
    }
    String className = CustomVectorTileDecoderModuleJNI.CustomVectorTileDecoder_swigGetClassName(cPtr, null);
    try {
      // For example, the name "CustomVectorTileDecoder" resolves to this class, which has the
      // required (long, boolean) constructor. A failure is logged and gives null.
      Class<?> cls = Class.forName("com.garralin.mobile.vectortiles." + className);
      return (CustomVectorTileDecoder) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return CustomVectorTileDecoderModuleJNI.CustomVectorTileDecoder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return CustomVectorTileDecoderModuleJNI.CustomVectorTileDecoder_swigGetDirectorObject(swigCPtr, this);
  }

  public CustomVectorTileDecoder() {
    // Creates the native decoder; true makes this wrapper responsible for freeing it.
    this(CustomVectorTileDecoderModuleJNI.new_CustomVectorTileDecoder(), true);
  }
}
