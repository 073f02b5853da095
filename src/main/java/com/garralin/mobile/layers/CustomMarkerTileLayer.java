/*
 * Wraps a native tile layer that carries custom symbols and vector tile settings, forwarding each
 * call through JNI with the native pointer it stores. The data-source and decoder constructor
 * creates a native object that this wrapper owns. The pointer constructor adopts one that native
 * code hands back. Symbols are added, shown, hidden, selected and deleted by int ids and vectors.
 * Calling delete, or finalize at garbage collection, releases the native side once.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.components.CustomSymbol;
import com.garralin.mobile.components.CustomSymbolType;
import com.garralin.mobile.core.BoolVector;
import com.garralin.mobile.core.IntVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectortiles.VectorTileDecoder;

public class CustomMarkerTileLayer extends TileLayer {
	/**
	 * Private copy of the native pointer, held apart from the one TileLayer keeps; it becomes zero
	 * once delete has run.
	 */
	private long swigCPtr;

	/**
	 * When cMemoryOwn is true, this wrapper frees the native object in delete; when false, it
	 * leaves that to another owner.
	 */
	public CustomMarkerTileLayer(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
		swigCPtr = cPtr;
	}

	public CustomMarkerTileLayer(TileDataSource dataSource, VectorTileDecoder decoder) {
		// Each argument goes across as a pointer and as the Java object, so the object stays
		// reachable while the native constructor runs; the resulting native layer is owned by this
		// wrapper.
		this(CustomMarkerTileLayerModuleJNI.new_CustomMarkerTileLayer(TileDataSource.getCPtr(dataSource), dataSource, VectorTileDecoder.getCPtr(decoder), decoder), true);
	}

	public static long getCPtr(CustomMarkerTileLayer obj) {
		// A null wrapper maps to pointer 0.
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
		// Frees native memory at collection if delete was never called; delete is safe to repeat
		// because of its guards.
		delete();
	}

	/**
	 * Returns the Java object already bound to the native one when there is one; otherwise it
	 * reads the native class name, loads that class from this package and calls its (long,
	 * boolean) constructor, so a subclass pointer yields a subclass wrapper.
	 */
	public static CustomMarkerTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
		if (cPtr == 0) {
			return null;
		}
		CustomMarkerTileLayer obj = (CustomMarkerTileLayer) (CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_swigGetDirectorObject(cPtr, null));
		if (obj != null) {
		    return obj;
		}
		String name = CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_swigGetClassName(cPtr, null);
		try {
		    Class<?> clz = Class.forName("com.garralin.mobile.layers." + name);
		    java.lang.reflect.Constructor<?> constructor = clz.getDeclaredConstructor(new Class[]{Long.TYPE, Boolean.TYPE});
		    return (CustomMarkerTileLayer) constructor.newInstance(new Object[]{cPtr, cMemoryOwn});
		} catch (Exception e) {
		    Log.error("garralin Mobile SDK: " + ("Could not instantiate class: " + name) + " error: " + e.getMessage());
		    return null;
		}

	}
	
	/**
	 * The ownership flag is cleared before the native delete so a later call, including the one
	 * from finalize, cannot free the object twice; the pointer is zeroed either way and the
	 * superclass delete always runs afterwards.
	 */
	@Override
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				CustomMarkerTileLayerModuleJNI.delete_CustomMarkerTileLayer(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}
	
	public void deleteCustomSymbol(int id) {
		CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_deleteCustomSymbol(swigCPtr, this, id);
	}	
	
	/**
	 * type must be non-null because its swigValue is read; coords crosses as pointer plus object,
	 * while style, prex and text pass as they are, and the int produced by native code is returned
	 * unchanged.
	 */
	public int addCustomSymbol(CustomSymbolType type, MapPosVectorVector coords, String style, long prex, String text) {
		return CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_addCustomSymbol(swigCPtr, this, type.swigValue(), MapPosVectorVector.getCPtr(coords), coords, style, prex, text);
	}		

	public VectorTileRenderOrder getBuildingRenderOrder() {
		return VectorTileRenderOrder.swigToEnum(CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getBuildingRenderOrder(swigCPtr, this));
	}

	public StringVector getDataSourceLayerPropertyNames(String layerName) {
		// The returned vector owns its native memory.
		return new StringVector(CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getDataSourceLayerPropertyNames(swigCPtr, this, layerName), true);
	}

	public VectorTileRenderOrder getLabelRenderOrder() {
		return VectorTileRenderOrder.swigToEnum(CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getLabelRenderOrder(swigCPtr, this));
	}

	public long getTileCacheCapacity() {
		return CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getTileCacheCapacity(swigCPtr, this);
	}

	public VectorTileDecoder getTileDecoder() {
		long cPtr = CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getTileDecoder(swigCPtr, this);
		// Null when native code returns 0; otherwise the polymorphic factory may hand back an
		// already bound object or a new owning wrapper.
		return (cPtr == 0) ? null : VectorTileDecoder.swigCreatePolymorphicInstance(cPtr, true);
	}

	public VectorTileEventListener getVectorTileEventListener() {
		long cPtr = CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getVectorTileEventListener(swigCPtr, this);
		return (cPtr == 0) ? null : VectorTileEventListener.swigCreatePolymorphicInstance(cPtr, true);
	}

	@Override
	public String swigGetClassName() {
	    return CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_swigGetClassName(swigCPtr, this);
	}

	@Override
	public Object swigGetDirectorObject() {
	    return CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_swigGetDirectorObject(swigCPtr, this);
	}
	
	/**
	 * Reads the native _fZoom field directly; set_fZoom writes the same field.
	 */
	public float get_fZoom() {
		return CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer__fZoom_get(swigCPtr, this);
	}	

	public void notToShowCustomSymbols(IntVector ids) {
		CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_notToShowCustomSymbols(swigCPtr, this, IntVector.getCPtr(ids), ids);
	}		
	
	public void onlyShowCustomSymbol(boolean show) {
		CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_onlyShowCustomSymbol(swigCPtr, this, show);
	}		
	
	/**
	 * Each call builds a new owning CustomSymbol wrapper; null means native code returned no
	 * symbol for pos.
	 */
	public CustomSymbol selectCustomSymbol(ScreenPos pos) {
		long cPtr = CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_selectCustomSymbol(swigCPtr, this, ScreenPos.getCPtr(pos), pos);
		return (cPtr == 0) ? null : new CustomSymbol(cPtr, true);
	}	
	
	public void setBuildingRenderOrder(VectorTileRenderOrder renderOrder) {
		// renderOrder must be non-null; only its swigValue integer crosses JNI.
		CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_setBuildingRenderOrder(swigCPtr, this, renderOrder.swigValue());
	}

	public void setLabelRenderOrder(VectorTileRenderOrder labelRenderOrder) {
		CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_setLabelRenderOrder(swigCPtr, this, labelRenderOrder.swigValue());
	}

	public void setTileCacheCapacity(long tileCacheCapacity) {
		CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_setTileCacheCapacity(swigCPtr, this, tileCacheCapacity);
	}

	public void setVectorTileEventListener(VectorTileEventListener listener) {
		CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_setVectorTileEventListener(swigCPtr, this, VectorTileEventListener.getCPtr(listener), listener);
	}	

	public void set_fZoom(float fZoom) {
		CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer__fZoom_set(swigCPtr, this, fZoom);
	}		
	
	public void showCustomSymbols(IntVector ids) {
		CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_showCustomSymbols(swigCPtr, this, IntVector.getCPtr(ids), ids);
	}		
	
	/**
	 * The name vector and the flag vector are passed to native code together in one call.
	 */
	public void showSubLayers(StringVector layerNames, BoolVector enabled) {
		CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_showSubLayers(swigCPtr, this, StringVector.getCPtr(layerNames), layerNames, BoolVector.getCPtr(enabled), enabled);
	}	
}
