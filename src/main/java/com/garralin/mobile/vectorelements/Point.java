/*
 * Wraps a native point element as a VectorElement. The four convenience constructors create the
 * native object from a position, a point geometry or a text form (optionally with a projection),
 * always with a PointStyle, and pass ownership to the pointer constructor. Getters wrap returned
 * native pointers, and geometry and style go through their classes' polymorphic factories so the
 * Java type follows the native one. Setters forward the argument's pointer. delete frees the
 * native object only when it is owned, then delegates to VectorElement; finalize calls it on
 * collection.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.PointGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.utils.Log;

public class Point extends VectorElement {
  /**
   * Native address at this level; it is set to 0 by delete.
   */
  private long swigCPtr;

  /**
   * Pointer constructor shared by all other constructors and by reflective creation in
   * swigCreatePolymorphicInstance.
   */
  public Point(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    this.swigCPtr = cPtr;
  }

  public Point(MapPos pos, PointStyle style)
  {
    this(PointModuleJNI.new_Point__SWIG_3(MapPos.getCPtr(pos), pos, PointStyle.getCPtr(style), style), true);
  }

  public Point(PointGeometry geometry, PointStyle style)
  {
    this(PointModuleJNI.new_Point__SWIG_2(PointGeometry.getCPtr(geometry), geometry, PointStyle.getCPtr(style), style), true);
  }

  public Point(String text, PointStyle style)
  {
    this(PointModuleJNI.new_Point__SWIG_1(text, PointStyle.getCPtr(style), style), true);
  }

  public Point(String text, PointStyle style, Projection projection)
  {
    this(PointModuleJNI.new_Point__SWIG_0(text, PointStyle.getCPtr(style), style, Projection.getCPtr(projection), projection), true);
  }

  public static long getCPtr(Point point)
  {
    return point == null ? 0L : point.swigCPtr;
  }

  /**
   * Uses the same lookup order as the other element wrappers: 0 gives null, a director object is
   * returned next, otherwise reflection on the native class name is used. Failures are logged and
   * yield null.
   */
  public static Point swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0L)
      return null;
    Object directorObject = PointModuleJNI.Point_swigGetDirectorObject(cPtr, null);
    if (directorObject != null) {
      return (Point)directorObject;
    }
    String className = PointModuleJNI.Point_swigGetClassName(cPtr, null); try {
      Class clazz = Class.forName("com.garralin.mobile.vectorelements." + className);
      Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
      Object[] args = { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) };
      return (Point)clazz.getDeclaredConstructor(paramTypes).newInstance(args);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }return null;
  }

  public synchronized void delete()
  {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        // The flag is cleared first, so repeated delete or finalize calls never free the pointer
        // again.
        this.swigCMemOwn = false;
        PointModuleJNI.delete_Point(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
    super.delete();
  }

  protected void finalize()
  {
    delete();
  }

  public PointGeometry getGeometry()
  {
    // A 0 result means the native element has no geometry and maps to null. Otherwise the wrapper
    // owns the pointer and may be a PointGeometry subclass.
    long l = PointModuleJNI.Point_getGeometry(this.swigCPtr, this);
    return l == 0L ? null : PointGeometry.swigCreatePolymorphicInstance(l, true);
  }

  public MapPos getPos()
  {
    // Unlike getGeometry there is no 0 check; the native result is always wrapped in an owning
    // MapPos.
    return new MapPos(PointModuleJNI.Point_getPos(this.swigCPtr, this), true);
  }

  public PointStyle getStyle()
  {
    long l = PointModuleJNI.Point_getStyle(this.swigCPtr, this);
    // A 0 pointer maps to null; a non-zero one is resolved through the PointStyle factory with
    // ownership.
    return l == 0L ? null : PointStyle.swigCreatePolymorphicInstance(l, true);
  }

  public void setGeometry(PointGeometry geometry)
  {
    PointModuleJNI.Point_setGeometry(this.swigCPtr, this, PointGeometry.getCPtr(geometry), geometry);
  }

  public void setPos(MapPos pos)
  {
    PointModuleJNI.Point_setPos(this.swigCPtr, this, MapPos.getCPtr(pos), pos);
  }

  public void setStyle(PointStyle style)
  {
    PointModuleJNI.Point_setStyle(this.swigCPtr, this, PointStyle.getCPtr(style), style);
  }

  public String swigGetClassName() {
    return PointModuleJNI.Point_swigGetClassName(this.swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PointModuleJNI.Point_swigGetDirectorObject(this.swigCPtr, this);
  }
}
