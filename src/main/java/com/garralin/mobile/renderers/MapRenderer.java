/*
 * Wraps a native map renderer held by a long handle. Its map operations forward to static natives
 * in MapRendererModuleJNI with the handle and this object, and argument objects go both as getCPtr
 * handles and as references. Returned native objects are wrapped with a flag saying whether the
 * wrapper frees them. delete, which finalize also runs, ends use of the handle.
 */
package com.garralin.mobile.renderers;

import com.garralin.mobile.components.Options;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.graphics.ViewState;
import com.garralin.mobile.graphics.ViewStateMini;

public class MapRenderer {
	/**
	 * Native address; 0 after delete.
	 */
	private long swigCPtr;
	/**
	 * When true, delete frees the native object; otherwise it only drops the handle.
	 */
	protected boolean swigCMemOwn;

	public MapRenderer(long cPtr, boolean cMemoryOwn)
	{
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(MapRenderer obj)
	{
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public void beginUpdateLayerSymbolTiles()
	{
		MapRendererModuleJNI.MapRenderer_beginUpdateLayerSymbolTiles(swigCPtr, this);
	}

	public void captureRendering(RendererCaptureListener listener, boolean waitRefresh) {
		// A null listener reaches native code as handle 0.
		MapRendererModuleJNI.MapRenderer_captureRendering(swigCPtr, this, RendererCaptureListener.getCPtr(listener), listener, waitRefresh);
	}

	public synchronized void delete()
	{
		if (swigCPtr != 0)
		{
			if (swigCMemOwn)
			{
				// Cleared before the native delete so a repeated call cannot free the object
				// twice; synchronized keeps concurrent calls from racing.
				swigCMemOwn = false;
				MapRendererModuleJNI.delete_MapRenderer(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public void deleteLayerSymbolTiles()
	{
		MapRendererModuleJNI.MapRenderer_deleteLayerSymbolTiles(swigCPtr, this);
	}

	public boolean equals(Object obj)
	{
		boolean equal = false;
		if (obj instanceof MapRenderer)
			equal = ((MapRenderer)obj).swigCPtr == this.swigCPtr;
		return equal;
	}

	protected void finalize()
	{
		delete();
	}

	public MapRendererListener getMapRendererListener()
	{
		long cPtr = MapRendererModuleJNI.MapRenderer_getMapRendererListener(swigCPtr, this);
		// Zero means no listener; otherwise the connected Java listener or a new owning wrapper is
		// returned.
		return (cPtr == 0) ? null : MapRendererListener.swigCreatePolymorphicInstance(cPtr, true);
	}

	public ViewState getViewState() {
		return new ViewState(MapRendererModuleJNI.MapRenderer_getViewState(swigCPtr, this), true);
	}

	public ViewStateMini getViewStateMini() {
		// Created with ownership false, unlike getViewState, so its delete leaves the native view
		// state alone.
		return new ViewStateMini(MapRendererModuleJNI.MapRenderer_getViewStateMini(swigCPtr, this), false);
	}

	public int hashCode()
	{
		// Keeps the low 32 bits of the address, consistent with equals: 0x100000010 hashes to 16.
		return (int)swigCPtr;
	}

	public void requestRedraw()
	{
		MapRendererModuleJNI.MapRenderer_requestRedraw(swigCPtr, this);
	}

	public MapPos screenToMap(ScreenPos screenPos)
	{
		return new MapPos(MapRendererModuleJNI.MapRenderer_screenToMap(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos), true);
	}

	public MapPos screenToWorld0(ScreenPos screenPos) {
		return new MapPos(MapRendererModuleJNI.MapRenderer_screenToWorld0(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos), true);
	}

	public MapPos screenToWorldMini(ScreenPos screenPos, Options options) {
		return new MapPos(MapRendererModuleJNI.MapRenderer_screenToWorldMini(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos, Options.getCPtr(options), options), true);
	};

	public void setCameraPos(MapPos cameraPos)
	{
		MapRendererModuleJNI.MapRenderer_setCameraPos(swigCPtr, this, MapPos.getCPtr(cameraPos), cameraPos);
	}

	public void setFocus(MapPos focusPos)
	{
		MapRendererModuleJNI.MapRenderer_setFocus(swigCPtr, this, MapPos.getCPtr(focusPos), focusPos);
	}

	public void setKineticRatio(double ratio)
	{
		MapRendererModuleJNI.MapRenderer_setKineticRatio(swigCPtr, this, ratio);
	}

	public void setMapRendererListener(MapRendererListener listener)
	{
		MapRendererModuleJNI.MapRenderer_setMapRendererListener(swigCPtr, this, MapRendererListener.getCPtr(listener), listener);
	}

	public void setRotate(float rotate) {
		MapRendererModuleJNI.MapRenderer_setRotate(swigCPtr, this, rotate);
	}

	public void setTilt(float tilt)
	{
		MapRendererModuleJNI.MapRenderer_setTilt(swigCPtr, this, tilt);
	}

	public void updateTileLayerValidTiles()
	{
		MapRendererModuleJNI.MapRenderer_updateTileLayerValidTiles(swigCPtr, this);
	}

	public ScreenPos worldToScreenMini(MapPos worldPos, Options options) {
		return new ScreenPos(MapRendererModuleJNI.MapRenderer_worldToScreenMini(swigCPtr, this, MapPos.getCPtr(worldPos), worldPos, Options.getCPtr(options), options), true);
	}
}
