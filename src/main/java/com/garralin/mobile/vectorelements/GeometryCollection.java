/*
 * Java handle for a native geometry collection element. It keeps its own copy of the native
 * pointer alongside the one the superclass holds. Each getter and setter forwards to a native call
 * on that pointer, and returned pointers are turned back into Java objects by the polymorphic
 * factories. delete frees the native object only when this handle owns it, clears the pointer, and
 * then chains to the superclass; finalize takes the same path.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.geometry.MultiGeometry;
import com.garralin.mobile.styles.GeometryCollectionStyle;
import com.garralin.mobile.utils.Log;

public class GeometryCollection extends VectorElement {
  /**
   * Native address of the wrapped object; it is 0 once delete has run, and later calls then pass 0
   * to native code.
   */
  private long swigCPtr;
  
  public GeometryCollection(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public GeometryCollection(MultiGeometry geometry, GeometryCollectionStyle style) {
    // Passes true for ownership, so the native object built here is freed by delete or finalize.
    this(GeometryCollectionModuleJNI.new_GeometryCollection(MultiGeometry.getCPtr(geometry), geometry, GeometryCollectionStyle.getCPtr(style), style), true);
  }
  
  public static long getCPtr(GeometryCollection obj) {
    // A null argument maps to 0, which lets setters accept null.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("unchecked")
  public static GeometryCollection swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // When the native object is backed by a Java subclass instance, that same instance is
    // returned, so Java identity and overrides are kept.
    Object jobj = GeometryCollectionModuleJNI.GeometryCollection_swigGetDirectorObject(cPtr, null);
    if (jobj != null) {
      return (GeometryCollection)jobj;
    }
    String swigClassName = GeometryCollectionModuleJNI.GeometryCollection_swigGetClassName(cPtr, null);
    GeometryCollection obj = null;
    try {
      // The native class name selects a Java class in this package, for example "MultiPolygon"
      // resolves to com.garralin.mobile.vectorelements.MultiPolygon, which must have a (long,
      // boolean) constructor.
      Class swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
	  java.lang.reflect.Constructor constructor = swigClass.getDeclaredConstructor(new Class[] {long.class, boolean.class});
	  obj = (GeometryCollection)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception e) {
      // On any reflection failure the error is only logged and null is returned to the caller.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return obj;
  }
  
  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, so a second call, such as from finalize,
        // frees nothing twice.
        swigCMemOwn = false;
        GeometryCollectionModuleJNI.delete_GeometryCollection(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  @Override
  public MultiGeometry getGeometry() {
    long cPtr = GeometryCollectionModuleJNI.GeometryCollection_getGeometry(swigCPtr, this);
    // The wrapper is created with ownership true, so it manages the native reference returned
    // here.
    return (cPtr == 0) ? null : MultiGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public GeometryCollectionStyle getStyle() {
    long cPtr = GeometryCollectionModuleJNI.GeometryCollection_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : GeometryCollectionStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setGeometry(MultiGeometry geometry) {
    GeometryCollectionModuleJNI.GeometryCollection_setGeometry(swigCPtr, this, MultiGeometry.getCPtr(geometry), geometry);
  }
  
  public void setStyle(GeometryCollectionStyle style) {
    GeometryCollectionModuleJNI.GeometryCollection_setStyle(swigCPtr, this, GeometryCollectionStyle.getCPtr(style), style);
  }
  
  @Override
  public String swigGetClassName() {
    return GeometryCollectionModuleJNI.GeometryCollection_swigGetClassName(swigCPtr, this);
  }
  
  @Override
  public Object swigGetDirectorObject() {
    return GeometryCollectionModuleJNI.GeometryCollection_swigGetDirectorObject(swigCPtr, this);
  }
  
}
