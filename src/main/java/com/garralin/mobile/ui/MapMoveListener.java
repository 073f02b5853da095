/*
 * Wraps a native move-listener object whose address is in swigCPtr, with swigCMemOwn recording
 * whether Java must free it. onMove and onMoveFinished forward to native entry points. The
 * no-argument constructor creates a native peer and connects this object to it, so native code can
 * call back through MapMoveListenerModuleJNI. swigCreatePolymorphicInstance maps a native address
 * back to a Java object. delete, also reached from finalize and swigDirectorDisconnect, frees the
 * peer at most once.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.utils.Log;

import java.lang.reflect.Constructor;

public class MapMoveListener {
  /**
   * When true, delete frees the native object as well as dropping its address.
   */
  protected boolean swigCMemOwn;
  /**
   * Native address; 0 means there is no peer, either never set or already deleted.
   */
  private long swigCPtr;
  
  public static long getCPtr(MapMoveListener obj) {
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  public MapMoveListener(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public void onMove() {
    // The exact base class uses the plain native entry; any subclass uses the SwigExplicit entry,
    // which is what a subclass reaches through super.onMove().
    if (getClass() == MapMoveListener.class) {
      MapMoveListenerModuleJNI.MapMoveListener_onMove(this.swigCPtr, this);
    } else {
      MapMoveListenerModuleJNI.MapMoveListener_onMoveSwigExplicitMapMoveListener(this.swigCPtr, this);
    }
  }

  public void onMoveFinished(boolean state) {
    if (getClass() == MapMoveListener.class) {
      MapMoveListenerModuleJNI.MapMoveListener_onMoveFinished(this.swigCPtr, this, state);
    } else {
      MapMoveListenerModuleJNI.MapMoveListener_onMoveFinishedSwigExplicitMapMoveListener(this.swigCPtr, this, state);
    }
  }

  public MapMoveListener() {
    // this(...) runs first so swigCPtr holds the new address before it is passed to
    // director_connect.
    this(MapMoveListenerModuleJNI.new_MapMoveListener(), true);
    MapMoveListenerModuleJNI.MapMoveListener_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
  }
  
  public static MapMoveListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    MapMoveListener listener=null;
    if (cPtr == 0L)
      return null; 
    Object directorObject = MapMoveListenerModuleJNI.MapMoveListener_swigGetDirectorObject(cPtr, null);
    if (directorObject != null)
      return (MapMoveListener)directorObject; 
    // With no connected Java object, the class is chosen by the name native code reports, and it
    // must declare a (long, boolean) constructor.
    String str = MapMoveListenerModuleJNI.MapMoveListener_swigGetClassName(cPtr, null);
    try {
      Class<?> c = Class.forName("com.garralin.mobile.ui."+str);
      Constructor<?> constructor = c.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      listener=(MapMoveListener)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception exception) {
      // A missing class or constructor, or any other failure here, is logged and null is returned.
      Log.error("garralin Mobile SDK: Could not instantiate class: "+str+" error: "+exception.getMessage());
    } 
    return listener;
  }
  
  public synchronized void delete() {
    // Example: after new MapMoveListener(), the first delete frees the peer and sets the address
    // to 0; a later delete or finalize finds 0 and does nothing.
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        MapMoveListenerModuleJNI.delete_MapMoveListener(this.swigCPtr);
      } 
      this.swigCPtr = 0L;
    } 
  }
  
  protected void finalize() {
    delete();
  }
  
  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete drop the address without freeing the native object.
    this.swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    this.swigCMemOwn = false;
    MapMoveListenerModuleJNI.MapMoveListener_change_ownership(this, this.swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    this.swigCMemOwn = true;
    MapMoveListenerModuleJNI.MapMoveListener_change_ownership(this, this.swigCPtr, true);
  }
  
  public String swigGetClassName() {
    return MapMoveListenerModuleJNI.MapMoveListener_swigGetClassName(this.swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return MapMoveListenerModuleJNI.MapMoveListener_swigGetDirectorObject(this.swigCPtr, this);
  }
}
