/*
 * Base wrapper for elements on vector layers, holding a native pointer and an ownership flag that
 * subclasses share through delete. Each accessor forwards swigCPtr and this to
 * VectorElementModuleJNI. getBounds and getMetaDataElement wrap the returned pointers in new
 * objects that own them. getGeometry and swigCreatePolymorphicInstance rebuild Java wrappers whose
 * class matches the native type.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.utils.Log;

/**
 * Base class of the objects shown on vector layers: geometry, visibility and meta data.
 */
public class VectorElement {
  /**
   * Zero once delete has run. After that every accessor passes a null native pointer.
   */
  private transient long swigCPtr;
  /**
   * Protected so that a subclass's delete can clear it before freeing, which keeps the native
   * object from being freed twice.
   */
  protected transient boolean swigCMemOwn;

  public VectorElement(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorElement obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Clearing the pointer even when it is not owned detaches this wrapper from native memory that
    // something else frees.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorElementModuleJNI.delete_VectorElement(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static VectorElement swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // The owner argument is null because the call is static and no Java object exists yet for
    // cPtr.
    Object director = VectorElementModuleJNI.VectorElement_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (VectorElement) director;
    }
    String className = VectorElementModuleJNI.VectorElement_swigGetClassName(cPtr, null);
    try {
      // The native class name picks the subclass, so a native Text comes back as a Java Text and
      // not as a plain VectorElement.
      Class<?> cls = Class.forName("com.garralin.mobile.vectorelements." + className);
      return (VectorElement) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return VectorElementModuleJNI.VectorElement_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return VectorElementModuleJNI.VectorElement_swigGetDirectorObject(swigCPtr, this);
  }

  public Geometry getGeometry() {
    long cPtr = VectorElementModuleJNI.VectorElement_getGeometry(swigCPtr, this);
    // The true flag hands ownership of the returned geometry pointer to the new wrapper.
    return (cPtr == 0) ? null : Geometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public MapBounds getBounds() {
    // The result always wraps a new pointer that the MapBounds owns; the code shows no null check
    // here.
    return new MapBounds(VectorElementModuleJNI.VectorElement_getBounds(swigCPtr, this), true);
  }

  public Variant getMetaDataElement(String key) {
    // The key is passed to native code as it is. The returned Variant owns its pointer.
    return new Variant(VectorElementModuleJNI.VectorElement_getMetaDataElement(swigCPtr, this, key), true);
  }

  public void setMetaDataElement(String key, Variant element) {
    // Variant.getCPtr turns a null element into 0. The element object itself is passed as well.
    VectorElementModuleJNI.VectorElement_setMetaDataElement(swigCPtr, this, key, Variant.getCPtr(element), element);
  }

  public boolean isVisible() {
    return VectorElementModuleJNI.VectorElement_isVisible(swigCPtr, this);
  }

  public void setVisible(boolean visible) {
    VectorElementModuleJNI.VectorElement_setVisible(swigCPtr, this, visible);
  }

  public long getId() {
    return VectorElementModuleJNI.VectorElement_getId(swigCPtr, this);
  }

  public void setId(long id) {
    VectorElementModuleJNI.VectorElement_setId(swigCPtr, this, id);
  }

  public void attachTerrain(boolean attach) {
    VectorElementModuleJNI.VectorElement_attachTerrain(swigCPtr, this, attach);
  }

  public void autoNotifyElementChanged(boolean autoNotify) {
    VectorElementModuleJNI.VectorElement_autoNotifyElementChanged(swigCPtr, this, autoNotify);
  }

  public void notifyElementChanged() {
    VectorElementModuleJNI.VectorElement_notifyElementChanged(swigCPtr, this);
  }
}
