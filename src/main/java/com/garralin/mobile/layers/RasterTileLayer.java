/*
 * Tile layer built from a TileDataSource. It adds a texture cache capacity setting and two flag
 * setters, and it replaces Layer's brightness, contrast, opacity and saturation setters with its
 * own native calls. It keeps its own handle copy and deletes through RasterTileLayerModuleJNI, as
 * NMLModelLODTreeLayer does.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;

public class RasterTileLayer extends TileLayer {
  private long swigCPtr;

  public RasterTileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(RasterTileLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  /**
   * Works like Layer's lookup but casts to RasterTileLayer. Unknown or unassignable native class
   * names are logged and give null.
   */
  public static RasterTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = RasterTileLayerModuleJNI.RasterTileLayer_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (RasterTileLayer)director;
    }

    String swigClassName = RasterTileLayerModuleJNI.RasterTileLayer_swigGetClassName(cPtr, null);
    String swigJavaClassName = "com.garralin.mobile.layers." + swigClassName;
    Class  swigJavaClass = null;
    RasterTileLayer instance = null;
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
      instance = (RasterTileLayer) swigJavaClass.getDeclaredConstructor(paramTypes).newInstance(params);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return instance;
  }

  /**
   * Frees through this class's native delete when owned. It clears the shared ownership flag
   * before super.delete, so parent classes see the object as not owned and only zero their
   * handles.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RasterTileLayerModuleJNI.delete_RasterTileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Creates a native layer for the data source that this wrapper owns.
   */
  public RasterTileLayer(TileDataSource dataSource) {
    this(RasterTileLayerModuleJNI.new_RasterTileLayer(TileDataSource.getCPtr(dataSource), dataSource), true);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public long getTextureCacheCapacity() {
    return RasterTileLayerModuleJNI.RasterTileLayer_getTextureCacheCapacity(swigCPtr, this);
  }

  public void setAllClickCallBack(boolean flag) {
    RasterTileLayerModuleJNI.RasterTileLayer_setAllClickCallBack(swigCPtr, this, flag);
  }

  /**
   * Overrides Layer.setLayerBrightness, so calls through a Layer reference also reach this native
   * function. The three setters below follow the same pattern.
   */
  public void setLayerBrightness(float brightness) {
    RasterTileLayerModuleJNI.RasterTileLayer_setLayerBrightness(swigCPtr, this, brightness);
  }

  public void setLayerContrast(float contrast) {
    RasterTileLayerModuleJNI.RasterTileLayer_setLayerContrast(swigCPtr, this, contrast);
  }

  public void setLayerOpacity(float opacity) {
    RasterTileLayerModuleJNI.RasterTileLayer_setLayerOpacity(swigCPtr, this, opacity);
  }

  public void setLayerSaturation(float saturation) {
    RasterTileLayerModuleJNI.RasterTileLayer_setLayerSaturation(swigCPtr, this, saturation);
  }

  public void setShowWaterXYZ(boolean flag) {
    RasterTileLayerModuleJNI.RasterTileLayer_setShowWaterXYZ(swigCPtr, this, flag);
  }

  /**
   * The capacity is passed to native code unchanged as a long.
   */
  public void setTextureCacheCapacity(long textureCacheCapacity) {
    RasterTileLayerModuleJNI.RasterTileLayer_setTextureCacheCapacity(swigCPtr, this, textureCacheCapacity);
  }

  public String swigGetClassName() {
    return RasterTileLayerModuleJNI.RasterTileLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return RasterTileLayerModuleJNI.RasterTileLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
