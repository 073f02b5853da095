/*
 * Wraps a native tile source built from offline package files. The instance holds the native
 * pointer and forwards setTileSize, dataForImage and dataForLabel through JNI, and it frees the
 * native object on delete or finalization when it owns it. The public constructor creates the
 * native object and takes ownership. The (long, boolean) constructor wraps an existing pointer,
 * and swigCreatePolymorphicInstance uses it when a native object comes back to Java.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

/**
 * Tiles of a downloaded offline map package.
 */
public class CustomOfflineTdtTileDataSource extends TileDataSource {
  /**
   * This class keeps its own copy of the native pointer, beside the private one in TileDataSource,
   * so its JNI calls need nothing from the base; it is zero once deleted.
   */
  private transient long swigCPtr;

  public CustomOfflineTdtTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CustomOfflineTdtTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * swigCMemOwn is shared with TileDataSource and is cleared here before the native delete, so the
   * later super.delete() sees it false and only zeroes the base pointer; the native object is
   * freed once, through this class's delete call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomOfflineTdtTileDataSourceModuleJNI.delete_CustomOfflineTdtTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static CustomOfflineTdtTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (CustomOfflineTdtTileDataSource) director;
    }
    String className = CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.datasources." + className);
      return (CustomOfflineTdtTileDataSource) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  /** Tiles of the offline map package files named; IOException when one cannot be read. */
  public CustomOfflineTdtTileDataSource(int minZoom, int maxZoom, StringVector fileNames, Projection projection) throws java.io.IOException {
    // The wrapper owns the new native object (true), so delete or finalization frees it; fileNames
    // and projection go in both as raw pointers and as objects, which keeps them reachable for the
    // length of the native call.
    this(CustomOfflineTdtTileDataSourceModuleJNI.new_CustomOfflineTdtTileDataSource(minZoom, maxZoom, StringVector.getCPtr(fileNames), fileNames, Projection.getCPtr(projection), projection), true);
  }

  public void setTileSize(int tileSize) {
    CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_setTileSize(swigCPtr, this, tileSize);
  }

  public void dataForImage() {
    CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_dataForImage(swigCPtr, this);
  }

  public void dataForLabel() {
    CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_dataForLabel(swigCPtr, this);
  }
}
