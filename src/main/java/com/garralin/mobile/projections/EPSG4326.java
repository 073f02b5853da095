package com.garralin.mobile.projections;

import java.lang.reflect.Constructor;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;

/**
 *  Projection for EPSG:4326 (WGS84 latitude and longitude) coordinates.
 */
public class EPSG4326 extends Projection
{
  private long swigCPtr;

  /**
   * Wraps an existing native object. The base class keeps cMemoryOwn, which decides whether
   * delete() frees it.
   */
  public EPSG4326(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(EPSG4326 obj)
  {
    return ((obj == null) ? 0 : obj.swigCPtr);
  }

  /**
   * Constructs the projection object.
   */
  public EPSG4326()
  {
    // The new native object is owned by this wrapper.
    this(EPSG4326ModuleJNI.new_EPSG4326(), true);
  }


  /**
   * A zero pointer gives null, and a director object is returned itself. Otherwise a class in this
   * package is chosen by native name and must have a (long, boolean) constructor. Failures are
   * logged and return null.
   */
  public static EPSG4326 swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = EPSG4326ModuleJNI.EPSG4326_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (EPSG4326)director;
    }
    String swigClassName = EPSG4326ModuleJNI.EPSG4326_swigGetClassName(cPtr, null);
    EPSG4326 result = null;
    Exception throwException = null;
    try {
      Class cls = Class.forName("com.garralin.mobile.projections." + swigClassName);
      Object args[] = { new Long(cPtr), new Boolean(cMemoryOwn) };
      Constructor constructor = cls.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (EPSG4326)constructor.newInstance(args);
    }
    catch (Exception ex) {
      throwException = ex;
    }
    if (throwException != null) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + throwException.getMessage());
    }
    return result;
  }


  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Clearing ownership first means super.delete() and later calls skip the native free, so the
      // object is freed at most once.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EPSG4326ModuleJNI.delete_EPSG4326(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Converts from internal scale to map scale. Different projections may use different internal scale definition.
   * For most projections the internal scale simply equals to meters/pixels at the equator.
   * @param scale The internal scale to convert.
   * @return The computed map scale.
   */
  @Override
  public double fromInternalScale(double scale) {
    return EPSG4326ModuleJNI.EPSG4326_fromInternalScale(swigCPtr, this, scale);
  }


  /**
   * Converts a geodetic coordinate to a set of projected internal coordinates.
   * @param pos The geodetic coordinate to convert.
   * @return The internal coordinates.
   */
  @Override
  public MapPos fromWgs84(MapPos pos) {
    // The returned MapPos owns its native result.
    return new MapPos(EPSG4326ModuleJNI.EPSG4326_fromWgs84(swigCPtr, this, MapPos.getCPtr(pos), pos), true);
  }


  @Override
  public String getName() {
    return EPSG4326ModuleJNI.EPSG4326_getName(swigCPtr, this);
  }


  @Override
  public String swigGetClassName() {
    return EPSG4326ModuleJNI.EPSG4326_swigGetClassName(swigCPtr, this);
  }

  @Override
  public Object swigGetDirectorObject() {
    return EPSG4326ModuleJNI.EPSG4326_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Converts a set of projected internal coordinates to a geodetic coordinate.
   * @param pos The internal coordinate.
   * @return The geodetic coordinates.
   */
  @Override
  public MapPos toWgs84(MapPos pos) {
    return new MapPos(EPSG4326ModuleJNI.EPSG4326_toWgs84(swigCPtr, this, MapPos.getCPtr(pos), pos), true);
  }

}
