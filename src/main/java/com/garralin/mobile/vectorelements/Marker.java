/*
 * Java handle for a native marker billboard that shows an image. Three constructors build the
 * native marker from a position, a geometry, or an existing billboard, each with a style and with
 * ownership taken. Style access forwards to native calls on the stored pointer. delete frees the
 * native marker only when owned, zeroes the pointer and then calls the superclass delete, which
 * finalize also calls.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.utils.Log;

/**
 * Marker object is responsible for showing an image on the map.
 */
public class Marker extends Billboard {
  private long swigCPtr;
  
  /**
   * The pointer is kept here and in the superclass, and each level releases its own copy in
   * delete.
   */
  public Marker(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public Marker(MapPos pos, MarkerStyle style) {
    // The constructors call different numbered native overloads, and all pass true so that this
    // handle owns the new marker.
    this(MarkerModuleJNI.new_Marker__SWIG_2(MapPos.getCPtr(pos), pos, MarkerStyle.getCPtr(style), style), true);
  }
  
  public Marker(Geometry geometry, MarkerStyle style) {
    this(MarkerModuleJNI.new_Marker__SWIG_1(Geometry.getCPtr(geometry), geometry, MarkerStyle.getCPtr(style), style), true);
  }
  
  public Marker(Billboard billboard, MarkerStyle style) {
    // The billboard argument is passed as its native pointer, and a null billboard becomes 0.
    this(MarkerModuleJNI.new_Marker__SWIG_0(Billboard.getCPtr(billboard), billboard, MarkerStyle.getCPtr(style), style), true);
  }
  
  public static long getCPtr(Marker obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("unchecked")
  public static Marker swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // A Java director object already linked to this pointer is returned as is.
    Object jobj = MarkerModuleJNI.Marker_swigGetDirectorObject(cPtr, null);
    if (jobj != null) {
      return (Marker)jobj;
    }
    String swigClassName = MarkerModuleJNI.Marker_swigGetClassName(cPtr, null);
    Marker obj = null;
    try {
      // Reflection resolves the native class name in this package and calls its (long, boolean)
      // constructor.
      Class swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
	  java.lang.reflect.Constructor constructor = swigClass.getDeclaredConstructor(new Class[] {long.class, boolean.class});
	  obj = (Marker)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception e) {
      // Any failure is logged and null is returned.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return obj;
  }
  
  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before the native delete, so later delete calls skip the free.
        swigCMemOwn = false;
        MarkerModuleJNI.delete_Marker(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  public MarkerStyle getStyle() {
    long cPtr = MarkerModuleJNI.Marker_getStyle(swigCPtr, this);
    // The style factory picks the concrete MarkerStyle subclass and takes ownership; 0 yields
    // null.
    return (cPtr == 0) ? null : MarkerStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setStyle(MarkerStyle style) {
    MarkerModuleJNI.Marker_setStyle(swigCPtr, this, MarkerStyle.getCPtr(style), style);
  }
  
  @Override
  public String swigGetClassName() {
    return MarkerModuleJNI.Marker_swigGetClassName(swigCPtr, this);
  }
  
  @Override
  public Object swigGetDirectorObject() {
    return MarkerModuleJNI.Marker_swigGetDirectorObject(swigCPtr, this);
  }
  
}
