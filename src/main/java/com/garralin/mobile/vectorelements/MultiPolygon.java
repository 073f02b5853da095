package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.PolygonDataVector;
import com.garralin.mobile.geometry.MultiGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.GeometryCollectionStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.utils.Log;

/**
 * 2D polygon that has support for holes and multiple rings. A polygon
   is defined with an outer ring and zero or more inner ring (for holes). A multi-part
   polygon is defined with multiple outer rings and zero or more inner rings for each outer
   ring.
 */
public class MultiPolygon extends GeometryCollection {
  /**
   * Own copy of the native pointer, separate from the GeometryCollection and VectorElement copies,
   * and reset to 0 by delete.
   */
  private long swigCPtr;
  
  public MultiPolygon(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  /**
   * The constructors take an id, a MultiGeometry, nested position vectors or polygon data. Style
   * and projection are optional, and a null one is passed as pointer 0.
   */
  public MultiPolygon(String id, PolygonStyle style, Projection proj) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_0(id, PolygonStyle.getCPtr(style), style, Projection.getCPtr(proj), proj), true);
  }
  
  public MultiPolygon(String id, PolygonStyle style) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_1(id, PolygonStyle.getCPtr(style), style), true);
  }
  
  public MultiPolygon(String id) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_2(id), true);
  }
  
  public MultiPolygon(MultiGeometry geometry, PolygonStyle style) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_3(MultiGeometry.getCPtr(geometry), geometry, PolygonStyle.getCPtr(style), style), true);
  }
  
  public MultiPolygon(MultiGeometry geometry) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_4(MultiGeometry.getCPtr(geometry), geometry), true);
  }
  
  public MultiPolygon(MapPosVectorVector positions, PolygonStyle style) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_5(MapPosVectorVector.getCPtr(positions), positions, PolygonStyle.getCPtr(style), style), true);
  }
  
  public MultiPolygon(MapPosVectorVector positions) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_6(MapPosVectorVector.getCPtr(positions), positions), true);
  }
  
  public MultiPolygon(PolygonDataVector parts, PolygonStyle style) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_7(PolygonDataVector.getCPtr(parts), parts, PolygonStyle.getCPtr(style), style), true);
  }
  
  public MultiPolygon(PolygonDataVector parts) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_8(PolygonDataVector.getCPtr(parts), parts), true);
  }
  
  public static long getCPtr(MultiPolygon obj) {
    // A null polygon gives pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns the existing Java-backed object when there is one. Otherwise it instantiates the class
   * named by the native side, which must be in this package with a (long, boolean) constructor. It
   * logs and returns null on failure.
   */
  @SuppressWarnings("unchecked")
  public static MultiPolygon swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object jobj = MultiPolygonModuleJNI.MultiPolygon_swigGetDirectorObject(cPtr, null);
    if (jobj != null) {
      return (MultiPolygon)jobj;
    }
    String swigClassName = MultiPolygonModuleJNI.MultiPolygon_swigGetClassName(cPtr, null);
    MultiPolygon obj = null;
    try {
      Class swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
	  java.lang.reflect.Constructor constructor = swigClass.getDeclaredConstructor(new Class[] {long.class, boolean.class});
	  obj = (MultiPolygon)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return obj;
  }
  
  /**
   * Create style for MultiGeometry (parent class of MultiPolygon).
   * @param style Base polygon style to create this style from.
   * @return New instance of GeometryCollectionStyle based on the given PolygonStyle.
   */
  public GeometryCollectionStyle createGCStyle(PolygonStyle style) {
    // The returned style is wrapped by its runtime type and owns its pointer. A 0 result becomes
    // null.
    long cPtr = MultiPolygonModuleJNI.MultiPolygon_createGCStyle(swigCPtr, this, PolygonStyle.getCPtr(style), style);
    return (cPtr == 0) ? null : GeometryCollectionStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  /**
   * The two overloads take rings either as nested position vectors or as polygon data. Both return
   * null for a 0 result and an owning wrapper otherwise.
   */
  public MultiGeometry createMultiGeometry(MapPosVectorVector positions) {
    long cPtr = MultiPolygonModuleJNI.MultiPolygon_createMultiGeometry__SWIG_0(swigCPtr, this, MapPosVectorVector.getCPtr(positions), positions);
    return (cPtr == 0) ? null : MultiGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public MultiGeometry createMultiGeometry(PolygonDataVector parts) {
    long cPtr = MultiPolygonModuleJNI.MultiPolygon_createMultiGeometry__SWIG_1(swigCPtr, this, PolygonDataVector.getCPtr(parts), parts);
    return (cPtr == 0) ? null : MultiGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  /**
   * The delete chain runs MultiPolygon, then GeometryCollection, then VectorElement. The first
   * level clears the shared ownership flag before freeing, so the native object is freed once and
   * the other levels only reset their pointers.
   */
  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MultiPolygonModuleJNI.delete_MultiPolygon(swigCPtr);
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
   * Find the nearest point on the polygon to the given point.
   * @param point XY point on the plane.
   * @param outNearestPos MapPos in which the nearest point on the polygon is stored.
   * @return The result reported by the native implementation.
   */
  public boolean getNearestPointToOutPoint(MapPos point, MapPos outNearestPos) {
    return MultiPolygonModuleJNI.MultiPolygon_getNearestPointToOutPoint(swigCPtr, this, MapPos.getCPtr(point), point, MapPos.getCPtr(outNearestPos), outNearestPos);
  }
  
  public PolygonDataVector getPolygonDatas() {
    // There is no 0 check here, so the result is always wrapped, and the wrapper owns the returned
    // vector.
    return new PolygonDataVector(MultiPolygonModuleJNI.MultiPolygon_getPolygonDatas(swigCPtr, this), true);
  }
  
  public boolean pointInsidePolygon(MapPos point) {
    // A null point is passed as pointer 0, and the boolean comes straight from native code.
    return MultiPolygonModuleJNI.MultiPolygon_pointInsidePolygon(swigCPtr, this, MapPos.getCPtr(point), point);
  }
  
  @Override
  public String swigGetClassName() {
    return MultiPolygonModuleJNI.MultiPolygon_swigGetClassName(swigCPtr, this);
  }
  
  @Override
  public Object swigGetDirectorObject() {
    return MultiPolygonModuleJNI.MultiPolygon_swigGetDirectorObject(swigCPtr, this);
  }
  
}
