package com.garralin.mobile.projections;

import java.lang.reflect.Constructor;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;

/**
 *  Projection that uses spherical Mercator for metric coordinates. The projection
    has been given the EPSG identifier 3857 (originally it was 900913). This projection
    is used in many web mapping applications. It is important to note that the
    earth is still assumed to be spherical, which causes significant (but often
    not noticeable) differences between the spherical and ellipsoidal Mercator projection-based
    maps.
<p>
    The supported range of its metric coordinates is restricted to 
    [-20037508.342789244, 20037508.342789244]. This is the range that a projection
    spanning the entire earth would have. Areas outside this range are ignored and
    cannot be used with the projection.<p>
    Internal coordinates: Spherical Mercator in meters.<br>
    Internal scale: Spherical Mercator meters/pixel.
 */
public class EPSG3857 extends Projection
{
  /**
   * Shadows the pointer held by Projection. delete() clears this copy, and super.delete() clears
   * the base copy.
   */
  private long swigCPtr;

  /**
   * Wraps an existing native object. cMemoryOwn, stored by the base class, decides whether
   * delete() frees it.
   */
  public EPSG3857(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(EPSG3857 obj)
  {
    return ((obj == null) ? 0 : obj.swigCPtr);
  }

  /**
   * Constructs the projection object.
   */
  public EPSG3857()
  {
    // The new native object is owned by this wrapper, so delete() or finalization frees it.
    this(EPSG3857ModuleJNI.new_EPSG3857(), true);
  }


  /**
   * Read once at class initialization, so the native module must be loadable by then. The getters
   * below query it on every call instead.
   */
  public final static int EARTH_RADIUS = EPSG3857ModuleJNI.EPSG3857_EARTH_RADIUS_get();
  public static double getHALF_EARTH_RADIUS() {
    return EPSG3857ModuleJNI.EPSG3857_HALF_EARTH_RADIUS_get();
  }

  public static double getMETERS_TO_INTERNAL_EQUATOR() {
    return EPSG3857ModuleJNI.EPSG3857_METERS_TO_INTERNAL_EQUATOR_get();
  }

  /**
   * A zero pointer yields null, and an existing director object is returned as is rather than
   * wrapped again. Otherwise the native class name selects a class in this package, which needs a
   * (long, boolean) constructor. Any reflection or cast failure is logged and returns null instead
   * of throwing.
   */
  public static EPSG3857 swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = EPSG3857ModuleJNI.EPSG3857_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (EPSG3857)director;
    }
    String swigClassName = EPSG3857ModuleJNI.EPSG3857_swigGetClassName(cPtr, null);
    EPSG3857 result = null;
    Exception throwException = null;
    try {
      Class cls = Class.forName("com.garralin.mobile.projections." + swigClassName);
      Object args[] = { new Long(cPtr), new Boolean(cMemoryOwn) };
      Constructor constructor = cls.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (EPSG3857)constructor.newInstance(args);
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
      // Ownership is dropped before the native delete. That way super.delete(), a repeated call or
      // the finalizer never frees the same object twice.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EPSG3857ModuleJNI.delete_EPSG3857(swigCPtr);
      }
      // Zeroed even when not owned, so the wrapper no longer refers to the native object.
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
    return EPSG3857ModuleJNI.EPSG3857_fromInternalScale(swigCPtr, this, scale);
  }


  /**
   * Converts a geodetic coordinate to a set of projected internal coordinates.
   * @param pos The geodetic coordinate to convert.
   * @return The internal coordinates.
   */
  @Override
  public MapPos fromWgs84(MapPos pos) {
    // The returned MapPos owns its native result.
    return new MapPos(EPSG3857ModuleJNI.EPSG3857_fromWgs84(swigCPtr, this, MapPos.getCPtr(pos), pos), true);
  }


  @Override
  public String getName() {
    return EPSG3857ModuleJNI.EPSG3857_getName(swigCPtr, this);
  }


  @Override
  public void setSupportWgs84(boolean supportWgs84) {
    EPSG3857ModuleJNI.EPSG3857_setSupportWgs84(swigCPtr, this, supportWgs84);
  }

  @Override
  public String swigGetClassName() {
    return EPSG3857ModuleJNI.EPSG3857_swigGetClassName(swigCPtr, this);
  }

  @Override
  public Object swigGetDirectorObject() {
    return EPSG3857ModuleJNI.EPSG3857_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Converts a set of projected internal coordinates to a geodetic coordinate.
   * @param pos The internal coordinate.
   * @return The geodetic coordinates.
   */
  @Override
  public MapPos toWgs84(MapPos pos) {
    return new MapPos(EPSG3857ModuleJNI.EPSG3857_toWgs84(swigCPtr, this, MapPos.getCPtr(pos), pos), true);
  }

}
