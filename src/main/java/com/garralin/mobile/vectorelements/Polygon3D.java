/*
 * Wraps a native polygon element that carries a float height in addition to an outer ring,
 * optional holes and a Polygon3DStyle. Every public constructor requires both a style and a
 * height. Each builds the native object through Polygon3DModuleJNI and passes ownership to the
 * pointer constructor. Getters wrap returned pointers, with the PolygonGeometry and Polygon3DStyle
 * factories turning 0 into null. Setters forward pointers, or the raw height value, unchanged.
 * delete frees the native object only if it is owned and then delegates to VectorElement.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.styles.Polygon3DStyle;
import com.garralin.mobile.utils.Log;

public class Polygon3D extends VectorElement {
  /**
   * Native address at this level; it is 0 once delete has run.
   */
  private long swigCPtr;

  /**
   * Used by the three convenience constructors with true and by reflective creation with the
   * caller's ownership flag.
   */
  public Polygon3D(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    this.swigCPtr = cPtr;
  }

  public Polygon3D(MapPosVector poses, MapPosVectorVector holes, Polygon3DStyle style, float height)
  {
    // All three convenience constructors pass height through unchanged; Java applies no range
    // check to it.
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_2(MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes, Polygon3DStyle.getCPtr(style), style, height), true);
  }

  public Polygon3D(MapPosVector poses, Polygon3DStyle style, float height)
  {
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_1(MapPosVector.getCPtr(poses), poses, Polygon3DStyle.getCPtr(style), style, height), true);
  }

  public Polygon3D(PolygonGeometry geometry, Polygon3DStyle style, float height)
  {
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_0(PolygonGeometry.getCPtr(geometry), geometry, Polygon3DStyle.getCPtr(style), style, height), true);
  }

  public static long getCPtr(Polygon3D polygon)
  {
    return polygon == null ? 0L : polygon.swigCPtr;
  }

  /**
   * Returns null for 0 and the director object when present. Otherwise it instantiates the
   * native-named class in this package through its (long, boolean) constructor, logging and
   * returning null on any failure.
   */
  public static Polygon3D swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0L)
      return null;
    Object directorObject = Polygon3DModuleJNI.Polygon3D_swigGetDirectorObject(cPtr, null);
    if (directorObject != null) {
      return (Polygon3D)directorObject;
    }
    String className = Polygon3DModuleJNI.Polygon3D_swigGetClassName(cPtr, null); try {
      Class clazz = Class.forName("com.garralin.mobile.vectorelements." + className);
      Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
      Object[] args = { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) };
      return (Polygon3D)clazz.getDeclaredConstructor(paramTypes).newInstance(args);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }return null;
  }

  public synchronized void delete()
  {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        // Ownership is dropped before the native delete, so a later delete or finalize does not
        // free the pointer again.
        this.swigCMemOwn = false;
        Polygon3DModuleJNI.delete_Polygon3D(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
    // The superclass releases its own copy of the pointer only after this level is done.
    super.delete();
  }

  protected void finalize()
  {
    delete();
  }

  public PolygonGeometry getGeometry()
  {
    long l = Polygon3DModuleJNI.Polygon3D_getGeometry(this.swigCPtr, this);
    // A 0 pointer maps to null; a non-zero one is resolved to the matching PolygonGeometry
    // subclass with ownership.
    return l == 0L ? null : PolygonGeometry.swigCreatePolymorphicInstance(l, true);
  }

  public float getHeight()
  {
    // Read directly from the native object each call; no value is cached in Java.
    return Polygon3DModuleJNI.Polygon3D_getHeight(this.swigCPtr, this);
  }

  public MapPosVectorVector getHoles()
  {
    // The true flag makes the returned vector own its native pointer.
    return new MapPosVectorVector(Polygon3DModuleJNI.Polygon3D_getHoles(this.swigCPtr, this), true);
  }

  public MapPosVector getPoses()
  {
    return new MapPosVector(Polygon3DModuleJNI.Polygon3D_getPoses(this.swigCPtr, this), true);
  }

  public Polygon3DStyle getStyle()
  {
    long l = Polygon3DModuleJNI.Polygon3D_getStyle(this.swigCPtr, this);
    // A 0 pointer gives null; otherwise the Polygon3DStyle factory chooses the Java subclass.
    return l == 0L ? null : Polygon3DStyle.swigCreatePolymorphicInstance(l, true);
  }

  public void setGeometry(PolygonGeometry geometry)
  {
    Polygon3DModuleJNI.Polygon3D_setGeometry(this.swigCPtr, this, PolygonGeometry.getCPtr(geometry), geometry);
  }

  public void setHeight(float height)
  {
    Polygon3DModuleJNI.Polygon3D_setHeight(this.swigCPtr, this, height);
  }

  public void setHoles(MapPosVectorVector holes)
  {
    Polygon3DModuleJNI.Polygon3D_setHoles(this.swigCPtr, this, MapPosVectorVector.getCPtr(holes), holes);
  }

  public void setPoses(MapPosVector poses)
  {
    Polygon3DModuleJNI.Polygon3D_setPoses(this.swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }

  public void setStyle(Polygon3DStyle style)
  {
    Polygon3DModuleJNI.Polygon3D_setStyle(this.swigCPtr, this, Polygon3DStyle.getCPtr(style), style);
  }

  public String swigGetClassName() {
    return Polygon3DModuleJNI.Polygon3D_swigGetClassName(this.swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return Polygon3DModuleJNI.Polygon3D_swigGetDirectorObject(this.swigCPtr, this);
  }
}
