/*
 * Wraps a native capture listener whose onMapRendered receives a Bitmap;
 * MapRenderer.captureRendering passes it to native code by handle. The no-argument constructor
 * creates an owned native listener and connects it to this object so native calls can reach an
 * override. swigCreatePolymorphicInstance maps a handle back to the connected object or builds a
 * wrapper of the class named by native code. delete frees the native object only while ownership
 * is held.
 */
package com.garralin.mobile.renderers;

import java.lang.reflect.Constructor;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.utils.Log;

public class RendererCaptureListener {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public RendererCaptureListener(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(RendererCaptureListener obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public static RendererCaptureListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
		if (cPtr == 0)
			return null;
		// A connected Java object is returned directly instead of a fresh wrapper.
		RendererCaptureListener director = (RendererCaptureListener)RendererCaptureListenerModuleJNI.RendererCaptureListener_swigGetDirectorObject(cPtr, null);
		if (director != null)
			return director;

		// No Java-side director: instantiate the wrapper class named by the native object
		String name = RendererCaptureListenerModuleJNI.RendererCaptureListener_swigGetClassName(cPtr, null);
		RendererCaptureListener result = null;
		try {
			// Builds the class name inside this package and calls its (long, boolean) constructor;
			// failures are logged and yield null.
			Class cls = Class.forName("com.garralin.mobile.renderers." + name);
			Class[] paramTypes = new Class[2];
			paramTypes[0] = Long.TYPE;
			paramTypes[1] = Boolean.TYPE;
			Object[] params = new Object[2];
			params[0] = Long.valueOf(cPtr);
			params[1] = Boolean.valueOf(cMemoryOwn);
			Constructor ctor = cls.getDeclaredConstructor(paramTypes);
			result = (RendererCaptureListener)ctor.newInstance(params);
		} catch (Exception e) {
			Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
		}
		return result;
	}

	public RendererCaptureListener() {
		this(RendererCaptureListenerModuleJNI.new_RendererCaptureListener(), true);
		// Connects only after this(...) has set the handle and ownership it forwards.
		RendererCaptureListenerModuleJNI.RendererCaptureListener_director_connect(this, swigCPtr, swigCMemOwn, true);
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				RendererCaptureListenerModuleJNI.delete_RendererCaptureListener(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	protected void finalize() {
		delete();
	}

	public void onMapRendered(Bitmap bitmap) {
		if (getClass() == RendererCaptureListener.class)
			RendererCaptureListenerModuleJNI.RendererCaptureListener_onMapRendered(swigCPtr, this, Bitmap.getCPtr(bitmap), bitmap); else
			RendererCaptureListenerModuleJNI.RendererCaptureListener_onMapRenderedSwigExplicitRendererCaptureListener(swigCPtr, this, Bitmap.getCPtr(bitmap), bitmap);
	}

	protected void swigDirectorDisconnect() {
		// Ownership is dropped so the following delete releases the handle without freeing the
		// native listener.
		swigCMemOwn = false;
		delete();
	}

	public void swigReleaseOwnership() {
		swigCMemOwn = false;
		RendererCaptureListenerModuleJNI.RendererCaptureListener_change_ownership(this, swigCPtr, false);
	}

	public void swigTakeOwnership() {
		swigCMemOwn = true;
		RendererCaptureListenerModuleJNI.RendererCaptureListener_change_ownership(this, swigCPtr, true);
	}

	public String swigGetClassName() {
		return RendererCaptureListenerModuleJNI.RendererCaptureListener_swigGetClassName(swigCPtr, this);
	}

	public Object swigGetDirectorObject() {
		return RendererCaptureListenerModuleJNI.RendererCaptureListener_swigGetDirectorObject(swigCPtr, this);
	}

}
