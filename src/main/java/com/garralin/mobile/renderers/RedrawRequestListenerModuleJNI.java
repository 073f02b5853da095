/*
 * Native entry points for RedrawRequestListener plus one static Java callback; the static
 * initializer runs swig_module_init once when the class is first initialized.
 */
package com.garralin.mobile.renderers;

public class RedrawRequestListenerModuleJNI {
	public final static native void RedrawRequestListener_onRedrawRequested(long cPtr, RedrawRequestListener obj);
	public final static native void RedrawRequestListener_onRedrawRequestedSwigExplicitRedrawRequestListener(long cPtr, RedrawRequestListener obj);
	public final static native void delete_RedrawRequestListener(long cPtr);
	public final static native void RedrawRequestListener_director_connect(RedrawRequestListener obj, long cptr, boolean mem_own, boolean weak_global);
	public final static native void RedrawRequestListener_change_ownership(RedrawRequestListener obj, long cptr, boolean take_or_release);
	/**
	 * Calls through the instance method, so an override in a subclass of RedrawRequestListener
	 * receives the request.
	 */
	public static void SwigDirector_RedrawRequestListener_onRedrawRequested(RedrawRequestListener self) {
		self.onRedrawRequested();
	}
	public final static native String RedrawRequestListener_swigGetClassName(long cPtr, RedrawRequestListener obj);
	/**
	 * swigCreatePolymorphicInstance treats a null result as no connected Java object and then
	 * falls back to reflection.
	 */
	public final static native Object RedrawRequestListener_swigGetDirectorObject(long cPtr, RedrawRequestListener obj);
	public final static native long new_RedrawRequestListener();

	static private native void swig_module_init();
	static {
		swig_module_init();
	}
}
