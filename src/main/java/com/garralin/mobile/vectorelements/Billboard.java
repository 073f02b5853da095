/*
 * Wraps a native billboard element: a vector element at one map position, turned by a rotation
 * value. Position, geometry and rotation are read and written on the native object through the
 * pointer, and getPos returns a new owned wrapper on each call. delete frees the object through
 * the billboard's native delete when owned and then goes on to VectorElement.
 * swigCreatePolymorphicInstance returns the bound Java object or an instance of the class in this
 * package that the native side names, and logs and returns null when that fails.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.utils.Log;

/**
 * Base class of elements drawn as a picture facing the viewer at one position.
 */
public class Billboard extends VectorElement {
  /**
   * Own copy of the pointer, set next to the one the VectorElement constructor stores.
   */
  private transient long swigCPtr;

  public Billboard(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Billboard obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BillboardModuleJNI.delete_Billboard(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs with swigCMemOwn already cleared if this class freed the object, so the VectorElement
    // side sees it as unowned.
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static Billboard swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = BillboardModuleJNI.Billboard_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Billboard) director;
    }
    String className = BillboardModuleJNI.Billboard_swigGetClassName(cPtr, null);
    try {
      // A native name of Billboard resolves to com.garralin.mobile.vectorelements.Billboard, whose
      // (long, boolean) constructor is then called.
      Class<?> cls = Class.forName("com.garralin.mobile.vectorelements." + className);
      return (Billboard) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return BillboardModuleJNI.Billboard_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return BillboardModuleJNI.Billboard_swigGetDirectorObject(swigCPtr, this);
  }

  public MapPos getPos() {
    // Each call wraps a new native position with ownership true.
    return new MapPos(BillboardModuleJNI.Billboard_getPos(swigCPtr, this), true);
  }

  public void setPos(MapPos pos) {
    // Passes the position both as its native pointer and as the Java object.
    BillboardModuleJNI.Billboard_setPos(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }

  public void setGeometry(Geometry geometry) {
    BillboardModuleJNI.Billboard_setGeometry(swigCPtr, this, Geometry.getCPtr(geometry), geometry);
  }

  public float getRotation() {
    // A plain float held natively; this wrapper neither converts nor limits it.
    return BillboardModuleJNI.Billboard_getRotation(swigCPtr, this);
  }

  public void setRotation(float rotation) {
    BillboardModuleJNI.Billboard_setRotation(swigCPtr, this, rotation);
  }
}
