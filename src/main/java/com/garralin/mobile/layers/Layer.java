/*
 * Wraps one native layer object behind a long handle and forwards each getter and setter to a
 * static native function in LayerModuleJNI, passing the handle and this object. swigCMemOwn says
 * whether this wrapper must free the native object. delete frees it at most once and zeroes the
 * handle, and finalize calls delete when the wrapper is collected. swigCreatePolymorphicInstance
 * turns a raw handle returned by native code into a Java object of the matching subclass.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.renderers.components.CullState;
import com.garralin.mobile.utils.Log;

public class Layer {
  /**
   * Native address of the wrapped object; zero once delete has run.
   */
  private long swigCPtr;
  /**
   * Subclasses clear this before calling super.delete, so the native object is freed only once.
   */
  protected boolean swigCMemOwn;
  
  public Layer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * A null layer maps to handle 0.
   */
  public static long getCPtr(Layer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  
  /**
   * A zero handle gives null. If the native object is already tied to a Java object, that object
   * is returned as is. Otherwise the native class name is appended to this package and the class
   * is built through its (long, boolean) constructor, so a name of RasterTileLayer gives a
   * RasterTileLayer. Lookup, cast and constructor failures are logged and give null.
   */
  public static Layer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = LayerModuleJNI.Layer_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Layer)director;
    }

    String swigClassName = LayerModuleJNI.Layer_swigGetClassName(cPtr, null);
    String swigJavaClassName = "com.garralin.mobile.layers." + swigClassName;
    Class  swigJavaClass = null;
    Layer instance = null;
    try {
      swigJavaClass = Class.forName(swigJavaClassName);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    if (swigJavaClass == null) {
      return null;
    }
    Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
    Object[] params = { cPtr, cMemoryOwn };

    try {
      instance = (Layer) swigJavaClass.getDeclaredConstructor(paramTypes).newInstance(params);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return instance;
  }
  
  /**
   * A second call sees a zero handle and does nothing. The native object is freed only when owned,
   * and ownership is cleared first.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LayerModuleJNI.delete_Layer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void deleteInGLThread() {
    LayerModuleJNI.Layer_deleteInGLThread(swigCPtr, this);
  }

  /**
   * Two distinct wrappers are equal when they hold the same native handle.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof Layer)
      equal = ((Layer)obj).swigCPtr == this.swigCPtr;
    return equal;
  }

  protected void finalize() {
    delete();
  }

  public float getLayerBrightness() {
    return LayerModuleJNI.Layer_getLayerBrightness(swigCPtr, this);
  }

  public float getLayerContrast() {
    return LayerModuleJNI.Layer_getLayerContrast(swigCPtr, this);
  }

  public float getLayerOpacity() {
    return LayerModuleJNI.Layer_getLayerOpacity(swigCPtr, this);
  }

  public float getLayerSaturation() {
    return LayerModuleJNI.Layer_getLayerSaturation(swigCPtr, this);
  }

  public int getPriority() {
    return LayerModuleJNI.Layer_getPriority(swigCPtr, this);
  }

  public int getUUID() {
    return LayerModuleJNI.Layer_getUUID(swigCPtr, this);
  }

  public int getUpdatePriority() {
    return LayerModuleJNI.Layer_getUpdatePriority(swigCPtr, this);
  }

  public MapRange getVisibleZoomRange() {
    return new MapRange(LayerModuleJNI.Layer_getVisibleZoomRange(swigCPtr, this), true);
  }

  /**
   * Keeps only the low 32 bits of the handle, which still agrees with equals, since equal handles
   * give equal hashes.
   */
  public int hashCode() {
    return (int)swigCPtr;
  }

  public boolean inVisibleZoomRange(float zoom) {
    return LayerModuleJNI.Layer_inVisibleZoomRange(swigCPtr, this, zoom);
  }

  public boolean isUpdateInProgress() {
    return LayerModuleJNI.Layer_isUpdateInProgress(swigCPtr, this);
  }

  public boolean isVisible() {
    return LayerModuleJNI.Layer_isVisible(swigCPtr, this);
  }

  public void refresh() {
    LayerModuleJNI.Layer_refresh(swigCPtr, this);
  }

  /**
   * The direction is sent as its native integer from swigValue.
   */
  public void screenClip(ScreenClipDirection direction, float ratio) {
    LayerModuleJNI.Layer_screenClip(swigCPtr, this, direction.swigValue(), ratio);
  }

  public void setCullDelay(int delay) {
    LayerModuleJNI.Layer_setCullDelay(swigCPtr, this, delay);
  }

  public void setLayerBrightness(float brightness) {
    LayerModuleJNI.Layer_setLayerBrightness(swigCPtr, this, brightness);
  }

  public void setLayerContrast(float contrast) {
    LayerModuleJNI.Layer_setLayerContrast(swigCPtr, this, contrast);
  }

  public void setLayerOpacity(float opacity) {
    LayerModuleJNI.Layer_setLayerOpacity(swigCPtr, this, opacity);
  }

  public void setLayerSaturation(float saturation) {
    LayerModuleJNI.Layer_setLayerSaturation(swigCPtr, this, saturation);
  }

  public void setPriority(int priority) {
    LayerModuleJNI.Layer_setPriority(swigCPtr, this, priority);
  }

  public void setUpdatePriority(int updatePriority) {
    LayerModuleJNI.Layer_setUpdatePriority(swigCPtr, this, updatePriority);
  }

  public void setVisible(boolean visible) {
    LayerModuleJNI.Layer_setVisible(swigCPtr, this, visible);
  }

  /**
   * The range object is passed with its handle, which keeps it reachable during the call.
   */
  public void setVisibleZoomRange(MapRange zoomRange) {
    LayerModuleJNI.Layer_setVisibleZoomRange(swigCPtr, this, MapRange.getCPtr(zoomRange), zoomRange);
  }

  public String swigGetClassName() {
    return LayerModuleJNI.Layer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LayerModuleJNI.Layer_swigGetDirectorObject(swigCPtr, this);
  }

  public void update(CullState state) {
    LayerModuleJNI.Layer_update(swigCPtr, this, CullState.getCPtr(state), state);
  }

}
