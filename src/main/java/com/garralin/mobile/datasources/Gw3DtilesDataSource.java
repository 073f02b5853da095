package com.garralin.mobile.datasources;

import com.garralin.mobile.utils.Log;

/**
 * Data source of 3D tiles.
 */
public class Gw3DtilesDataSource {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Gw3DtilesDataSource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /** The 3D tiles of a tileset (the path of its tileset.json). */
  public Gw3DtilesDataSource(String tilesetPath) {
    this(Gw3DtilesDataSourceModuleJNI.new_Gw3DtilesDataSource(tilesetPath), true);
  }

  public static long getCPtr(Gw3DtilesDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Gw3DtilesDataSourceModuleJNI.delete_Gw3DtilesDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static Gw3DtilesDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Gw3DtilesDataSource) director;
    }
    String className = Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.datasources." + className);
      return (Gw3DtilesDataSource) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_swigGetDirectorObject(swigCPtr, this);
  }
}
