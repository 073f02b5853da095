/*
 * Wraps a native custom vector tile layer as a Java TileLayer subclass. Each method passes the
 * handle in swigCPtr and this to a static call on CustomVectorTileLayerModuleJNI, then converts
 * the result: handles become StringVector, decoder or listener wrappers, and integer codes become
 * VectorTileRenderOrder constants. Wrappers come from two places. The data source constructor
 * creates and owns a new native layer. swigCreatePolymorphicInstance maps a raw handle back to a
 * Java object. The handle is shared with the TileLayer base and is set to zero by delete, so any
 * call made after delete passes a zero handle.
 */
package com.garralin.mobile.layers;

import java.lang.reflect.Constructor;

import com.garralin.mobile.core.BoolVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectortiles.VectorTileDecoder;

public class CustomVectorTileLayer extends TileLayer {
  /**
   * Handle of the native layer behind this wrapper. It is 0 when there is no object or after
   * delete, and every forwarding method passes it unchanged.
   */
  private long swigCPtr;

  /**
   * Adopts an existing handle, with cMemoryOwn deciding whether delete frees the native object.
   * The base class is given the same handle, so both levels refer to one native layer.
   */
  public CustomVectorTileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Gives the handle to use in native calls, or 0 for a null layer, so an absent layer can be
   * passed as an argument.
   */
  public static long getCPtr(CustomVectorTileLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Turns a raw handle into the most specific Java wrapper. A handle of 0 gives null. If a Java
   * object is already attached to the native layer, that object is returned, so no second wrapper
   * is made. Otherwise the class name reported by the native side is loaded from this package, and
   * its (long, boolean) constructor is invoked with the same handle and ownership flag. Any
   * failure, such as a missing class, a missing constructor or a failed cast, is logged and the
   * method returns null.
   */
  public static CustomVectorTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    
    // Checked first, so a Java subclass attached to this native object comes back as itself rather
    // than as a fresh wrapper.
    Object director = CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (CustomVectorTileLayer)director;
    }
    String className = CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_swigGetClassName(cPtr, null);    
	CustomVectorTileLayer result = null;
    try {
      // The name must match a class in this package that declares a (long, boolean) constructor;
      // otherwise the catch below leaves result null.
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + className);
      Class<?> partypes[] = new Class[2];
      partypes[0] = Long.TYPE;
      partypes[1] = Boolean.TYPE;
      Constructor<?> ctor = cls.getDeclaredConstructor(partypes);

