/*
 * Declares the native entry points behind LicenseManagerListener, plus one static method that
 * native code calls to deliver a license update to a Java listener.
 */
package com.garralin.mobile.components;

public class LicenseManagerListenerModuleJNI {
  public final static native void delete_LicenseManagerListener(long cPtr);
  public final static native void LicenseManagerListener_onLicenseUpdated(long cPtr, LicenseManagerListener self, String licenseInfo);
  public final static native long new_LicenseManagerListener();
  public final static native void LicenseManagerListener_director_connect(LicenseManagerListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void LicenseManagerListener_change_ownership(LicenseManagerListener obj, long cptr, boolean take_or_release);
  public final static native String LicenseManagerListener_swigGetClassName(long cPtr, LicenseManagerListener self);
  public final static native Object LicenseManagerListener_swigGetDirectorObject(long cPtr, LicenseManagerListener self);
  public static void SwigDirector_LicenseManagerListener_onLicenseUpdated(LicenseManagerListener self, String licenseInfo) {
    // Dispatches virtually, so a subclass override of onLicenseUpdated runs.
    self.onLicenseUpdated(licenseInfo);
  }
  
  static {
    // Runs once when the class loads, before any of its native methods are used.
    swig_module_init();
  }
  
  private final static native void swig_module_init();
}
