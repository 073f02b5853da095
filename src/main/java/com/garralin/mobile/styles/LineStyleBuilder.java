/*
 * Configures a native line style builder and produces LineStyle wrappers from it. A caller creates
 * it with the no-argument constructor, which allocates and owns the native builder. The caller
 * then uses the setters, which forward each value through swigCPtr, and finally calls buildStyle
 * to wrap the style the native builder returns. delete, called directly or from finalize, frees
 * the builder once and then lets StyleBuilder clear its part.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.utils.Log;

/**
 * Builds line styles.
 */
public class LineStyleBuilder extends StyleBuilder {
  private transient long swigCPtr;

  public LineStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(LineStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LineStyleBuilderModuleJNI.delete_LineStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static LineStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = LineStyleBuilderModuleJNI.LineStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (LineStyleBuilder) director;
    }
    String className = LineStyleBuilderModuleJNI.LineStyleBuilder_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (LineStyleBuilder) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return LineStyleBuilderModuleJNI.LineStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LineStyleBuilderModuleJNI.LineStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Owning the new builder (true) means delete or finalize frees it. The (long, boolean)
   * constructor leaves ownership to its caller instead.
   */
  public LineStyleBuilder() {
    this(LineStyleBuilderModuleJNI.new_LineStyleBuilder(), true);
  }

  public void setWidth(float width) {
    LineStyleBuilderModuleJNI.LineStyleBuilder_setWidth(swigCPtr, this, width);
  }

  public float getWidth() {
    return LineStyleBuilderModuleJNI.LineStyleBuilder_getWidth(swigCPtr, this);
  }

  public void setDasharray(FloatVector dasharray) {
    LineStyleBuilderModuleJNI.LineStyleBuilder_setDasharray(swigCPtr, this, FloatVector.getCPtr(dasharray), dasharray);
  }

  public void setLineEndType(LineEndType lineEndType) {
    // A null lineEndType throws NullPointerException here, before any native call. Otherwise only
    // its integer code crosses over; for example, LINE_END_TYPE_ROUND is sent as 2.
    LineStyleBuilderModuleJNI.LineStyleBuilder_setLineEndType(swigCPtr, this, lineEndType.swigValue());
  }

  public LineStyle buildStyle() {
    // Handle 0 gives null. Otherwise the style is wrapped as the class named by the native object,
    // and the wrapper is marked as owner (true).
    long cPtr = LineStyleBuilderModuleJNI.LineStyleBuilder_buildStyle(swigCPtr, this);
    return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
}
