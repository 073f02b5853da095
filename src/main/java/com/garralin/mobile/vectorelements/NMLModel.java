/*
 * Wraps a native model element as a VectorElement that carries a position or geometry, rotation
 * and scale. Each public constructor gets a new native pointer from NMLModelModuleJNI and hands
 * it, with ownership, to the (long, boolean) constructor. Every instance method forwards that
 * pointer and its arguments to a matching native function. The pointer is kept in swigCPtr and in
 * the superclass; delete clears this level and then VectorElement, and finalize runs delete when
 * the object is collected.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.BinaryData;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.utils.Log;

public class NMLModel extends VectorElement {
  /**
   * Native address of this element; it becomes 0 after delete, and later calls then pass 0 to the
   * native functions.
   */
  private long swigCPtr;

  /**
   * Wraps an existing native pointer; cMemoryOwn true makes this object responsible for freeing it
   * in delete.
   */
  public NMLModel(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    this.swigCPtr = cPtr;
  }

  public NMLModel(MapPos pos, BinaryData data)
  {
    // Passing true means the newly created native object is owned here and is freed by delete.
    this(NMLModelModuleJNI.new_NMLModel__SWIG_1(MapPos.getCPtr(pos), pos, BinaryData.getCPtr(data), data), true);
  }

  public NMLModel(Geometry geometry, BinaryData data)
  {
    this(NMLModelModuleJNI.new_NMLModel__SWIG_0(Geometry.getCPtr(geometry), geometry, BinaryData.getCPtr(data), data), true);
  }

  public static long getCPtr(NMLModel model)
  {
    return model == null ? 0L : model.swigCPtr;
  }

  /**
   * Returns null for a 0 pointer, then the Java director object when the native side has one.
   * Otherwise it builds an instance of the class named by the native side, found by reflection in
   * this package through its (long, boolean) constructor. Any reflection or cast failure inside
   * the try is logged and yields null.
   */
  public static NMLModel swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0L)
      return null;
    Object directorObject = NMLModelModuleJNI.NMLModel_swigGetDirectorObject(cPtr, null);
    if (directorObject != null) {
      return (NMLModel)directorObject;
    }
    String className = NMLModelModuleJNI.NMLModel_swigGetClassName(cPtr, null); try {
      Class clazz = Class.forName("com.garralin.mobile.vectorelements." + className);
      Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
      Object[] args = { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) };
      return (NMLModel)clazz.getDeclaredConstructor(paramTypes).newInstance(args);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }return null;
  }

  public synchronized void delete()
  {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        // The ownership flag is cleared before the native delete, so a second call cannot free the
        // same pointer twice.
        this.swigCMemOwn = false;
        NMLModelModuleJNI.delete_NMLModel(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
    // Runs after this level has released its pointer, so teardown goes from subclass to
    // superclass.
    super.delete();
  }

  protected void finalize()
  {
    delete();
  }

  public MapBounds getBounds()
  {
    // The true flag gives the new MapBounds ownership of the returned native pointer.
    return new MapBounds(NMLModelModuleJNI.NMLModel_getBounds(this.swigCPtr, this), true);
  }

  public float getRotationAngle()
  {
    return NMLModelModuleJNI.NMLModel_getRotationAngle(this.swigCPtr, this);
  }

  public MapVec getRotationAxis()
  {
    return new MapVec(NMLModelModuleJNI.NMLModel_getRotationAxis(this.swigCPtr, this), true);
  }

  public float getScale()
  {
    return NMLModelModuleJNI.NMLModel_getScale(this.swigCPtr, this);
  }

  public void setGeometry(Geometry geometry)
  {
    NMLModelModuleJNI.NMLModel_setGeometry(this.swigCPtr, this, Geometry.getCPtr(geometry), geometry);
  }

  public void setPos(MapPos pos)
  {
    NMLModelModuleJNI.NMLModel_setPos(this.swigCPtr, this, MapPos.getCPtr(pos), pos);
  }

  public void setRotation(MapVec axis, float angle)
  {
    NMLModelModuleJNI.NMLModel_setRotation(this.swigCPtr, this, MapVec.getCPtr(axis), axis, angle);
  }

  public void setScale(float scale)
  {
    NMLModelModuleJNI.NMLModel_setScale(this.swigCPtr, this, scale);
  }

  public String swigGetClassName() {
    return NMLModelModuleJNI.NMLModel_swigGetClassName(this.swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return NMLModelModuleJNI.NMLModel_swigGetDirectorObject(this.swigCPtr, this);
  }
}
