/*
 * Wraps a native tile layer built from a tile data source and exposes its texture cache capacity
 * through JNI, using the native pointer it stores. Instances either own a freshly created native
 * layer or adopt a pointer handed back from native code. The guarded delete, reached directly or
 * through finalize, frees the native side at most once and then always runs the superclass delete.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;

public class CustomOfflineTdtTileLayer extends TileLayer {
	/**
	 * Kept apart from the superclass pointer and reset to zero by delete.
	 */
	private long swigCPtr;

	public CustomOfflineTdtTileLayer(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
		swigCPtr = cPtr;
	}

	public CustomOfflineTdtTileLayer(TileDataSource dataSource) {
		// The data source crosses as pointer and object so it stays reachable during construction;
		// this wrapper owns the result.
		this(CustomOfflineTdtTileLayerModuleJNI.new_CustomOfflineTdtTileLayer(TileDataSource.getCPtr(dataSource), dataSource), true);
	}

	public static long getCPtr(CustomOfflineTdtTileLayer obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * Prefers the Java object already tied to the native layer; otherwise it reflects on the
	 * native class name within this package, and any failure is logged and gives null.
	 */
	public static CustomOfflineTdtTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
		if (cPtr == 0) {
			return null;
		}
		CustomOfflineTdtTileLayer obj = (CustomOfflineTdtTileLayer) (CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_swigGetDirectorObject(cPtr, null));
		if (obj != null) {
		    return obj;
		}
		String name = CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_swigGetClassName(cPtr, null);
		try {
		    Class<?> clz = Class.forName("com.garralin.mobile.layers." + name);
		    java.lang.reflect.Constructor<?> constructor = clz.getDeclaredConstructor(new Class[]{Long.TYPE, Boolean.TYPE});
		    return (CustomOfflineTdtTileLayer) constructor.newInstance(new Object[]{cPtr, cMemoryOwn});
		} catch (Exception e) {
		    Log.error("garralin Mobile SDK: " + ("Could not instantiate class: " + name) + " error: " + e.getMessage());
		    return null;
		}

	}
	
	/**
	 * Ownership is dropped before freeing, which makes a second call harmless.
	 */
	@Override
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				CustomOfflineTdtTileLayerModuleJNI.delete_CustomOfflineTdtTileLayer(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public long getTextureCacheCapacity() {
		return CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_getTextureCacheCapacity(swigCPtr, this);
	}

	@Override
	public String swigGetClassName() {
	    return CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_swigGetClassName(swigCPtr, this);
	}

	@Override
	public Object swigGetDirectorObject() {
	    return CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_swigGetDirectorObject(swigCPtr, this);
	}
	
	/**
	 * The value is forwarded as it is; its unit and valid range are decided by native code.
	 */
	public void setTextureCacheCapacity(long tileCacheCapacity) {
		CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_setTextureCacheCapacity(swigCPtr, this, tileCacheCapacity);
	}			
}
