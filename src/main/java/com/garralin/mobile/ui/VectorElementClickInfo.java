/*
 * Wraps the native result of a click on a vector element and lets Java read the click type,
 * position, element and layer, and whether more elements were hit. Object results are rebuilt
 * through the swigCreatePolymorphicInstance of the element or layer, so a Java object already
 * bound to the native one is returned as it is. A zero pointer from native gives null.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

/**
 * What a click on a vector element hit: the element, its layer and the positions.
 */
public class VectorElementClickInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VectorElementClickInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorElementClickInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorElementClickInfoModuleJNI.delete_VectorElementClickInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ClickType getClickType() {
    // Turns the native integer into the matching ClickType constant through swigToEnum.
    return ClickType.swigToEnum(VectorElementClickInfoModuleJNI.VectorElementClickInfo_getClickType(swigCPtr, this));
  }

  public MapPos getClickPos() {
    return new MapPos(VectorElementClickInfoModuleJNI.VectorElementClickInfo_getClickPos(swigCPtr, this), true);
  }

  public VectorElement getVectorElement() {
    long cPtr = VectorElementClickInfoModuleJNI.VectorElementClickInfo_getVectorElement(swigCPtr, this);
    // Wrapped with ownership true unless an existing bound Java element is returned; null when
    // native returns no element.
    return (cPtr == 0) ? null : VectorElement.swigCreatePolymorphicInstance(cPtr, true);
  }

  public Layer getLayer() {
    long cPtr = VectorElementClickInfoModuleJNI.VectorElementClickInfo_getLayer(swigCPtr, this);
    // Resolved the same way as the element: null for zero, otherwise the bound or named Layer
    // class.
    return (cPtr == 0) ? null : Layer.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * The answer comes straight from native code; this wrapper holds no list of the other hits.
   */
  public boolean haveMoreSelected() {
    return VectorElementClickInfoModuleJNI.VectorElementClickInfo_haveMoreSelected(swigCPtr, this);
  }
}
