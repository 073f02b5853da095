/*
 * Wraps a native redraw-request listener that Java code can subclass to override
 * onRedrawRequested. Construction without arguments creates an owned native listener and connects
 * it to this object. swigCreatePolymorphicInstance turns a native handle back into the connected
 * Java object, or into a reflectively built wrapper of the class named by native code. delete
 * frees the native object only while swigCMemOwn is true.
 */
package com.garralin.mobile.renderers;

import java.lang.reflect.Constructor;

import com.garralin.mobile.utils.Log;

public class RedrawRequestListener {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public RedrawRequestListener(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(RedrawRequestListener obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public static RedrawRequestListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
		if (cPtr == 0)
			return null;
		// Returns the connected Java object first, keeping subclass overrides in play.
		RedrawRequestListener director = (RedrawRequestListener)RedrawRequestListenerModuleJNI.RedrawRequestListener_swigGetDirectorObject(cPtr, null);
		if (director != null)
			return director;

		// No Java-side director: instantiate the wrapper class named by the native object
		String name = RedrawRequestListenerModuleJNI.RedrawRequestListener_swigGetClassName(cPtr, null);
		RedrawRequestListener result = null;
		try {
			// The class must live in this package and declare a (long, boolean) constructor; any
			// failure is logged and null is returned.
			Class cls = Class.forName("com.garralin.mobile.renderers." + name);
			Class[] paramTypes = new Class[2];
			paramTypes[0] = Long.TYPE;
			paramTypes[1] = Boolean.TYPE;
			Object[] params = new Object[2];
			params[0] = Long.valueOf(cPtr);
			params[1] = Boolean.valueOf(cMemoryOwn);
			Constructor ctor = cls.getDeclaredConstructor(paramTypes);
			result = (RedrawRequestListener)ctor.newInstance(params);
		} catch (Exception e) {
			Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
		}
		return result;
	}

	public RedrawRequestListener() {
		this(RedrawRequestListenerModuleJNI.new_RedrawRequestListener(), true);
		// Needs the handle stored by this(...) before it can connect; true is passed for
		// weak_global.
		RedrawRequestListenerModuleJNI.RedrawRequestListener_director_connect(this, swigCPtr, swigCMemOwn, true);
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RedrawRequestListenerModuleJNI.delete_RedrawRequestListener(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	protected void finalize() {
		delete();
	}

	public void onRedrawRequested() {
		// The exact class uses the plain native call; subclasses use the Explicit variant.
		if (getClass() == RedrawRequestListener.class)
			RedrawRequestListenerModuleJNI.RedrawRequestListener_onRedrawRequested(swigCPtr, this); else
			RedrawRequestListenerModuleJNI.RedrawRequestListener_onRedrawRequestedSwigExplicitRedrawRequestListener(swigCPtr, this);
	}

	protected void swigDirectorDisconnect() {
		// With ownership cleared, delete only zeroes the handle.
		swigCMemOwn = false;
		delete();
	}

	public void swigReleaseOwnership() {
		swigCMemOwn = false;
		RedrawRequestListenerModuleJNI.RedrawRequestListener_change_ownership(this, swigCPtr, false);
	}

	public void swigTakeOwnership() {
		swigCMemOwn = true;
		RedrawRequestListenerModuleJNI.RedrawRequestListener_change_ownership(this, swigCPtr, true);
	}

	public String swigGetClassName() {
		return RedrawRequestListenerModuleJNI.RedrawRequestListener_swigGetClassName(swigCPtr, this);
	}

	public Object swigGetDirectorObject() {
		return RedrawRequestListenerModuleJNI.RedrawRequestListener_swigGetDirectorObject(swigCPtr, this);
	}

}
