/*
 * Wraps a native Gw3DtilesLayer as a Layer subclass. Each method forwards the handle in swigCPtr
 * to Gw3DtilesLayerModuleJNI and wraps the result. Positions are returned as new owned MapPos
 * objects, and the event listener is mapped back through
 * VectorElementEventListener.swigCreatePolymorphicInstance. delete zeroes the shared handle, so
 * any later call passes 0.
 */
package com.garralin.mobile.layers;

import java.lang.reflect.Constructor;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.Gw3DtilesDataSource;
import com.garralin.mobile.utils.Log;

public class Gw3DtilesLayer extends Layer {
  private long swigCPtr;

  public Gw3DtilesLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Gw3DtilesLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns null for 0, the attached Java object when present, and otherwise a reflectively built
   * wrapper for the native class name. Any failure is logged and gives null.
   */
  public static Gw3DtilesLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    
    Object director = Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Gw3DtilesLayer)director;
    }
    String className = Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_swigGetClassName(cPtr, null);    
	Gw3DtilesLayer result = null;
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + className);
      Class<?> partypes[] = new Class[2];
      partypes[0] = Long.TYPE;
      partypes[1] = Boolean.TYPE;
      Constructor<?> ctor = cls.getDeclaredConstructor(partypes);

      Object[] argv = new Object[2];
      argv[0] = cPtr;
      argv[1] = cMemoryOwn;
      result = (Gw3DtilesLayer) ctor.newInstance(argv);
    }
    catch (Exception e) {
      Log.error("Terramap Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    
    return result;
  }

  /**
   * Clears ownership before the native delete so the layer is freed at most once, then zeroes the
   * handle and calls the Layer base delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Gw3DtilesLayerModuleJNI.delete_Gw3DtilesLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  /**
   * The returned MapPos owns its native value (flag true), so it is freed with that wrapper.
   */
  public MapPos getGeoCenter() {
    return new MapPos(Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_getGeoCenter(swigCPtr, this), true);
  }

  public VectorElementEventListener getVectorElementEventListener() {
    long cPtr = Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_getVectorElementEventListener(swigCPtr, this);
    return (cPtr == 0) ? null : VectorElementEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  public boolean isUpdateInProgress() {
    return Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_isUpdateInProgress(swigCPtr, this);
  }

  /**
   * The position is passed by handle, or 0 if pos is null, and the result is a new owned MapPos.
   */
  public MapPos screenToMap(ScreenPos pos) {
    return new MapPos(Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_screenToMap(swigCPtr, this, ScreenPos.getCPtr(pos), pos), true);
  }

  public void setVectorElementEventListener(VectorElementEventListener listener) {
    Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_setVectorElementEventListener(swigCPtr, this, VectorElementEventListener.getCPtr(listener), listener);
  }

  public String swigGetClassName() {
    return Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * The parameter has the same name as its type, so Gw3DtilesDataSource.getCPtr is a static call
   * made through the variable. It still returns 0 for a null argument without throwing, and the
   * new native layer is owned by this wrapper.
   */
  public Gw3DtilesLayer(Gw3DtilesDataSource Gw3DtilesDataSource) {
    this(Gw3DtilesLayerModuleJNI.new_Gw3DtilesLayer(Gw3DtilesDataSource.getCPtr(Gw3DtilesDataSource), Gw3DtilesDataSource), true);
  }

}
