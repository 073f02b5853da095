/*
 * Java side of a native draw-frame listener that subclasses can override. The no-argument
 * constructor creates and owns a native listener and connects it to this object.
 * swigCreatePolymorphicInstance maps a handle back to that connected object, or to a wrapper class
 * chosen by name. swigReleaseOwnership and swigTakeOwnership flip whether delete frees the native
 * object.
 */
package com.garralin.mobile.renderers;

import java.lang.reflect.Constructor;

import com.garralin.mobile.utils.Log;

public class MapRendererListener {
	private long swigCPtr;
	protected boolean swigCMemOwn;
	
	public MapRendererListener(long cPtr, boolean cMemoryOwn)
	{
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	public static long getCPtr(MapRendererListener obj)
	{
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	public static MapRendererListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
	{
	    if (cPtr == 0)
	      return null;
	    // A connected Java object is returned as is, so subclass overrides stay reachable.
	    MapRendererListener director = (MapRendererListener)MapRendererListenerModuleJNI.MapRendererListener_swigGetDirectorObject(cPtr, null);
	    if (director != null)
	      return director;

	    // No Java-side director: instantiate the wrapper class named by the native object
	    String name = MapRendererListenerModuleJNI.MapRendererListener_swigGetClassName(cPtr, null);
	    MapRendererListener result = null;
	    try {
	      // The native class name is resolved within this package, and the class must declare a
	      // (long, boolean) constructor.
	      Class cls = Class.forName("com.garralin.mobile.renderers." + name);
	      Class[] paramTypes = new Class[2];
	      paramTypes[0] = Long.TYPE;
	      paramTypes[1] = Boolean.TYPE;

	      Object[] params = new Object[2];
	      params[0] = Long.valueOf(cPtr);
	      params[1] = Boolean.valueOf(cMemoryOwn);

	      Constructor ctor = cls.getDeclaredConstructor(paramTypes);
	      result = (MapRendererListener)ctor.newInstance(params);
	    } catch (Exception e) {
	      // Failures are logged and null is returned instead of throwing.
	      Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
	    }

	    return result;
	}
	
	public MapRendererListener() {
	    this(MapRendererListenerModuleJNI.new_MapRendererListener(), true);
	    // Runs after this(...) has stored the handle it passes; true is given for weak_global.
	    MapRendererListenerModuleJNI.MapRendererListener_director_connect(this, swigCPtr, swigCMemOwn, true);
	}
	
	public synchronized void delete()
	{
		if (swigCPtr != 0)
		{
			if (swigCMemOwn)
			{
				swigCMemOwn = false;
				MapRendererListenerModuleJNI.delete_MapRendererListener(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	protected void finalize()
	{
		delete();
	}
	
	public void onAfterDrawFrame() {
	    // The exact class calls the plain native entry point; any subclass, including one calling
	    // super, uses the Explicit variant.
	    if (getClass() == MapRendererListener.class) MapRendererListenerModuleJNI.MapRendererListener_onAfterDrawFrame(swigCPtr, this); else MapRendererListenerModuleJNI.MapRendererListener_onAfterDrawFrameSwigExplicitMapRendererListener(swigCPtr, this);
	}
	  
	public void onBeforeDrawFrame() {
	    if (getClass() == MapRendererListener.class) MapRendererListenerModuleJNI.MapRendererListener_onBeforeDrawFrame(swigCPtr, this); else MapRendererListenerModuleJNI.MapRendererListener_onBeforeDrawFrameSwigExplicitMapRendererListener(swigCPtr, this);
	}
	
	protected void swigDirectorDisconnect()
	{
	  // Ownership is dropped first, so delete only zeroes the handle.
	  swigCMemOwn = false;
	  delete();
	}

	public void swigReleaseOwnership()
	{
	  swigCMemOwn = false;
	  // Afterwards delete and finalize no longer free the native listener.
	  MapRendererListenerModuleJNI.MapRendererListener_change_ownership(this, swigCPtr, false);
	}

	public void swigTakeOwnership()
	{
	  swigCMemOwn = true;
	  MapRendererListenerModuleJNI.MapRendererListener_change_ownership(this, swigCPtr, true);
	}

	public String swigGetClassName() {
	      return MapRendererListenerModuleJNI.MapRendererListener_swigGetClassName(swigCPtr, this);
	}

	public Object swigGetDirectorObject() {
	      return MapRendererListenerModuleJNI.MapRendererListener_swigGetDirectorObject(swigCPtr, this);
	}
}
