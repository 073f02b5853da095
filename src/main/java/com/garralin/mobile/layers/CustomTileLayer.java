/*
 * Wraps a native tile layer created from a tile data source and forwards texture cache capacity
 * reads and writes through JNI with its stored native pointer. Construction either takes ownership
 * of a new native layer or adopts an existing pointer. The guarded delete, which finalize also
 * calls, frees the native object at most once before delegating to the superclass.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;

public class CustomTileLayer extends TileLayer {
	/**
	 * Holds this wrapper's own native pointer, separate from TileLayer's, and is zero after
	 * delete.
	 */
	private long swigCPtr;

	public CustomTileLayer(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
		swigCPtr = cPtr;
	}

	public CustomTileLayer(TileDataSource dataSource) {
		// Passing the data source as object as well as pointer keeps it alive for the native call;
		// the new layer is owned here.
		this(CustomTileLayerModuleJNI.new_CustomTileLayer(TileDataSource.getCPtr(dataSource), dataSource), true);
	}

	public static long getCPtr(CustomTileLayer obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * A zero pointer gives null; otherwise the bound Java object is reused, or a wrapper of the
	 * native class name is built by reflection, with failures logged and null returned.
	 */
	public static CustomTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
		if (cPtr == 0) {
			return null;
		}
		CustomTileLayer obj = (CustomTileLayer) (CustomTileLayerModuleJNI.CustomTileLayer_swigGetDirectorObject(cPtr, null));
		if (obj != null) {
		    return obj;
		}
		String name = CustomTileLayerModuleJNI.CustomTileLayer_swigGetClassName(cPtr, null);
		try {
		    Class<?> clz = Class.forName("com.garralin.mobile.layers." + name);
		    java.lang.reflect.Constructor<?> constructor = clz.getDeclaredConstructor(new Class[]{Long.TYPE, Boolean.TYPE});
		    return (CustomTileLayer) constructor.newInstance(new Object[]{cPtr, cMemoryOwn});
		} catch (Exception e) {
		    Log.error("garralin Mobile SDK: " + ("Could not instantiate class: " + name) + " error: " + e.getMessage());
		    return null;
		}

	}
	
	/**
	 * Clearing ownership first prevents a double free when delete runs again from finalize.
	 */
	@Override
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				CustomTileLayerModuleJNI.delete_CustomTileLayer(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public long getTextureCacheCapacity() {
		return CustomTileLayerModuleJNI.CustomTileLayer_getTextureCacheCapacity(swigCPtr, this);
	}

	@Override
	public String swigGetClassName() {
	    return CustomTileLayerModuleJNI.CustomTileLayer_swigGetClassName(swigCPtr, this);
	}

	@Override
	public Object swigGetDirectorObject() {
	    return CustomTileLayerModuleJNI.CustomTileLayer_swigGetDirectorObject(swigCPtr, this);
	}
	
	public void setTextureCacheCapacity(long tileCacheCapacity) {
		CustomTileLayerModuleJNI.CustomTileLayer_setTextureCacheCapacity(swigCPtr, this, tileCacheCapacity);
	}			
}
