/*
 * Java handle for a native line element. Its four constructors each map to a separate native
 * constructor, taking an id with a style (optionally with a projection), a LineGeometry, or a list
 * of positions. Getters and setters forward to native calls on the stored pointer, and returned
 * pointers become owning Java wrappers. delete frees the native line only when owned and then
 * chains to the superclass.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.utils.Log;

/**
 * Vector element for showing a line on a map.
 */
public class Line extends VectorElement {
  /**
   * Native address of the line; it is set to 0 after delete.
   */
  private long swigCPtr;
  
  public Line(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public Line(String id, LineStyle style, Projection proj) {
    // Each overload calls a distinct native constructor and claims ownership with true.
    this(LineModuleJNI.new_Line__SWIG_0(id, LineStyle.getCPtr(style), style, Projection.getCPtr(proj), proj), true);
  }
  
  public Line(String id, LineStyle style) {
    this(LineModuleJNI.new_Line__SWIG_1(id, LineStyle.getCPtr(style), style), true);
  }
  
  public Line(LineGeometry points, LineStyle style) {
    this(LineModuleJNI.new_Line__SWIG_2(LineGeometry.getCPtr(points), points, LineStyle.getCPtr(style), style), true);
  }
  
  public Line(MapPosVector poses, LineStyle style) {
    // A null poses vector is passed as pointer 0 through getCPtr.
    this(LineModuleJNI.new_Line__SWIG_3(MapPosVector.getCPtr(poses), poses, LineStyle.getCPtr(style), style), true);
  }
  
  public static long getCPtr(Line obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("unchecked")
  public static Line swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // Returns the existing Java director object when one backs this pointer.
    Object jobj = LineModuleJNI.Line_swigGetDirectorObject(cPtr, null);
    if (jobj != null) {
      return (Line)jobj;
    }
    String swigClassName = LineModuleJNI.Line_swigGetClassName(cPtr, null);
    Line obj = null;
    try {
      // Builds the Java class name from the native class name, then uses its (long, boolean)
      // constructor through reflection.
      Class swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
	  java.lang.reflect.Constructor constructor = swigClass.getDeclaredConstructor(new Class[] {long.class, boolean.class});
	  obj = (Line)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception e) {
      // Failures are logged and the method returns null instead of throwing.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return obj;
  }
  
  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing ownership before the native delete prevents a double free if delete runs again,
        // for example from finalize.
        swigCMemOwn = false;
        LineModuleJNI.delete_Line(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  @Override
  public LineGeometry getGeometry() {
    long cPtr = LineModuleJNI.Line_getGeometry(swigCPtr, this);
    // A 0 pointer yields null; otherwise the geometry's concrete subclass is resolved by its own
    // factory.
    return (cPtr == 0) ? null : LineGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  /**
   * Returns line poses
   * @return Line poses
   */
  public MapPosVector getPoses() {
    // Unlike the other getters, the pointer is wrapped without a zero check, and the vector owns
    // it.
    return new MapPosVector(LineModuleJNI.Line_getPoses(swigCPtr, this), true);
  }
  
  public LineStyle getStyle() {
    long cPtr = LineModuleJNI.Line_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setGeometry(LineGeometry geometry) {
    LineModuleJNI.Line_setGeometry(swigCPtr, this, LineGeometry.getCPtr(geometry), geometry);
  }
  
  /**
   * Set line poses
   * @param vertices Line poses
   */
  public void setPoses(MapPosVector vertices) {
    // The Java vector is passed along with its pointer to the native setter.
    LineModuleJNI.Line_setPoses(swigCPtr, this, MapPosVector.getCPtr(vertices), vertices);
  }
  
  public void setStyle(LineStyle style) {
    LineModuleJNI.Line_setStyle(swigCPtr, this, LineStyle.getCPtr(style), style);
  }
  
  @Override
  public String swigGetClassName() {
    return LineModuleJNI.Line_swigGetClassName(swigCPtr, this);
  }
  
  @Override
  public Object swigGetDirectorObject() {
    return LineModuleJNI.Line_swigGetDirectorObject(swigCPtr, this);
  }
  
}
