/*
 * Wraps a native map tile layer and forwards its calls, through a JNI module, to the native object
 * identified by the stored pointer. A wrapper is built in one of two ways: it adopts an existing
 * native pointer with an ownership flag, or it creates a new native layer from a data source and a
 * tile decoder and owns it. Every instance method passes the same `swigCPtr` field to the native
 * side, and `delete()` sets that field to 0. `swigCreatePolymorphicInstance` turns a raw native
 * pointer back into the most specific Java wrapper, and the getters that return a decoder or
 * listener rely on it.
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

public class CustomVectorMarkerTileLayerEncrypt extends TileLayer {
  /**
   * Native address of the wrapped layer, kept apart from the superclass's copy so that `getCPtr`
   * and the forwarding calls read it directly; it is 0 once `delete()` has run.
   */
  private long swigCPtr;

  /**
   * Adopts an existing native object; `cMemoryOwn` decides whether `delete()` frees it, and
   * `super` receives the same pointer so the base layer tracks the same object.
   */
  public CustomVectorMarkerTileLayerEncrypt(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Creates a new native layer from the data source and decoder, passing each as both a native
   * pointer and a Java reference; the resulting wrapper owns the native object (`true`).
   */
  public CustomVectorMarkerTileLayerEncrypt(TileDataSource dataSource, VectorTileDecoder tileDecoder) {
    this(CustomVectorMarkerTileLayerEncryptModuleJNI.new_CustomVectorMarkerTileLayerEncrypt(TileDataSource.getCPtr(dataSource), dataSource, VectorTileDecoder.getCPtr(tileDecoder), tileDecoder), true);
  }

  /**
   * A null wrapper maps to pointer 0, so callers can pass a missing object to native code as a
   * null pointer.
   */
  public static long getCPtr(CustomVectorMarkerTileLayerEncrypt obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Resolves a native pointer to its Java wrapper; pointer 0 yields null instead of a wrapper
   * around nothing.
   */
  public static CustomVectorMarkerTileLayerEncrypt swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // When the native object already has a Java director instance, that instance is returned as
    // is, so its Java state and overrides are kept, and `cMemoryOwn` is ignored.
    Object director = CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_swigGetDirectorObject(cPtr, null); 
    if (director != null) {
      return (CustomVectorMarkerTileLayerEncrypt)director;
    }
    String swigClassName = CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_swigGetClassName(cPtr, null);
    // Builds a class name in this package from the native runtime class name, e.g.
    // "CustomVectorMarkerTileLayerEncrypt" becomes
    // "com.garralin.mobile.layers.CustomVectorMarkerTileLayerEncrypt"; the target class must live
    // here and declare a (long, boolean) constructor.
    String className = "com.garralin.mobile.layers." + swigClassName;
    CustomVectorMarkerTileLayerEncrypt instance = null;
    try {
      @SuppressWarnings("unchecked")
      Class<CustomVectorMarkerTileLayerEncrypt> clazz = (Class<CustomVectorMarkerTileLayerEncrypt>)
          Class.forName(className);
      java.lang.reflect.Constructor<CustomVectorMarkerTileLayerEncrypt> ctor =
          clazz.getDeclaredConstructor(new Class[] {long.class, boolean.class});
      instance = ctor.newInstance(cPtr, cMemoryOwn);
    } catch (Exception ex) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
    }
    return instance;
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Frees the native object only when this wrapper owns it; the flag is cleared first, so a
      // repeated call cannot free it twice.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomVectorMarkerTileLayerEncryptModuleJNI.delete_CustomVectorMarkerTileLayerEncrypt(swigCPtr);
      }
      // Cleared even for non-owned objects, so the wrapper stops referring to memory it does not
      // control.
      swigCPtr = 0;
    }
    // Lets the base class release its own copy of the pointer after this class has handled
    // ownership.
    super.delete();
  }

  /**
   * `type.swigValue()` is evaluated in Java, so a null `type` throws `NullPointerException` before
   * the native call is made.
   */
  public int addCustomSymbol(CustomSymbolType type, MapPosVectorVector mapPoints, String mopValue, long orderId, String tempId) {
    return CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_addCustomSymbol(swigCPtr, this, type.swigValue(), MapPosVectorVector.getCPtr(mapPoints), mapPoints, mopValue, orderId, tempId);
  }

  public void clear() {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_clear(swigCPtr, this);
  }

  public void clearHighLight() {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_clearHighLight(swigCPtr, this);
  }

  public void deleteCustomSymbol(int customSymbolId) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_deleteCustomSymbol(swigCPtr, this, customSymbolId);
  }

  @Override
  protected void finalize() {
    delete();
  }

  public boolean getBkVisibile() {
    return CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_getBkVisibile(swigCPtr, this);
  }

  public VectorTileRenderOrder getBuildingRenderOrder() {
    // The native side returns an int that `swigToEnum` maps back to the matching
    // `VectorTileRenderOrder` constant.
    return VectorTileRenderOrder.swigToEnum(CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_getBuildingRenderOrder(swigCPtr, this));
  }

  public StringVector getDataSourceLayerPropertyNames(String layerName) {
    // The returned `StringVector` owns its native vector (`true`), so the native memory is
    // released through that wrapper, not through this layer.
    return new StringVector(CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_getDataSourceLayerPropertyNames(swigCPtr, this, layerName), true);
  }

  public StringVector getDataSourceLayersName() {
    return new StringVector(CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_getDataSourceLayersName(swigCPtr, this), true);
  }

  public StringVector getDataSourceSubLayersName(String layerName) {
    return new StringVector(CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_getDataSourceSubLayersName(swigCPtr, this, layerName), true);
  }

  public VectorTileRenderOrder getLabelRenderOrder() {
    return VectorTileRenderOrder.swigToEnum(CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_getLabelRenderOrder(swigCPtr, this));
  }

  public boolean getLabelVisibile() {
    return CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_getLabelVisibile(swigCPtr, this);
  }

  public long getTileCacheCapacity() {
    return CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_getTileCacheCapacity(swigCPtr, this);
  }

  public VectorTileDecoder getTileDecoder() {
    // A native result of 0 becomes null; otherwise the decoder's polymorphic factory picks the
    // wrapper class, or returns the existing Java director object.
    long cPtr = CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_getTileDecoder(swigCPtr, this);
    return (cPtr == 0) ? null : VectorTileDecoder.swigCreatePolymorphicInstance(cPtr, true);
  }

  public VectorTileEventListener getVectorTileEventListener() {
    // Same pattern as `getTileDecoder`: 0 maps to null, and a Java-implemented listener comes back
    // as its original Java object.
    long cPtr = CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_getVectorTileEventListener(swigCPtr, this);
    return (cPtr == 0) ? null : VectorTileEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void highLightFeature(int sublayerID, String mopValue) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_highLightFeature(swigCPtr, this, sublayerID, mopValue);
  }

  public boolean isOnlyLabelInTile() {
    return CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_isOnlyLabelInTile(swigCPtr, this);
  }

  public void notToShowCustomSymbols(IntVector ids) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_notToShowCustomSymbols(swigCPtr, this, IntVector.getCPtr(ids), ids);
  }

  public void onlyShowCustomSymbol(boolean flag) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_onlyShowCustomSymbol(swigCPtr, this, flag);
  }

  public CustomSymbol selectCustomSymbol(ScreenPos screenPos) {
    // Hit-tests a screen position against the layer's custom symbols; 0 means nothing was hit and
    // yields null, and a hit yields a `CustomSymbol` that owns its native object.
    long cPtr = CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_selectCustomSymbol(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos);
    return (cPtr == 0) ? null : new CustomSymbol(cPtr, true);
  }

  public void setAllClickCallBack(boolean flag) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setAllClickCallBack(swigCPtr, this, flag);
  }

  public void setBkVisibile(boolean visible) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setBkVisibile(swigCPtr, this, visible);
  }

  public void setBuildingRenderOrder(VectorTileRenderOrder renderOrder) {
    // `swigValue()` supplies the int the native side expects, and a null `renderOrder` fails in
    // Java with `NullPointerException`.
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setBuildingRenderOrder(swigCPtr, this, renderOrder.swigValue());
  }

  public void setIsRelativeCoord(boolean relative) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setIsRelativeCoord(swigCPtr, this, relative);
  }

  public void setLabelRenderOrder(VectorTileRenderOrder renderOrder) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setLabelRenderOrder(swigCPtr, this, renderOrder.swigValue());
  }

  public void setLabelVisibile(boolean visible) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setLabelVisibile(swigCPtr, this, visible);
  }

  public void setOmittedSubLayersForSelect(StringVector sublayers) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setOmittedSubLayersForSelect(swigCPtr, this, StringVector.getCPtr(sublayers), sublayers);
  }

  public void setOnlyLabelInTile(boolean onlyLabel) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setOnlyLabelInTile(swigCPtr, this, onlyLabel);
  }

  public void setSelectSymbolAvailable(boolean flag) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setSelectSymbolAvailable(swigCPtr, this, flag);
  }

  public void setSelectVectorAvailable(boolean flag) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setSelectVectorAvailable(swigCPtr, this, flag);
  }

  public void setSelectedFillColor(float r, float g, float b) {
    // The three channels are passed to native code unchanged; no range check is made on this side.
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setSelectedFillColor(swigCPtr, this, r, g, b);
  }

  public void setSelectedFillOpacity(float opacity) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setSelectedFillOpacity(swigCPtr, this, opacity);
  }

  public void setSelectedStrokeColor(float r, float g, float b) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setSelectedStrokeColor(swigCPtr, this, r, g, b);
  }

  public void setSelectedStrokeOpacity(float opacity) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setSelectedStrokeOpacity(swigCPtr, this, opacity);
  }

  public void setSelectedStrokeWidth(float width) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setSelectedStrokeWidth(swigCPtr, this, width);
  }

  public void setSubLayers3DStyle(StringVector subLayerName, BoolVector bHas3DStyle) {
    // Both vectors are passed as native pointers alongside their Java objects; nothing here checks
    // that their lengths match.
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setSubLayers3DStyle(swigCPtr, this, StringVector.getCPtr(subLayerName), subLayerName, BoolVector.getCPtr(bHas3DStyle), bHas3DStyle);
  }

  public void setTileCacheCapacity(long memoryCacheSize) {
    // The size is forwarded unchanged, and `getTileCacheCapacity` reads the value back from the
    // native side.
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setTileCacheCapacity(swigCPtr, this, memoryCacheSize);
  }

  public void setTileLayerVectorOpacity(float opacity) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setTileLayerVectorOpacity(swigCPtr, this, opacity);
  }

  public void setVectorTileEventListener(VectorTileEventListener listener) {
    // The listener is passed both as a pointer and as a Java reference; a null listener becomes
    // pointer 0 through `getCPtr`.
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_setVectorTileEventListener(swigCPtr, this, VectorTileEventListener.getCPtr(listener), listener);
  }

  public void showCustomSymbols(IntVector ids) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_showCustomSymbols(swigCPtr, this, IntVector.getCPtr(ids), ids);
  }

  public void showSubLayers(StringVector sublayers, BoolVector bShow_mapbox_streets) {
    CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_showSubLayers(swigCPtr, this, StringVector.getCPtr(sublayers), sublayers, BoolVector.getCPtr(bShow_mapbox_streets), bShow_mapbox_streets);
  }

  @Override
  public String swigGetClassName() {
    // Reports the native runtime class name, which `swigCreatePolymorphicInstance` uses to choose
    // a Java subclass.
    return CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_swigGetClassName(swigCPtr, this);
  }

  @Override
  public Object swigGetDirectorObject() {
    // Returns the Java object that backs this native instance, if there is one;
    // `swigCreatePolymorphicInstance` reads the same value through the static JNI entry.
    return CustomVectorMarkerTileLayerEncryptModuleJNI.CustomVectorMarkerTileLayerEncrypt_swigGetDirectorObject(swigCPtr, this);
  }

}
