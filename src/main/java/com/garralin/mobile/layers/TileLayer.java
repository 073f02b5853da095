/*
 * Base wrapper for native tile layers, extending Layer: it stores its own copy of the native
 * pointer and forwards data source, preloading and substitution settings to TileLayerModuleJNI.
 * delete frees the native layer once while owned and then chains to Layer.delete, so a subclass
 * such as TerrainTileLayer runs its own delete first, then this one.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;

/**
 * Base class of tile layers.
 */
public class TileLayer extends Layer {
  private transient long swigCPtr;

  public TileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(TileLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TileLayerModuleJNI.delete_TileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static TileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = TileLayerModuleJNI.TileLayer_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (TileLayer) director;
    }
    String className = TileLayerModuleJNI.TileLayer_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + className);
      // Class.forName resolves only names within com.garralin.mobile.layers; any reflection
      // failure or failing cast is caught, logged and turned into null.
      return (TileLayer) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return TileLayerModuleJNI.TileLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TileLayerModuleJNI.TileLayer_swigGetDirectorObject(swigCPtr, this);
  }

  public TileDataSource getDataSource() {
    long cPtr = TileLayerModuleJNI.TileLayer_getDataSource(swigCPtr, this);
    // A 0 pointer gives null; otherwise TileDataSource.swigCreatePolymorphicInstance builds the
    // wrapper with ownership true.
    return (cPtr == 0) ? null : TileDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setPreloading(boolean preloading) {
    TileLayerModuleJNI.TileLayer_setPreloading(swigCPtr, this, preloading);
  }

  public void setTileSubstitutionPolicy(TileSubstitutionPolicy policy) {
    // The enum crosses to native code as its int swigValue, e.g. TILE_SUBSTITUTION_POLICY_NONE
    // sends 2; a null policy throws NullPointerException here.
    TileLayerModuleJNI.TileLayer_setTileSubstitutionPolicy(swigCPtr, this, policy.swigValue());
  }
}
