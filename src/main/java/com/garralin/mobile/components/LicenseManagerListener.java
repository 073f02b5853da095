/*
 * Wraps a native license listener that Java code can subclass. The no-argument constructor links
 * the new native object to this Java object, so native license updates reach an overridden
 * onLicenseUpdated. Ownership flags decide whether delete frees the native object.
 * swigCreatePolymorphicInstance rebuilds a Java wrapper from a bare native pointer.
 */
package com.garralin.mobile.components;

import com.garralin.mobile.utils.Log;

public class LicenseManagerListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public LicenseManagerListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(LicenseManagerListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        LicenseManagerListenerModuleJNI.delete_LicenseManagerListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void finalize() {
    delete();
  }
  
  public void onLicenseUpdated(String licenseInfo) {
    LicenseManagerListenerModuleJNI.LicenseManagerListener_onLicenseUpdated(swigCPtr, this, licenseInfo);
  }
  
  public LicenseManagerListener() {
    this(LicenseManagerListenerModuleJNI.new_LicenseManagerListener(), true);
    // Must run after the pointer is stored, because it registers this object, through a weak
    // global reference, as the target for native callbacks.
    LicenseManagerListenerModuleJNI.LicenseManagerListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete only zero the pointer, without freeing the native
    // object.
    this.swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    this.swigCMemOwn = false;
    LicenseManagerListenerModuleJNI.LicenseManagerListener_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    this.swigCMemOwn = true;
    LicenseManagerListenerModuleJNI.LicenseManagerListener_change_ownership(this, swigCPtr, true);
  }
  
  public String swigGetClassName() {
    return LicenseManagerListenerModuleJNI.LicenseManagerListener_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return LicenseManagerListenerModuleJNI.LicenseManagerListener_swigGetDirectorObject(swigCPtr, this);
  }
  
  public static LicenseManagerListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    LicenseManagerListener result = null;
    if (cPtr == 0) return null;
    // An object already linked to the native pointer is returned as is, so subclass overrides are
    // kept.
    Object o = LicenseManagerListenerModuleJNI.LicenseManagerListener_swigGetDirectorObject(cPtr, null);
    if (o != null) {
      return (LicenseManagerListener)o;
    }
    String className = LicenseManagerListenerModuleJNI.LicenseManagerListener_swigGetClassName(cPtr, null);
    try {
      java.lang.Class clazz = java.lang.Class.forName("com.garralin.mobile.components." + className);
      java.lang.Class[] paramTypes = { long.class, boolean.class};
      java.lang.Object[] params = { cPtr, cMemoryOwn};
      // Otherwise the class named by native code is loaded from this package and built through its
      // (long, boolean) constructor. Any failure is logged, and null is returned.
      result = (LicenseManagerListener)clazz.getDeclaredConstructor(paramTypes).newInstance(params);
    } catch (Exception e) {
      Log.error("Example Mobile SDK: Could not instantiate class: " + className+" error: "+e.getMessage());
    }
    return result;
  } 

}