      Object[] argv = new Object[2];
      argv[0] = cPtr;
      argv[1] = cMemoryOwn;
      result = (CustomVectorTileLayer) ctor.newInstance(argv);
    }
    catch (Exception e) {
      Log.error("Terramap Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    
    return result;
  }
  
  public void clearHighLight() {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_clearHighLight(swigCPtr, this);
  }

  /**
   * Frees an owned native layer exactly once. The ownership flag is cleared before the native
   * delete, and the method is synchronized, so a repeated or concurrent call cannot free it twice.
   * The handle is zeroed even when this wrapper never owned it, and super.delete() then lets
   * TileLayer release its own reference.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomVectorTileLayerModuleJNI.delete_CustomVectorTileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Calls delete when the garbage collector reclaims the wrapper, so an owned native layer is
   * still freed if delete was never called. After an explicit delete this does nothing at this
   * level.
   */
  protected void finalize() {
    delete();
  }

  /**
   * The native side returns an integer code, and swigToEnum converts it to the matching
   * VectorTileRenderOrder constant.
   */
  public VectorTileRenderOrder getBuildingRenderOrder() {
    return VectorTileRenderOrder.swigToEnum(CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getBuildingRenderOrder(swigCPtr, this));
  }

  public long getDataSourceLayerColor(String dataSourceLayerName, String colorName) {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getDataSourceLayerColor(swigCPtr, this, dataSourceLayerName, colorName);
  }

  /**
   * The returned StringVector owns a new native vector (flag true), so it is freed when that
   * wrapper is deleted. The two getters below work the same way.
   */
  public StringVector getDataSourceLayerPropertyNames(String dataSourceLayerName) {
    return new StringVector(CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getDataSourceLayerPropertyNames(swigCPtr, this, dataSourceLayerName), true);
  }

  public StringVector getDataSourceLayersName() {
    return new StringVector(CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getDataSourceLayersName(swigCPtr, this), true);
  }

  public StringVector getDataSourceSubLayersName(String dataSourceLayerName) {
    return new StringVector(CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getDataSourceSubLayersName(swigCPtr, this, dataSourceLayerName), true);
  }

  public VectorTileRenderOrder getLabelRenderOrder() {
    return VectorTileRenderOrder.swigToEnum(CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getLabelRenderOrder(swigCPtr, this));
  }

  public long getTileCacheCapacity() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getTileCacheCapacity(swigCPtr, this);
  }

  /**
   * A 0 handle gives null. Otherwise the wrapper is built through
   * VectorTileDecoder.swigCreatePolymorphicInstance with ownership true, so a decoder subclass
   * comes back as its own type.
   */
  public VectorTileDecoder getTileDecoder() {
    long cPtr = CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getTileDecoder(swigCPtr, this);
    return (cPtr == 0) ? null : VectorTileDecoder.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * Same mapping as getTileDecoder: null for 0, otherwise a polymorphic wrapper, so a Java
   * listener subclass is returned as itself when one is attached.
   */
  public VectorTileEventListener getVectorTileEventListener() {
    long cPtr = CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getVectorTileEventListener(swigCPtr, this);
    return (cPtr == 0) ? null : VectorTileEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * The get_ and set_ pairs that follow read and write one native field each, addressed by the
   * field name in the call. Colours are stored as separate R, G and B floats, with opacity held
   * apart.
   */
  public boolean get_bFillColorChange() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bFillColorChange_get(swigCPtr, this);
  }

  public boolean get_bFillOpacityChange() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bFillOpacityChange_get(swigCPtr, this);
  }

  public boolean get_bStrokeColorChange() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bStrokeColorChange_get(swigCPtr, this);
  }

  public boolean get_bStrokeOpacityChange() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bStrokeOpacityChange_get(swigCPtr, this);
  }

  /**
   * Wraps the returned handle with ownership false, so deleting this vector leaves the native data
   * in place. getDataSourceLayersName, by contrast, returns an owned vector.
   */
  public StringVector get_dataSourceLayersName() {
    long cPtr = CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__dataSourceLayersName_get(swigCPtr, this);
    return (cPtr == 0) ? null : new StringVector(cPtr, false);
  }

  public float get_defaultFillColorB() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorB_get(swigCPtr, this);
  }

  public float get_defaultFillColorG() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorG_get(swigCPtr, this);
  }

  public float get_defaultFillColorR() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorR_get(swigCPtr, this);
  }

  public float get_defaultFillOpacity() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillOpacity_get(swigCPtr, this);
  }

  public float get_fZoom() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__fZoom_get(swigCPtr, this);
  }

  public String get_featurePropertyKey() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__featurePropertyKey_get(swigCPtr, this);
  }

  public int get_featurePropertyKeyIndex() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__featurePropertyKeyIndex_get(swigCPtr, this);
  }

  public boolean get_fromStyleJson() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__fromStyleJson_get(swigCPtr, this);
  }

  public float get_strokeColorB() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorB_get(swigCPtr, this);
  }

  public float get_strokeColorG() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorG_get(swigCPtr, this);
  }

  public float get_strokeColorR() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorR_get(swigCPtr, this);
  }

  public float get_strokeOpacity() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeOpacity_get(swigCPtr, this);
  }

  public void highLightFeature(int featid, String layername) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_highLightFeature(swigCPtr, this, featid, layername);
  }

  /**
   * renderOrder is dereferenced for swigValue, so a null argument throws NullPointerException
   * before any native call is made.
   */
  public void setBuildingRenderOrder(VectorTileRenderOrder renderOrder) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setBuildingRenderOrder(swigCPtr, this, renderOrder.swigValue());
  }

  /**
   * Fill colour takes a property name and an alpha value a. setDataSourceLayerStrokeColor takes
   * only r, g and b, and stroke opacity has its own setter.
   */
  public void setDataSourceLayerFillColor(String dataSourceLayerName, String dataSourcePropName, float r, float g, float b, float a) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setDataSourceLayerFillColor(swigCPtr, this, dataSourceLayerName, dataSourcePropName, r, g, b, a);
  }

  public void setDataSourceLayerStrokeColor(String dataSourceLayerName, float r, float g, float b) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setDataSourceLayerStrokeColor(swigCPtr, this, dataSourceLayerName, r, g, b);
  }

  public void setDataSourceLayerStrokeOpacity(String dataSourceLayerName, float opacity) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setDataSourceLayerStrokeOpacity(swigCPtr, this, dataSourceLayerName, opacity);
  }

  /**
   * As in setBuildingRenderOrder, a null renderOrder throws NullPointerException on the Java side.
   */
  public void setLabelRenderOrder(VectorTileRenderOrder renderOrder) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setLabelRenderOrder(swigCPtr, this, renderOrder.swigValue());
  }

  public void setSelectedAvailable(boolean available) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedAvailable(swigCPtr, this, available);
  }

  /**
   * Selection colours are given as r, g and b floats. Selection opacity and stroke width are set
   * by separate calls.
   */
  public void setSelectedFillColor(float r, float g, float b) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedFillColor(swigCPtr, this, r, g, b);
  }

  public void setSelectedFillOpacity(float opacity) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedFillOpacity(swigCPtr, this, opacity);
  }

  public void setSelectedStrokeColor(float r, float g, float b) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedStrokeColor(swigCPtr, this, r, g, b);
  }

  public void setSelectedStrokeOpacity(float opacity) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedStrokeOpacity(swigCPtr, this, opacity);
  }

  public void setSelectedStrokeWidth(float width) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedStrokeWidth(swigCPtr, this, width);
  }

  public void setTileCacheCapacity(long capacity) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setTileCacheCapacity(swigCPtr, this, capacity);
  }

  /**
   * Passes the listener's handle, which is 0 when listener is null, together with the Java object
   * itself.
   */
  public void setVectorTileEventListener(VectorTileEventListener listener) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setVectorTileEventListener(swigCPtr, this, VectorTileEventListener.getCPtr(listener), listener);
  }

  public void set_bFillColorChange(boolean value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bFillColorChange_set(swigCPtr, this, value);
  }

  public void set_bFillOpacityChange(boolean value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bFillOpacityChange_set(swigCPtr, this, value);
  }

  public void set_bStrokeColorChange(boolean value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bStrokeColorChange_set(swigCPtr, this, value);
  }

  public void set_bStrokeOpacityChange(boolean value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bStrokeOpacityChange_set(swigCPtr, this, value);
  }

  /**
   * A null value is passed as handle 0 along with the wrapper reference.
   */
  public void set_dataSourceLayersName(StringVector value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__dataSourceLayersName_set(swigCPtr, this, StringVector.getCPtr(value), value);
  }

  public void set_defaultFillColorB(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorB_set(swigCPtr, this, value);
  }

  public void set_defaultFillColorG(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorG_set(swigCPtr, this, value);
  }

  public void set_defaultFillColorR(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorR_set(swigCPtr, this, value);
  }

  public void set_defaultFillOpacity(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillOpacity_set(swigCPtr, this, value);
  }

  public void set_fZoom(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__fZoom_set(swigCPtr, this, value);
  }

  public void set_featurePropertyKey(String value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__featurePropertyKey_set(swigCPtr, this, value);
  }

  public void set_featurePropertyKeyIndex(int value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__featurePropertyKeyIndex_set(swigCPtr, this, value);
  }

  public void set_fromStyleJson(boolean value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__fromStyleJson_set(swigCPtr, this, value);
  }

  public void set_strokeColorB(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorB_set(swigCPtr, this, value);
  }

  public void set_strokeColorG(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorG_set(swigCPtr, this, value);
  }

  public void set_strokeColorR(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorR_set(swigCPtr, this, value);
  }

  public void set_strokeOpacity(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeOpacity_set(swigCPtr, this, value);
  }

  /**
   * Both vectors are passed by handle together with their Java wrappers, and a null vector becomes
   * handle 0.
   */
  public void showSubLayers(StringVector subLayerNames, BoolVector visibilities) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_showSubLayers(swigCPtr, this, StringVector.getCPtr(subLayerNames), subLayerNames, BoolVector.getCPtr(visibilities), visibilities);
  }

  /**
   * Returns the native class name that swigCreatePolymorphicInstance uses to pick which wrapper
   * class to load.
   */
  public String swigGetClassName() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_swigGetClassName(swigCPtr, this);
  }

  /**
   * Returns the Java object attached to this native layer, if any. swigCreatePolymorphicInstance
   * makes the same call with a raw handle and null.
   */
  public Object swigGetDirectorObject() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Creates a native layer from the data source and decoder handles (0 for either one that is
   * null). The wrapper takes ownership, so delete or finalization frees that layer.
   */
  public CustomVectorTileLayer(TileDataSource dataSource, VectorTileDecoder decoder) {
    this(CustomVectorTileLayerModuleJNI.new_CustomVectorTileLayer(TileDataSource.getCPtr(dataSource), dataSource, VectorTileDecoder.getCPtr(decoder), decoder), true);
  }

}
