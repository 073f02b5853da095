package com.garralin.mobile.projections;

import java.lang.reflect.Constructor;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;

/**
 *  Base class for geographic projections. Projections convert coordinates on the sphere (or spheroid) to
    planar metric coordinates. All projections have a valid range for the metric coordinates. Any location on the sphere that maps to a position outside of this range
    will be ignored.
 */
public class Projection
{
  /**
   * Protected so subclass delete() can drop ownership before the base delete() runs; otherwise the
   * object would be freed twice.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;

  /**
   * Wraps a native projection object.
   */
  public Projection(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Projection obj)
  {
    return ((obj == null) ? 0 : obj.swigCPtr);
  }

  /**
   * A zero pointer returns null, and a director object is returned unchanged. Otherwise the native
   * class name is resolved in this package through a (long, boolean) constructor, so subclasses
   * come back as their own type. Reflection or cast errors are logged, not thrown, and give null.
   */
  public static Projection swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = ProjectionModuleJNI.Projection_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Projection)director;
    }
    String swigClassName = ProjectionModuleJNI.Projection_swigGetClassName(cPtr, null);
    Projection result = null;
    Exception throwException = null;
    try {
      Class cls = Class.forName("com.garralin.mobile.projections." + swigClassName);
      Object args[] = { new Long(cPtr), new Boolean(cMemoryOwn) };
      Constructor constructor = cls.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (Projection)constructor.newInstance(args);
    }
    catch (Exception ex) {
      throwException = ex;
    }
    if (throwException != null) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + throwException.getMessage());
    }
    return result;
  }


  /**
   * Synchronized so an explicit call and the finalizer run one at a time. The native object is
   * freed only while ownership is held, and the pointer is zeroed afterwards.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ProjectionModuleJNI.delete_Projection(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Equality is identity of the native object: two Java wrappers around one pointer are equal, and
   * any two deleted wrappers (pointer 0) are equal.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof Projection)
      equal = ((Projection)obj).swigCPtr == this.swigCPtr;
    return equal;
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
  public double fromInternalScale(double scale) {
    return ProjectionModuleJNI.Projection_fromInternalScale(swigCPtr, this, scale);
  }


  /**
   * Converts a latitude-longitude coordinate to a set of projected internal coordinates.
   * @param lat The latitude, in degrees.
   * @param lng The longitude, in degrees.
   * @return The internal coordinates.
   */
  public MapPos fromLatLong(double lat, double lng) {
    // The returned MapPos owns its native result; the same holds for the other MapPos and
    // MapBounds results below.
    return new MapPos(ProjectionModuleJNI.Projection_fromLatLong(swigCPtr, this, lat, lng), true);
  }


  /**
   * Converts a geodetic coordinate to a set of projected internal coordinates.
   * @param pos The geodetic coordinate to convert.
   * @return The internal coordinates.
   */
  public MapPos fromWgs84(MapPos pos) {
    return new MapPos(ProjectionModuleJNI.Projection_fromWgs84(swigCPtr, this, MapPos.getCPtr(pos), pos), true);
  }


  /**
   * Gets the bounds in internal coordinates.
   * @return The bounds in internal coordinates.
   */
  public MapBounds getBounds() {
    return new MapBounds(ProjectionModuleJNI.Projection_getBounds(swigCPtr, this), true);
  }


  /**
   * Calculates a scale conversion factor at a certain map projection position. This is equivalent to calculation how many map projection units would 1 local (geodetic) coordinate unit
   * map to at that position. Applications may use it to convert real-world distances into map projection distances.
   * @param pos The point where the local scale is evaluated.
   * @return The computed local scale.
   */
  public double getLocalScale(MapPos pos) {
    return ProjectionModuleJNI.Projection_getLocalScale(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }


  /**
   * Returns projection name.
   * @return The name of the projection.
   */
  public String getName() {
    return ProjectionModuleJNI.Projection_getName(swigCPtr, this);
  }


  /**
   * Keeps only the low 32 bits of the pointer, so different objects can collide. Equal pointers
   * still give equal hashes, as equals requires.
   */
  public int hashCode() {
    return (int)swigCPtr;
  }


  /**
   * Indicate WGS84 transformation support. Some projections may not support conversions between projection metric coordinates and WGS84 coordinates.
   * @return Returns whether projection can transform coordinates to WGS84 coordinates.
   */
  public boolean isSupportWgs84() {
    return ProjectionModuleJNI.Projection_isSupportWgs84(swigCPtr, this);
  }


  public void setSupportWgs84(boolean supportWgs84) {
    ProjectionModuleJNI.Projection_setSupportWgs84(swigCPtr, this, supportWgs84);
  }


  public String swigGetClassName() {
    return ProjectionModuleJNI.Projection_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return ProjectionModuleJNI.Projection_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Converts a set of projected internal coordinates to latitude-longitude coordinates.
   * @param x The internal x coordinate.
   * @param y The internal y coordinate.
   * @return The latitude-longitude coordinates.
   */
  public MapPos toLatLong(double x, double y) {
    return new MapPos(ProjectionModuleJNI.Projection_toLatLong(swigCPtr, this, x, y), true);
  }


  /**
   * Converts a set of projected internal coordinates to a geodetic coordinate.
   * @param pos The internal coordinate.
   * @return The geodetic coordinates.
   */
  public MapPos toWgs84(MapPos pos) {
    return new MapPos(ProjectionModuleJNI.Projection_toWgs84(swigCPtr, this, MapPos.getCPtr(pos), pos), true);
  }

}
