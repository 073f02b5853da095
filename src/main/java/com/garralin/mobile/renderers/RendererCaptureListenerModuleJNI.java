/*
 * Native entry points for RendererCaptureListener and the Java callback that delivers captured
 * bitmaps; swig_module_init runs once in the static initializer when the class is first
 * initialized.
 */
package com.garralin.mobile.renderers;

import com.garralin.mobile.graphics.Bitmap;

public class RendererCaptureListenerModuleJNI {
	public final static native void RendererCaptureListener_onMapRendered(long cPtr, RendererCaptureListener obj, long bitmapPtr, Bitmap bitmap);
	public final static native void RendererCaptureListener_onMapRenderedSwigExplicitRendererCaptureListener(long cPtr, RendererCaptureListener obj, long bitmapPtr, Bitmap bitmap);
	public final static native void delete_RendererCaptureListener(long cPtr);
	public final static native void RendererCaptureListener_director_connect(RendererCaptureListener obj, long cptr, boolean mem_own, boolean weak_global);
	public final static native void RendererCaptureListener_change_ownership(RendererCaptureListener obj, long cptr, boolean take_or_release);
	public static void SwigDirector_RendererCaptureListener_onMapRendered(RendererCaptureListener self, long bitmapPtr) {
		// A zero handle reaches onMapRendered as null; any other handle is wrapped in a new Bitmap
		// created with ownership true, and the call goes through the instance method so a subclass
		// override runs.
		self.onMapRendered((bitmapPtr == 0) ? null : new Bitmap(bitmapPtr, true));
	}
	public final static native String RendererCaptureListener_swigGetClassName(long cPtr, RendererCaptureListener obj);
	public final static native Object RendererCaptureListener_swigGetDirectorObject(long cPtr, RendererCaptureListener obj);
	public final static native long new_RendererCaptureListener();

	static private native void swig_module_init();
	static {
		swig_module_init();
	}
}
