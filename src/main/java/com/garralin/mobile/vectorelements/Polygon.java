/*
 * Wraps a native polygon element and offers both construction and geometric queries on it.
 * Constructors build the native object from a centre and radius, from an outer ring with optional
 * holes, from a PolygonGeometry, or from text with an optional projection, each with or without a
 * PolygonStyle. Each of them hands ownership to the pointer constructor. Queries such as point
 * containment, edge tests, intersection and splitting send this polygon's pointer and their
 * arguments to PolygonModuleJNI and return its boolean result. Pointer lifetime follows the same
 * delete and finalize pattern as the other elements.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.utils.Log;

public class Polygon extends VectorElement {
  /**
   * Native address at this level; delete resets it to 0.
   */
  private long swigCPtr;

  /**
   * Shared by every constructor and by swigCreatePolymorphicInstance; cMemoryOwn decides whether
   * delete frees the native object.
   */
  public Polygon(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    this.swigCPtr = cPtr;
  }

  public Polygon(MapPos pos, double radius)
  {
    // The style-less radius variant passes only pos and radius, so any style is chosen on the
    // native side.
    this(PolygonModuleJNI.new_Polygon__SWIG_4(MapPos.getCPtr(pos), pos, radius), true);
  }

  public Polygon(MapPos pos, double radius, PolygonStyle style)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_3(MapPos.getCPtr(pos), pos, radius, PolygonStyle.getCPtr(style), style), true);
  }

  public Polygon(MapPosVector poses)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_8(MapPosVector.getCPtr(poses), poses), true);
  }

  public Polygon(MapPosVector poses, MapPosVectorVector holes)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_10(MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes), true);
  }

  public Polygon(MapPosVector poses, MapPosVectorVector holes, PolygonStyle style)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_9(MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes, PolygonStyle.getCPtr(style), style), true);
  }

  public Polygon(MapPosVector poses, PolygonStyle style)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_7(MapPosVector.getCPtr(poses), poses, PolygonStyle.getCPtr(style), style), true);
  }

  public Polygon(PolygonGeometry geometry)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_6(PolygonGeometry.getCPtr(geometry), geometry), true);
  }

  public Polygon(PolygonGeometry geometry, PolygonStyle style)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_5(PolygonGeometry.getCPtr(geometry), geometry, PolygonStyle.getCPtr(style), style), true);
  }

  public Polygon(String text)
  {
    // The text is passed to native code unchanged; no parsing or validation happens in Java.
    this(PolygonModuleJNI.new_Polygon__SWIG_2(text), true);
  }

  public Polygon(String text, PolygonStyle style)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_1(text, PolygonStyle.getCPtr(style), style), true);
  }

  public Polygon(String text, PolygonStyle style, Projection projection)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_0(text, PolygonStyle.getCPtr(style), style, Projection.getCPtr(projection), projection), true);
  }

  public static long getCPtr(Polygon polygon)
  {
    return polygon == null ? 0L : polygon.swigCPtr;
  }

  /**
   * Returns null for 0, then a director object if one exists. Otherwise it reflects on the native
   * class name within this package; any failure is logged and null is returned.
   */
  public static Polygon swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0L)
      return null;
    Object directorObject = PolygonModuleJNI.Polygon_swigGetDirectorObject(cPtr, null);
    if (directorObject != null) {
      return (Polygon)directorObject;
    }
    String className = PolygonModuleJNI.Polygon_swigGetClassName(cPtr, null); try {
      Class clazz = Class.forName("com.garralin.mobile.vectorelements." + className);
      Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
      Object[] args = { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) };
      return (Polygon)clazz.getDeclaredConstructor(paramTypes).newInstance(args);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }return null;
  }

  public synchronized void delete()
  {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        // Clearing ownership before the native delete keeps a repeated delete from freeing the
        // pointer twice.
        this.swigCMemOwn = false;
        PolygonModuleJNI.delete_Polygon(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
    super.delete();
  }

  protected void finalize()
  {
    delete();
  }

  public PolygonGeometry getGeometry()
  {
    long l = PolygonModuleJNI.Polygon_getGeometry(this.swigCPtr, this);
    // A 0 pointer means no geometry and maps to null; otherwise the factory picks the matching
    // PolygonGeometry subclass.
    return l == 0L ? null : PolygonGeometry.swigCreatePolymorphicInstance(l, true);
  }

  public MapPosVectorVector getHoles()
  {
    // Wrapped with ownership, so the returned vector frees its own native pointer independently of
    // this polygon.
    return new MapPosVectorVector(PolygonModuleJNI.Polygon_getHoles(this.swigCPtr, this), true);
  }

  public boolean getNearestPointToOutPoint(MapPos outPos, MapPos nearestPos)
  {
    // Both positions are passed by native pointer; a null argument reaches the native side as 0
    // through MapPos.getCPtr.
    return PolygonModuleJNI.Polygon_getNearestPointToOutPoint(this.swigCPtr, this, MapPos.getCPtr(outPos), outPos, MapPos.getCPtr(nearestPos), nearestPos);
  }

  public MapPosVector getPoses()
  {
    return new MapPosVector(PolygonModuleJNI.Polygon_getPoses(this.swigCPtr, this), true);
  }

  public PolygonStyle getStyle()
  {
    long l = PolygonModuleJNI.Polygon_getStyle(this.swigCPtr, this);
    return l == 0L ? null : PolygonStyle.swigCreatePolymorphicInstance(l, true);
  }

  public boolean isLineSegmentOnEdge(MapPos start, MapPos end)
  {
    return PolygonModuleJNI.Polygon_isLineSegmentOnEdge(this.swigCPtr, this, MapPos.getCPtr(start), start, MapPos.getCPtr(end), end);
  }

  public boolean pointInsidePolygon(MapPos pos)
  {
    return PolygonModuleJNI.Polygon_pointInsidePolygon(this.swigCPtr, this, MapPos.getCPtr(pos), pos);
  }

  public boolean polygonsIntersect(Polygon polygon, VectorElementVector elements)
  {
    // getCPtr here is this class's static helper, so a null polygon is sent as pointer 0; elements
    // is passed by pointer with it.
    return PolygonModuleJNI.Polygon_polygonsIntersect(this.swigCPtr, this, getCPtr(polygon), polygon, VectorElementVector.getCPtr(elements), elements);
  }

  public void setGeometry(PolygonGeometry geometry)
  {
    PolygonModuleJNI.Polygon_setGeometry(this.swigCPtr, this, PolygonGeometry.getCPtr(geometry), geometry);
  }

  public void setHoles(MapPosVectorVector holes)
  {
    PolygonModuleJNI.Polygon_setHoles(this.swigCPtr, this, MapPosVectorVector.getCPtr(holes), holes);
  }

  public void setPoses(MapPosVector poses)
  {
    PolygonModuleJNI.Polygon_setPoses(this.swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }

  public void setStyle(PolygonStyle style)
  {
    PolygonModuleJNI.Polygon_setStyle(this.swigCPtr, this, PolygonStyle.getCPtr(style), style);
  }

  public boolean split(Line line, VectorElementVector elements, StringVector strings)
  {
    // The line, elements and strings each travel by native pointer; a null for any of them becomes
    // 0 through its getCPtr.
    return PolygonModuleJNI.Polygon_split(this.swigCPtr, this, Line.getCPtr(line), line, VectorElementVector.getCPtr(elements), elements, StringVector.getCPtr(strings), strings);
  }

  public String swigGetClassName() {
    return PolygonModuleJNI.Polygon_swigGetClassName(this.swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PolygonModuleJNI.Polygon_swigGetDirectorObject(this.swigCPtr, this);
  }
}
