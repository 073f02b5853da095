/*
 * Declares the native entry points used by MapRendererListener and the static Java callbacks that
 * call its draw-frame methods. The static initializer calls swig_module_init once, when the class
 * is first initialized, before any of its natives can run.
 */
package com.garralin.mobile.renderers;

public class MapRendererListenerModuleJNI {
	public final static native void MapRendererListener_onAfterDrawFrame(long cPtr, MapRendererListener obj);
	public final static native void MapRendererListener_onAfterDrawFrameSwigExplicitMapRendererListener(long cPtr, MapRendererListener obj);
	public final static native void MapRendererListener_onBeforeDrawFrame(long cPtr, MapRendererListener obj);
	public final static native void MapRendererListener_onBeforeDrawFrameSwigExplicitMapRendererListener(long cPtr, MapRendererListener obj);
	public final static native void delete_MapRendererListener(long cPtr);
	public final static native void MapRendererListener_director_connect(MapRendererListener obj, long cptr, boolean mem_own, boolean weak_global);
	public final static native void MapRendererListener_change_ownership(MapRendererListener obj, long cptr, boolean take_or_release);
	/**
	 * Dispatches through the instance method, so a subclass override of onAfterDrawFrame runs.
	 */
	public static void SwigDirector_MapRendererListener_onAfterDrawFrame(MapRendererListener self) {
		self.onAfterDrawFrame();
	}
	public static void SwigDirector_MapRendererListener_onBeforeDrawFrame(MapRendererListener self) {
		self.onBeforeDrawFrame();
	}
	/**
	 * Called with a null object by swigCreatePolymorphicInstance, which has only the handle.
	 */
	public final static native String MapRendererListener_swigGetClassName(long cPtr, MapRendererListener obj);
	public final static native Object MapRendererListener_swigGetDirectorObject(long cPtr, MapRendererListener obj);
	public final static native long new_MapRendererListener();
	
	static private native void swig_module_init();
	static {
		swig_module_init();
	}
}
