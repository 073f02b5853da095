/*
 * Configures a native point style builder and produces PointStyle wrappers from it. Create it with
 * the no-argument constructor, which owns the native builder, then set size and bitmap through
 * swigCPtr, and then call buildStyle. delete releases an owned builder once and then hands on to
 * StyleBuilder, and finalize runs it when the wrapper is collected.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.utils.Log;

/**
 * Builds point styles.
 */
public class PointStyleBuilder extends StyleBuilder {
  private transient long swigCPtr;

  public PointStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PointStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A second call finds the handle zero and goes straight to StyleBuilder's delete.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PointStyleBuilderModuleJNI.delete_PointStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static PointStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (PointStyleBuilder) director;
    }
    String className = PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (PointStyleBuilder) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * The native builder is allocated first, and this wrapper then owns it (true).
   */
  public PointStyleBuilder() {
    this(PointStyleBuilderModuleJNI.new_PointStyleBuilder(), true);
  }

  /**
   * The size is passed as is, with no range check on the Java side.
   */
  public void setSize(float size) {
    PointStyleBuilderModuleJNI.PointStyleBuilder_setSize(swigCPtr, this, size);
  }

  public void setBitmap(Bitmap bitmap) {
    PointStyleBuilderModuleJNI.PointStyleBuilder_setBitmap(swigCPtr, this, Bitmap.getCPtr(bitmap), bitmap);
  }

  public PointStyle buildStyle() {
    // Handle 0 gives null. A non-zero handle goes through the class lookup, which returns a bound
    // Java object if one exists and otherwise a new owning wrapper.
    long cPtr = PointStyleBuilderModuleJNI.PointStyleBuilder_buildStyle(swigCPtr, this);
    return (cPtr == 0) ? null : PointStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
}
