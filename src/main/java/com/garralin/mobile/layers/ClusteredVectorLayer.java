/*
 * Wraps a native vector layer that groups elements of a LocalVectorDataSource into clusters. A
 * ClusterElementBuilder makes the element shown for each cluster. Methods pass the native address
 * and this object to static calls in ClusteredVectorLayerModuleJNI, and the clustering limits are
 * read and set as floats. The address is stored here and in VectorLayer. delete releases this
 * level's native object, if owned, before calling the superclass delete.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectorelements.VectorElement;

import java.lang.reflect.Constructor;

public class ClusteredVectorLayer extends VectorLayer {
  private transient long swigCPtr;

  public ClusteredVectorLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Both arguments go to native code as addresses, with null sent as 0. The new native layer is
   * owned by this wrapper.
   */
  public ClusteredVectorLayer(LocalVectorDataSource dataSource, ClusterElementBuilder clusterElementBuilder) {
    this(ClusteredVectorLayerModuleJNI.new_ClusteredVectorLayer(LocalVectorDataSource.getCPtr(dataSource), dataSource, ClusterElementBuilder.getCPtr(clusterElementBuilder), clusterElementBuilder), true);
  }

  public static long getCPtr(ClusteredVectorLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static ClusteredVectorLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // If the native layer is linked to a Java object, that object is returned unchanged.
    ClusteredVectorLayer obj = (ClusteredVectorLayer)ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return obj;
    }
    String swigClassName = ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_swigGetClassName(cPtr, null);
    // Only classes in this package with a (long, boolean) constructor can be built; failures are
    // logged and produce null.
    String targetClassName = "com.garralin.mobile.layers." + swigClassName; 
    try {
      Class<?> clazz = Class.forName(targetClassName);
      Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[] {long.class, boolean.class});
      return (ClusteredVectorLayer)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception ex) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
    }
    return null;
  }

  /**
   * The ownership flag is cleared before the native delete and the address is zeroed, so calls
   * after the first free nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ClusteredVectorLayerModuleJNI.delete_ClusteredVectorLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * mapScale is forwarded unchanged, and the boolean result comes straight from native code.
   */
  public boolean expandCluster(VectorElement element, float mapScale) {
    return ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_expandCluster(swigCPtr, this, VectorElement.getCPtr(element), element, mapScale);
  }

  /**
   * Frees owned native memory at garbage collection when delete was never called.
   */
  protected void finalize() {
    delete();
  }

  public ClusterElementBuilder getClusterElementBuilder() {
    long cPtr = ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_getClusterElementBuilder(swigCPtr, this);
    // When the builder is a Java subclass linked to its native object, the polymorphic lookup
    // returns that same Java object. Otherwise a new owning wrapper is made, and 0 maps to null.
    return (cPtr == 0) ? null : ClusterElementBuilder.swigCreatePolymorphicInstance(cPtr, true);
  }

  public float getMaximumClusterZoom() {
    return ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_getMaximumClusterZoom(swigCPtr, this);
  }

  public float getMinimumClusterDistance() {
    return ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_getMinimumClusterDistance(swigCPtr, this);
  }

  public void refresh() {
    ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_refresh(swigCPtr, this);
  }

  public void setMaximumClusterZoom(float value) {
    ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_setMaximumClusterZoom(swigCPtr, this, value);
  }

  public void setMinimumClusterDistance(float value) {
    ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_setMinimumClusterDistance(swigCPtr, this, value);
  }

  public String swigGetClassName() {
    return ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
