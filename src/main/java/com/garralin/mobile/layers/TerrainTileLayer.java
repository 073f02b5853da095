/*
 * Wraps a native terrain tile layer created from a vector of tile data sources plus one further
 * data source, layered on TileLayer's wrapper. Methods forward the stored pointer to
 * TerrainTileLayerModuleJNI, and the click listener is handed over as a native pointer. delete
 * frees the native layer only while owned and then chains to TileLayer.delete, and
 * swigCreatePolymorphicInstance maps native pointers to Java wrappers.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.datasources.TileDataSourceVector;
import com.garralin.mobile.utils.Log;

/**
 * Terrain layer over a set of tile sources.
 */
public class TerrainTileLayer extends TileLayer {
  private transient long swigCPtr;

  public TerrainTileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(TerrainTileLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TerrainTileLayerModuleJNI.delete_TerrainTileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static TerrainTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // When a bound Java object exists, it is returned and cMemoryOwn is not applied to it.
    Object director = TerrainTileLayerModuleJNI.TerrainTileLayer_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (TerrainTileLayer) director;
    }
    String className = TerrainTileLayerModuleJNI.TerrainTileLayer_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + className);
      // An unknown class name, a class with no (long, boolean) constructor, or a class that is not
      // a TerrainTileLayer all throw inside the try and end in the log line and a null return.
      return (TerrainTileLayer) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return TerrainTileLayerModuleJNI.TerrainTileLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TerrainTileLayerModuleJNI.TerrainTileLayer_swigGetDirectorObject(swigCPtr, this);
  }

  public void setVectorElementEventListener(VectorElementEventListener listener) {
    // A null listener is sent as pointer 0, as getCPtr returns 0 for null.
    TerrainTileLayerModuleJNI.TerrainTileLayer_setVectorElementEventListener(swigCPtr, this, VectorElementEventListener.getCPtr(listener), listener);
  }

  public TerrainTileLayer(TileDataSourceVector dataSources, TileDataSource dataSource) {
    this(TerrainTileLayerModuleJNI.new_TerrainTileLayer(TileDataSourceVector.getCPtr(dataSources), dataSources, TileDataSource.getCPtr(dataSource), dataSource), true);
  }
}
